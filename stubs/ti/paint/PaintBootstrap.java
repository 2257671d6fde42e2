/*
 * Stand-in for the third-party Titanium module ti.paint (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package ti.paint;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class PaintBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new KrollModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
