/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): an activity that starts
 * others for a result.
 */
package org.appcelerator.titanium.util;

import android.content.Intent;

public interface TiActivitySupport {
    void launchActivityForResult(Intent intent, int requestCode, TiActivityResultHandler resultHandler);
}
