/*
 * Android service that runs PingService.js repeatedly through Titanium's TiJSIntervalService.
 */
package com.calvano.deliveryapp;

import ti.modules.titanium.android.TiJSIntervalService;

public final class PingServiceService extends TiJSIntervalService {
    public PingServiceService() {
        super("PingService.js");
    }
}
