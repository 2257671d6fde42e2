/*
 * Checks the app's start under Robolectric. The application must be the Titanium one, every
 * external module must be registered in a fixed order under its package, and the module hooks must
 * have run. The module infos must follow the same order, and the launcher activity must become the
 * app's root and current activity.
 */
package com.calvano.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Expected ids in registration order; the asserts compare whole lists, so order counts.
     */
    private static final List<String> MODULE_IDS = Arrays.asList("com.seldetec.paxforandroid",
            "ti.playservices", "ti.barcode", "com.seldetec.foodtecutils", "ti.compression",
            "com.seldetec.exceptionhandler", "ti.map", "ti.paint", "titutorial.audiorecorder",
            "firebase.analytics", "firebase.cloudmessaging", "firebase.core", "bencoding.android.tools",
            "net.iamyellow.tiws");

    @Test
    public void startUpRegistersEveryModuleRunsTheHooksAndRegistersTheInfos() {
        // Robolectric's application must be the TiApplication singleton.
        assertSame(RuntimeEnvironment.getApplication(), TiApplication.getInstance());

        Map<String, Class<? extends KrollExternalModule>> modules = KrollRuntime.getInstance().getExternalModules();
        assertEquals(MODULE_IDS, new ArrayList<>(modules.keySet()));
        for (Map.Entry<String, Class<? extends KrollExternalModule>> module : modules.entrySet()) {
            // Each module's bootstrap class lives in the package its id names, such as
            // com.seldetec.foodtecutils for FoodtecutilsBootstrap.
            assertEquals(module.getKey(), module.getValue().getPackage().getName());
        }

        for (String hook : new String[]{"PaxforandroidModule", "FoodtecutilsModule", "ExceptionhandlerModule",
                "AudiorecorderModule", "CloudMessagingModule", "AndroidtoolsModule"}) {
            // A hook counts as run if anything was logged under its module's name.
            assertFalse(hook, ShadowLog.getLogsForTag(hook).isEmpty());
        }

        List<String> infoIds = new ArrayList<>();
        for (KrollModuleInfo info : KrollModule.getCustomModuleInfos()) {
            infoIds.add(info.getId());
        }
        assertEquals(MODULE_IDS, infoIds);
    }

    /** Opens the activity of the app's launch intent, as Android does when the app is launched. */
    public static Activity openLauncherActivity() throws ClassNotFoundException {
        TiApplication app = TiApplication.getInstance();
        // getLaunchIntentForPackage resolves the manifest's launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so it is open as it would
        // be on launch.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void theLauncherActivityOpensAsTheRootActivity() throws Exception {
        Activity root = openLauncherActivity();

        // The first activity opened must become both the root and the current one.
        assertSame(root, TiApplication.getAppRootOrCurrentActivity());
        assertSame(root, TiApplication.getAppCurrentActivity());
    }
}
