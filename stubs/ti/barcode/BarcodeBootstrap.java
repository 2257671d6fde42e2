/*
 * Stand-in for the third-party Titanium module ti.barcode (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package ti.barcode;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class BarcodeBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new KrollModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
