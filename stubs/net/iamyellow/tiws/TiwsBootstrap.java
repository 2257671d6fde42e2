/*
 * Stand-in for the third-party Titanium module net.iamyellow.tiws (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package net.iamyellow.tiws;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class TiwsBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new KrollModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
