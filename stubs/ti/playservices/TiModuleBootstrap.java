/*
 * Stand-in for the third-party Titanium module ti.playservices (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package ti.playservices;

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
