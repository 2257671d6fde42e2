/*
 * Boots a Titanium application on Android. It first installs the app info and asset handling and
 * runs the base Titanium startup. It then builds a V8 JavaScript runtime and registers fourteen
 * native modules with it, loading each module's bootstrap class by name. Once the runtime is
 * initialised, it calls the static onAppCreate hook of six of those modules through reflection and
 * records descriptive metadata for all fourteen. Each step runs in a fixed order inside onCreate,
 * and any failure is logged under one tag and rethrown, so one missing or broken module stops the
 * application from starting.
 */
package com.calvano.deliveryapp;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetCache;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

/**
 * Declared final, so the startup order inside onCreate cannot be changed by a subclass overriding
 * it.
 */
public final class CalvanoDeliveryIqApplication extends TiApplication {
	/**
	 * Log tag shared by every error message this class writes.
	 */
	private static final String TAG = "CalvanoDeliveryIqApplication";

	/**
	 * The order here matters: app info, asset helper and cache are set before super.onCreate, the
	 * runtime receives every external module before KrollRuntime.init, and the module hooks run
	 * only after postOnCreate.
	 */
	@Override
	public void onCreate() {
		// Assigned before super.onCreate so the base startup can read this application's info.
		appInfo = new CalvanoDeliveryIqAppInfo(this);
		// Registers the AssetCryptImpl instance with KrollAssetHelper and then initialises the
		// asset cache, so both are in place when super.onCreate runs.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		KrollAssetCache.init(this);
		super.onCreate();

		// Called only after the base class's onCreate has returned.
		postAppInfo();

		// A fresh runtime that only collects modules here; it is handed over to KrollRuntime
		// further down.
		V8Runtime runtime = new V8Runtime();

		// Each block below follows one pattern: Class.forName loads the bootstrap class by its
		// full name, and addExternalModule maps the module id to it. The raw Class cast lets the
		// Class<?> from forName be passed to addExternalModule.
		try {
			runtime.addExternalModule("com.seldetec.paxforandroid", (Class) Class.forName("com.seldetec.paxforandroid.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "com.seldetec.paxforandroid.TiModuleBootstrap");

			// A runtime exception is rethrown unchanged. A missing class arrives as
			// ClassNotFoundException, a checked exception, so it takes the wrapping branch below
			// instead. In both cases startup ends here and no later module is registered.
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			// Anything that is not a RuntimeException, including checked exceptions and Errors
			// such as NoClassDefFoundError, is wrapped so it can leave onCreate, which declares no
			// checked exceptions.
			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.playservices", (Class) Class.forName("ti.playservices.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "ti.playservices.TiModuleBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.barcode", (Class) Class.forName("ti.barcode.BarcodeBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "ti.barcode.BarcodeBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("com.seldetec.foodtecutils", (Class) Class.forName("com.seldetec.foodtecutils.FoodtecutilsBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "com.seldetec.foodtecutils.FoodtecutilsBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.compression", (Class) Class.forName("ti.compression.CompressionBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "ti.compression.CompressionBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("com.seldetec.exceptionhandler", (Class) Class.forName("com.seldetec.exceptionhandler.ExceptionhandlerBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "com.seldetec.exceptionhandler.ExceptionhandlerBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.map", (Class) Class.forName("ti.map.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "ti.map.TiModuleBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("ti.paint", (Class) Class.forName("ti.paint.PaintBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "ti.paint.PaintBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("titutorial.audiorecorder", (Class) Class.forName("titutorial.audiorecorder.AudiorecorderBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "titutorial.audiorecorder.AudiorecorderBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("firebase.analytics", (Class) Class.forName("firebase.analytics.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "firebase.analytics.TiModuleBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("firebase.cloudmessaging", (Class) Class.forName("firebase.cloudmessaging.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "firebase.cloudmessaging.TiModuleBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("firebase.core", (Class) Class.forName("firebase.core.TiModuleBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "firebase.core.TiModuleBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		try {
			runtime.addExternalModule("bencoding.android.tools", (Class) Class.forName("bencoding.android.tools.AndroidtoolsBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "bencoding.android.tools.AndroidtoolsBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		// This is the last runtime module; if its bootstrap fails to load, KrollRuntime.init below
		// is never reached.
		try {
			runtime.addExternalModule("net.iamyellow.tiws", (Class) Class.forName("net.iamyellow.tiws.TiwsBootstrap"));
		}
		catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: " + "net.iamyellow.tiws.TiwsBootstrap");

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}

		// Must follow all fourteen addExternalModule calls, because this hands the filled runtime
		// to KrollRuntime for this application.
		KrollRuntime.init(this, runtime);

		// Runs before any module hook, so every onAppCreate call below comes after the base
		// class's post-create step.
		postOnCreate();

		// getMethod finds only a public onAppCreate(TiApplication) on the module class, and invoke
		// is called with a null receiver, so the method must be static; an instance method would
		// make invoke throw NullPointerException. A missing method gives NoSuchMethodException,
		// which is handled below like any other failure.
		try {
			Class<?> applicationModule = Class.forName("com.seldetec.paxforandroid.PaxforandroidModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "com.seldetec.paxforandroid.PaxforandroidModule" + "." + "onAppCreate" + "()");

			// InvocationTargetException wraps whatever the hook itself threw. Unwrapping it means
			// that, for example, an IllegalStateException raised inside onAppCreate propagates as
			// itself rather than as a reflection wrapper.
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		// Records descriptive metadata for a module with KrollModule. Entries follow the same
		// order in which the modules were added to the runtime, and each module's entry comes
		// right after its hook when it has one.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("paxforandroid", "com.seldetec.paxforandroid", "4db4007e-e816-416e-ad87-2ebde9bedaba", "2.0.0", "paxforandroid", "Your Name", "Specify your license", "Copyright (c) 2019 by Your Company"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("playservices", "ti.playservices", "32184149-411f-436b-92a8-c6ddb98a5fb6", "17.5.0", "Titanium Google Play Services module.", "", "Apache Public License v2", "Copyright (c) 2017-2020 by Axway Appcelerator"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("barcode", "ti.barcode", "fe2e658e-0eaf-44a6-b6d1-c074d6b986a3", "4.0.2", "Lets you process 1D/2D barcodes.", "Alex Smith & Sam Jones", "Apache License, Version 2.0", "Copyright (c) 2010-2016 by Appcelerator, Inc."));

		// The six hooks run one at a time, so a failure in one also skips every later hook and
		// metadata entry.
		try {
			Class<?> applicationModule = Class.forName("com.seldetec.foodtecutils.FoodtecutilsModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "com.seldetec.foodtecutils.FoodtecutilsModule" + "." + "onAppCreate" + "()");

			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("foodtecutils", "com.seldetec.foodtecutils", "ec92a6e7-6f23-47ef-a84b-bd73a5816688", "3.0.0", "foodtecutils", "Your Name", "Specify your license", "Copyright (c) 2016 by Your Company"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("compression", "ti.compression", "c129f5f7-ace8-4cca-be47-b226f8b29f78", "4.0.0", "Lets you zip and unzip files.", "Chris Miller", "Apache License, Version 2.0", "Copyright (c) 2010-2016 by Appcelerator, Inc."));

		try {
			Class<?> applicationModule = Class.forName("com.seldetec.exceptionhandler.ExceptionhandlerModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "com.seldetec.exceptionhandler.ExceptionhandlerModule" + "." + "onAppCreate" + "()");

			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("exceptionhandler", "com.seldetec.exceptionhandler", "4e99b5be-bdc0-4df6-8235-65fb6e25b8ad", "2.0", "exceptionhandler", "Your Name", "Specify your license", "Copyright (c) 2018 by Your Company"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("map", "ti.map", "f0d8fd44-86d2-4730-b67d-bd454577aeee", "5.3.1", "External version of Map module using native Google Maps library", "Appcelerator", "Apache Public License v2", "Copyright (c) 2013-present by Axway, Inc."));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("paint", "ti.paint", "de06ebe1-4ab9-44da-85e4-7409b24190eb", "4.0.0", "Provides a paint surface user interface view.", "Pat Brown", "Appcelerator Commercial License", "Copyright (c) 2010-2017 by Axway, Inc."));

		try {
			Class<?> applicationModule = Class.forName("titutorial.audiorecorder.AudiorecorderModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "titutorial.audiorecorder.AudiorecorderModule" + "." + "onAppCreate" + "()");

			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("audiorecorder", "titutorial.audiorecorder", "d69ff376-8e98-4f9f-876c-f807e5f50933", "1.0.0", "AudioRecorder", "Robin Taylor", "Specify your license", "Copyright (c) 2013 by Your Company"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-firebase-analytics", "firebase.analytics", "a1f48874-bd3a-4378-b623-79012aad1d20", "4.1.0", "titanium-firebase-analytics", "Morgan Lee", "Apache 2", "Copyright (c) 2017-present by Morgan Lee"));

		try {
			Class<?> applicationModule = Class.forName("firebase.cloudmessaging.CloudMessagingModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "firebase.cloudmessaging.CloudMessagingModule" + "." + "onAppCreate" + "()");

			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-firebase-cloud-messaging", "firebase.cloudmessaging", "61e63a26-50eb-4ec9-9199-aff987a96a67", "3.1.0", "titanium-firebase-cloud-messaging", "Jamie Clark", "Apache 2", "Copyright (c) 2018-present by Jamie Clark"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-firebase-core", "firebase.core", "ab3474fc-9923-4cda-a651-0dfc2ba3ad4c", "6.1.1", "titanium-firebase-core", "Morgan Lee", "Apache 2", "Copyright (c) 2017-present by Morgan Lee"));

		// This is the last hook; the two metadata entries after it are recorded only if it
		// succeeds.
		try {
			Class<?> applicationModule = Class.forName("bencoding.android.tools.AndroidtoolsModule");
			java.lang.reflect.Method method = applicationModule.getMethod("onAppCreate", TiApplication.class);
			method.invoke(null, this);
		}
		catch (Throwable t) {
			Log.e(TAG, "Error invoking: " + "bencoding.android.tools.AndroidtoolsModule" + "." + "onAppCreate" + "()");

			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			throw new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("androidtools", "bencoding.android.tools", "c8a9f567-5923-4534-a567-cefcc17a0a7d", "1.0.0", "androidtools", "Casey Wright", "Apache 2 see attached licensing file", "Copyright (c) 2013 by Casey Wright"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("tiws", "net.iamyellow.tiws", "bdcab75e-de6f-44b6-8b01-00a1c80d04e7", "2.0.0", "TiWS is a very simple Titanium module (iOS / Android) for creating native websockets.", "Drew Walker", "Apache License, Version 2.0", "Copyright (c) 2012 by Drew Walker <drew.walker@mail.example>"));

	}

	/**
	 * The empty override performs no check on the registered modules and returns at once.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity root) {
	}
}
