/*
 * Stand-in for the third-party Titanium module com.seldetec.paxforandroid (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package com.seldetec.paxforandroid;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class TiModuleBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new PaxforandroidModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
