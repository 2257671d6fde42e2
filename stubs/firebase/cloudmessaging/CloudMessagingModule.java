/*
 * Stand-in for the third-party Titanium module firebase.cloudmessaging (served by no registry): the module, with
 * the hook that the application runs at start-up; the hook only logs that it ran.
 */
package firebase.cloudmessaging;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class CloudMessagingModule extends KrollModule {
    public static void onAppCreate(TiApplication app) {
        Log.d("CloudMessagingModule", "inside onAppCreate");
    }
}
