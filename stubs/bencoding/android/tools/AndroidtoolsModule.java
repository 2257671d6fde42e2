/*
 * Stand-in for the third-party Titanium module bencoding.android.tools (served by no registry): the module, with
 * the hook that the application runs at start-up; the hook only logs that it ran.
 */
package bencoding.android.tools;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class AndroidtoolsModule extends KrollModule {
    public static void onAppCreate(TiApplication app) {
        Log.d("AndroidtoolsModule", "inside onAppCreate");
    }
}
