package com.calvano.deliveryapp;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

/**
 * The application's information, set before start-up.
 */
public final class CalvanoDeliveryIqAppInfo implements ITiAppInfo {
	public CalvanoDeliveryIqAppInfo(TiApplication app) {
	}
}
