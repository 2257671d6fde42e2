/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the app's launcher
 * activity. It starts activities for a result and hands each result to the handler that asked.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.titanium.util.TiActivityResultHandler;
import org.appcelerator.titanium.util.TiActivitySupport;

public class TiRootActivity extends Activity implements TiActivitySupport {
    private final Map<Integer, TiActivityResultHandler> resultHandlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TiApplication) getApplication()).verifyCustomModules(this);
    }

    // An intent that can't be started throws to the caller.
    public void launchActivityForResult(Intent intent, int requestCode, TiActivityResultHandler resultHandler) {
        startActivityForResult(intent, requestCode);
        resultHandlers.put(requestCode, resultHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TiActivityResultHandler handler = resultHandlers.remove(requestCode);
        if (handler != null) {
            handler.onResult(this, requestCode, resultCode, data);
        }
    }
}
