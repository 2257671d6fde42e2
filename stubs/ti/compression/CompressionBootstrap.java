/*
 * Stand-in for the third-party Titanium module ti.compression (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package ti.compression;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class CompressionBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new KrollModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
