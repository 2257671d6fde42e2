/*
 * Stand-in for the third-party Titanium module bencoding.android.tools (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package bencoding.android.tools;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class AndroidtoolsBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new AndroidtoolsModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
