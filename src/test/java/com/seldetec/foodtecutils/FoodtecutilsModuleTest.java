/*
 * Drives each public call of FoodtecutilsModule on a Robolectric app opened through its launcher
 * activity, with the module obtained by requiring its id the way JavaScript does. Setup grants
 * location and phone-state permissions, keeps the opened activity as root, and records every
 * authenticated event payload. Each test arranges device state through Robolectric shadows, calls
 * the module, then checks what it returned, which activity it started, or which events it fired.
 * Calls that exit the process run under a temporary security manager that turns System.exit into
 * an exception. The network-stats test publishes a fake binder service with fixed byte counts.
 */
package com.seldetec.foodtecutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.calvano.deliveryapp.AppStartTest;

import java.security.Permission;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each module call on the app started from its manifest, with the launcher activity open and the
 * module made through its bootstrap, as the app's JavaScript gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodtecutilsModuleTest {
    private TiApplication app;
    private Activity root;
    private FoodtecutilsModule module;
    /**
     * Every payload fired as the authenticated event, in firing order; tests read its size and
     * each entry's success flag.
     */
    private final List<Object> authenticated = new ArrayList<>();

    /**
     * Grants come before the activity opens, and the listener is attached before any test call, so
     * no authenticated event can be missed.
     */
    @Before
    public void startTheAppAndRequireTheModule() throws Exception {
        app = TiApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        root = AppStartTest.openLauncherActivity();
        // The listener below goes on this same instance, which is the one each test calls.
        module = (FoodtecutilsModule) KrollRuntime.getInstance().require("com.seldetec.foodtecutils").module;
        module.addEventListener("authenticated", authenticated::add);
    }

    /**
     * Pops the oldest activity start the application recorded, or null once none is left; each
     * call consumes one.
     */
    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aWakeLockIsHeldUntilDisabled() {
        // Disabling before any enable must not fail.
        module.disableWake();

        module.enableWake();
        // The newest lock the shadow power manager saw created, which is the one enableWake
        // acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        module.disableWake();
        assertFalse(lock.isHeld());
        // A second disable on a lock already released must not fail either.
        module.disableWake();
    }

    @Test
    public void theThemeIsDarkInNightModeOnly() {
        // Adds the night qualifier to the current configuration, which is what the module's
        // dark-theme check reads.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(module.isDarkTheme());

        RuntimeEnvironment.setQualifiers("+notnight");
        assertFalse(module.isDarkTheme());
    }

    @Test
    public void telephonyIsTheDevicesFeature() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(module.hasTelephonyFeature());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(module.hasTelephonyFeature());
    }

    @Test
    public void aVideoOpensInTheYoutubeAppOrElseTheBrowser() {
        module.openYoutubeVideo("abc123");
        assertEquals("https://m.youtube.com/watch?v=abc123", nextStartedActivity().getDataString());

        // An activity with a default VIEW filter for the vnd.youtube scheme makes the app intent
        // resolvable, which switches the module to the app path.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Watch");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vnd.youtube");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(youtube, filter);

        module.openYoutubeVideo("abc123");
        Intent started = nextStartedActivity();
        assertEquals("vnd.youtube:abc123", started.getDataString());
        // The app path must also ask for full screen through this extra.
        assertTrue(started.getBooleanExtra("force_fullscreen", false));
    }

    @Test
    public void theWifiNetworkIsReadOnlyWhileConnected() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Shop");
        shadowOf(wifi).setRssi(-60);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The SSID comes back wrapped in double quotes, the form WifiInfo reports it in.
        assertEquals("\"Shop\"", module.getCurrentSsid());
        // The level is WifiManager's five-bucket mapping of the RSSI, and -60 must land above
        // bucket 0 so it differs from the disconnected case below.
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), module.getWifiSignal());
        assertTrue(module.getWifiSignal() > 0);

        // With no active network the module counts as disconnected, so the SSID is empty and the
        // signal is 0 even though the wifi info is still set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", module.getCurrentSsid());
        assertEquals(0, module.getWifiSignal());
    }

    @Test
    public void theCellSignalIsTheFirstCellsLevel() {
        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build()).build();
        CellInfo lte = CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-110).build()).build();
        CellInfo wcdma = CellInfoWcdmaBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-95).build()).build();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Three orderings put a different cell first each time, so the result must follow list
        // position rather than network type.
        for (List<CellInfo> cells : Arrays.asList(Arrays.asList(gsm, lte), Arrays.asList(lte, gsm), Arrays.asList(wcdma, gsm))) {
            shadowOf(telephony).setAllCellInfo(cells);
            int level = cells.get(0).getCellSignalStrength().getLevel();
            // Guards the test itself: the first level must be nonzero and differ from the second,
            // or picking the wrong cell could still pass.
            assertTrue(level > 0 && level != cells.get(1).getCellSignalStrength().getLevel());
            assertEquals(level, module.getGSMSignal());
        }

        // No cells at all gives level 0.
        shadowOf(telephony).setAllCellInfo(Collections.emptyList());
        assertEquals(0, module.getGSMSignal());
    }

    @Test
    public void theKeyguardIsSecureAsTheDeviceSays() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        assertTrue(module.isKeyGuardSecure());

        shadowOf(keyguard).setIsKeyguardSecure(false);
        assertFalse(module.isKeyGuardSecure());
    }

    /**
     * Sets the keyguard-secure and device-secure flags together, so the tests hold whichever of
     * the two the module checks.
     */
    private void secureLock(boolean secure) {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
        shadowOf(keyguard).setIsDeviceSecure(secure);
    }

    /**
     * Reads the success entry of an event payload; the cast fails if the payload is not a map
     * holding a Boolean there.
     */
    private static boolean success(Object event) {
        return (Boolean) ((Map) event).get("success");
    }

    @Test
    public void authenticationReportsSuccessOnlyWhenTheCredentialIsConfirmed() {
        secureLock(true);

        // OK, then CANCELED: each round must start exactly one confirm-credential prompt for a
        // result and fire exactly one event.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            module.authenticateApp();
            ShadowActivity.IntentForResult prompt = shadowOf(root).getNextStartedActivityForResult();
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.getAction());

            // Delivering the result to root stands in for the user finishing the prompt.
            shadowOf(root).receiveResult(prompt.intent, resultCode, null);
        }

        assertEquals(2, authenticated.size());
        assertTrue(success(authenticated.get(0)));
        assertFalse(success(authenticated.get(1)));
    }

    @Test
    public void withoutASecureLockTheSecuritySettingsOpenAndTheReturnRetries() {
        // Without a secure lock, the module sends the user to the security settings for a result
        // instead of prompting.
        secureLock(false);

        module.authenticateApp();
        ShadowActivity.IntentForResult settings = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.intent.getAction());
        // Cancelling there fires a single failed event and starts no prompt.
        shadowOf(root).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, authenticated.size());
        assertFalse(success(authenticated.get(0)));

        module.authenticateApp();
        settings = shadowOf(root).getNextStartedActivityForResult();
        // The lock becomes secure before the settings result arrives, so the return retries and
        // this time opens the confirm prompt.
        secureLock(true);
        shadowOf(root).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult prompt = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.getAction());
        // Only the prompt's OK fires the second event, and it reports success.
        shadowOf(root).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals(2, authenticated.size());
        assertTrue(success(authenticated.get(1)));
    }

    @Test
    public void installedAppsAreFoundAndOpenedByPackage() {
        // The package is installed and given a MAIN/LAUNCHER activity so the package manager can
        // build a launch intent for it.
        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.example.pos";
        shadowOf(app.getPackageManager()).installPackage(pos);
        ComponentName main = new ComponentName("com.example.pos", "com.example.pos.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertTrue(module.isAppInstalled("com.example.pos"));
        assertFalse(module.isAppInstalled("com.example.missing"));

        module.openAppByID("com.example.pos");
        assertEquals(main, nextStartedActivity().getComponent());
        // An unknown package starts nothing and raises no exception.
        module.openAppByID("com.example.missing");
        assertNull(nextStartedActivity());
    }

    /**
     * The relaunch must target root's own component with both CLEAR_TASK and NEW_TASK set; the
     * mask ignores any other flags the module adds.
     */
    private void assertRelaunched() {
        Intent relaunch = nextStartedActivity();
        assertEquals(root.getComponentName(), relaunch.getComponent());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, relaunch.getFlags() & flags);
    }

    /** Runs the call with System.exit trapped, and gives the status it exited with. */
    private static int exitStatusOf(Runnable call) {
        // MIN_VALUE marks that checkExit never ran; the one-element array lets the anonymous class
        // write the status.
        int[] status = {Integer.MIN_VALUE};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exit is stopped.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing stops System.exit before the JVM ends, and the exception unwinds out of
                // call.run to the catch below.
                throw new SecurityException("exit trapped");
            }
        });
        try {
            call.run();
            // Reached only if the call returned normally; fail throws an AssertionError, which the
            // SecurityException catch does not take.
            fail("the call did not exit");
        } catch (SecurityException trapped) {
            // the process would have ended here
        } finally {
            // Removing the manager in finally means a failing call cannot leave exit blocked for
            // later tests.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void restartOnExitOnlyRelaunchesTheApp() {
        // Unlike restartApplication, this only starts the relaunch: root is not finished and no
        // exit is trapped.
        module.restartApplicationOnExit();

        assertRelaunched();
        assertFalse(root.isFinishing());
    }

    @Test
    public void restartRelaunchesFinishesAndExits() {
        // Zero is the status the module passed to System.exit; trapping the exit lets the checks
        // after it run.
        assertEquals(0, exitStatusOf(module::restartApplication));

        assertRelaunched();
        assertTrue(root.isFinishing());
    }

    @Test
    public void closeFinishesAndExits() {
        assertEquals(0, exitStatusOf(module::closeApplication));

        assertTrue(root.isFinishing());
        // Closing must not start any activity, a relaunch included.
        assertNull(nextStartedActivity());
    }

    @Test
    public void dataUsageIsPermittedOnlyWhenAllowed() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this process's uid and package, the pair an app-ops check for this
        // app looks up.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(module.hasDataUsagePermission());

        // MODE_DEFAULT counts as not permitted, so only MODE_ALLOWED gives true.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(module.hasDataUsagePermission());
    }

    @Test
    public void theUsageAccessSettingsOpenOnRequest() {
        module.requestDataPermission();

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStartedActivity().getAction());
    }

    /**
     * Android's network-stats service with today's traffic: one summary per network for the whole
     * device, and one per uid. Robolectric has no shadow for it, so the test publishes this one.
     */
    public static class NetworkStatsService {
        /**
         * Bounds of the last device-summary query, kept so the test can check that the window
         * starts at local midnight.
         */
        long start, end;

        /**
         * The session is a proxy delegating to this same object, so the query methods below answer
         * both the service and the session.
         */
        public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
            return ReflectionHelpers.createDelegatingProxy(INetworkStatsSession.class, this);
        }

        /**
         * Builds stats from flat triples of uid, received bytes and sent bytes on one interface;
         * for example (UID_ALL, 1000L, 200L) is one entry with 1000 received and 200 sent.
         */
        private static NetworkStats stats(Object... entries) {
            // The capacity is one entry per triple.
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), entries.length / 3);
            for (int i = 0; i < entries.length; i += 3) {
                stats.insertEntry("if0", (Integer) entries[i], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        (Long) entries[i + 1], 1, (Long) entries[i + 2], 1, 0);
            }
            return stats;
        }

        /**
         * Only the mobile match rule is told apart; every other template is answered with the wifi
         * figures.
         */
        private boolean mobile(NetworkTemplate template) {
            return template.getMatchRule() == NetworkTemplate.MATCH_MOBILE;
        }

        public NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
            this.start = start;
            this.end = end;
            return mobile(template) ? stats(NetworkStats.UID_ALL, 1000L, 200L) : stats(NetworkStats.UID_ALL, 5000L, 500L);
        }

        /**
         * Mobile has two entries for this app (100+10 and 50+5) and one for uid 1234; wifi has one
         * of each, so only sums restricted to this app's uid give the expected totals.
         */
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
            int app = android.os.Process.myUid();
            return mobile(template) ? stats(app, 100L, 10L, 1234, 7000L, 700L, app, 50L, 5L)
                    : stats(1234, 9000L, 900L, app, 300L, 30L);
        }

        /**
         * Nothing to release.
         */
        public void close() {
        }
    }

    @Test
    public void byteCountersSumTodaysTrafficForTheDeviceAndForThisApp() {
        NetworkStatsService service = new NetworkStatsService();
        // Publishing the proxy under the network-stats name lets the framework's stats manager
        // reach this fake through the service manager.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createDelegatingProxy(INetworkStatsService.class, service));
        // Android 10 and later refuse ordinary apps the subscriber id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // the framework's clock, which the module's calendar reads, set to the time that the module reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        // The device mobile total is received plus sent bytes of the single UID_ALL entry: 1000 +
        // 200 = 1200.
        assertEquals(1200, module.getPackageBytesMobileDevice());
        // The window must start at local midnight of the day containing its end, in the JVM's
        // default zone.
        ZonedDateTime now = Instant.ofEpochMilli(service.end).atZone(ZoneId.systemDefault());
        assertEquals(now.toLocalDate().atStartOfDay(now.getZone()).toInstant().toEpochMilli(), service.start);
        // 5000 + 500 = 5500 from the wifi UID_ALL entry.
        assertEquals(5500, module.getPackageBytesWifiDevice());
        // 100 + 10 + 50 + 5 = 165; the 7700 bytes of uid 1234 must be left out.
        assertEquals(165, module.getPackageBytesMobile());
        // 300 + 30 = 330, again without the 9900 bytes of uid 1234.
        assertEquals(330, module.getPackageBytesWifi());
    }
}
