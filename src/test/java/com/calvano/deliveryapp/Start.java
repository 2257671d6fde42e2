/*
 * Prints each step of the start to standard output instead of asserting, so it fails only if a
 * step throws. It lists the registered modules, the module hooks that logged their start, and the
 * module infos. It then opens the launcher activity, starts every manifest service once and prints
 * what they logged. It ends by calling isDarkTheme on the required module.
 */
package com.calvano.deliveryapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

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

/**
 * The app's start under Robolectric, which creates the application from the manifest as Android
 * would. It then does the host's part: opens the launcher activity, starts the services, and
 * requires com.seldetec.foodtecutils as the app's JavaScript would. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        // Keys are module ids, and values are their bootstrap classes.
        Map<String, Class<? extends KrollExternalModule>> modules = KrollRuntime.getInstance().getExternalModules();
        System.out.println("modules in the runtime: " + modules.size());
        for (Map.Entry<String, Class<? extends KrollExternalModule>> module : modules.entrySet()) {
            System.out.println("  " + module.getKey() + " -> " + module.getValue().getName());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A module's onAppCreate hook logs this message under the module's tag.
            if (item.msg.equals("inside onAppCreate")) {
                System.out.println("onAppCreate ran: " + item.tag);
            }
        }
        System.out.println("module infos registered: " + KrollModule.getCustomModuleInfos().size());
        for (KrollModuleInfo info : KrollModule.getCustomModuleInfos()) {
            System.out.println("  " + info.getId() + " " + info.getVersion());
        }

        // The activity is opened first, so the app has a current activity to print.
        AppStartTest.openLauncherActivity();
        System.out.println("launcher activity open: " + TiApplication.getAppCurrentActivity().getClass().getName());

        // Drops the start-up logs so only the services' runs are printed below.
        ShadowLog.clear();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> service = Class.forName(info.name).asSubclass(Service.class);
            Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TiJSIntervalService")) {
            System.out.println("service: " + item.msg);
        }

        // require returns the module and its CommonJS source, which FoodtecutilsBootstrap
        // supplies.
        KrollRuntime.RequiredModule foodtecutils = KrollRuntime.getInstance().require("com.seldetec.foodtecutils");
        System.out.println("require('com.seldetec.foodtecutils'): " + foodtecutils.module.getClass().getName());
        System.out.println("its CommonJS source:\n" + foodtecutils.source);
        // isDarkTheme is looked up on the module's runtime class, so it must be a public method
        // with no parameters there, or getMethod throws NoSuchMethodException.
        Object dark = foodtecutils.module.getClass().getMethod("isDarkTheme").invoke(foodtecutils.module);
        System.out.println("isDarkTheme(): " + dark);
    }
}
