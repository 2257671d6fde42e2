/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the application base
 * class. It keeps the running instance and the activity that is current, for the modules.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class TiApplication extends Application {
    private static TiApplication instance;

    protected ITiAppInfo appInfo;
    private Activity rootActivity;
    private Activity currentActivity;

    public static TiApplication getInstance() {
        return instance;
    }

    public static Activity getAppRootOrCurrentActivity() {
        return instance.rootActivity != null ? instance.rootActivity : instance.currentActivity;
    }

    public static Activity getAppCurrentActivity() {
        return instance.currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof TiRootActivity) {
                    rootActivity = activity;
                }
                currentActivity = activity;
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityDestroyed(Activity activity) {
                if (rootActivity == activity) {
                    rootActivity = null;
                }
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    // The SDK's own steps after the app info is set and after start-up; the stand-in has none.
    protected void postAppInfo() {
    }

    protected void postOnCreate() {
    }

    public void verifyCustomModules(TiRootActivity activity) {
    }
}
