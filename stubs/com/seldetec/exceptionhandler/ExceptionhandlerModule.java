/*
 * Stand-in for the third-party Titanium module com.seldetec.exceptionhandler (served by no registry): the module, with
 * the hook that the application runs at start-up; the hook only logs that it ran.
 */
package com.seldetec.exceptionhandler;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class ExceptionhandlerModule extends KrollModule {
    public static void onAppCreate(TiApplication app) {
        Log.d("ExceptionhandlerModule", "inside onAppCreate");
    }
}
