/*
 * Starts each service in the manifest with a one-second interval and checks its log lines. Each
 * service must run its own script at once, again at each interval, and not after it is destroyed.
 */
package com.calvano.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntervalServicesTest {
    /**
     * Each run logs one line under this tag.
     */
    private static List<String> runs() {
        List<String> runs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TiJSIntervalService")) {
            runs.add(item.msg);
        }
        return runs;
    }

    @Test
    public void eachManifestServiceRunsItsOwnScriptByTheInterval() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        assertEquals(3, services.length);

        for (ServiceInfo info : services) {
            // Logs are cleared so each service is counted alone.
            ShadowLog.clear();
            Class<? extends Service> service = Class.forName(info.name).asSubclass(Service.class);
            // The script is named after the class without Service, so a FooService runs Foo.js.
            String script = "running " + service.getSimpleName().replaceFirst("Service$", ".js");
            Intent intent = new Intent(app, service).putExtra("interval", 1000L);

            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent);
            // The first run happens on start, before any time passes.
            controller.create().startCommand(0, 1);
            assertEquals(Arrays.asList(script), runs());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            // Two seconds at a 1000 ms interval add two runs, at one and two seconds.
            assertEquals(Arrays.asList(script, script, script), runs());

            controller.destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            // After destroy, no further run is scheduled.
            assertEquals(3, runs().size());
        }
    }
}
