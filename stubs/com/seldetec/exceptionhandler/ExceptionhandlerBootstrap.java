/*
 * Stand-in for the third-party Titanium module com.seldetec.exceptionhandler (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package com.seldetec.exceptionhandler;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class ExceptionhandlerBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new ExceptionhandlerModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
