/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): what receives an
 * activity's result.
 */
package org.appcelerator.titanium.util;

import android.app.Activity;
import android.content.Intent;

public interface TiActivityResultHandler {
    void onResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onError(Activity activity, int requestCode, Exception e);
}
