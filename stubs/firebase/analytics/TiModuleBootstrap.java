/*
 * Stand-in for the third-party Titanium module firebase.analytics (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package firebase.analytics;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class TiModuleBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new KrollModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
