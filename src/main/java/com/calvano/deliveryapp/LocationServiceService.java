/*
 * Android service that runs LocationService.js repeatedly through Titanium's TiJSIntervalService.
 */
package com.calvano.deliveryapp;

import ti.modules.titanium.android.TiJSIntervalService;

public final class LocationServiceService extends TiJSIntervalService {
    public LocationServiceService() {
        super("LocationService.js");
    }
}
