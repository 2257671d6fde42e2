/*
 * Stand-in for the third-party Titanium module titutorial.audiorecorder (served by no registry): its bootstrap,
 * which makes the module. It has no CommonJS source.
 */
package titutorial.audiorecorder;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class AudiorecorderBootstrap implements KrollExternalModule {
    public KrollModule createModule() {
        return new AudiorecorderModule();
    }

    public KrollSourceCodeProvider getSourceCodeProvider() {
        return null;
    }
}
