/*
 * Android service that runs GoogleMapsService.js repeatedly through Titanium's
 * TiJSIntervalService.
 */
package com.calvano.deliveryapp;

import ti.modules.titanium.android.TiJSIntervalService;

public final class GoogleMapsServiceService extends TiJSIntervalService {
    public GoogleMapsServiceService() {
        super("GoogleMapsService.js");
    }
}
