/*
 * Runs transactions on Android with proxy support. The constructor builds a DeviceContext and a
 * ProxyManager over six proxy modules. processTrans refuses to run on the main thread and
 * otherwise defers to TransportConfig. onOpen registers a session for the current comm settings
 * and starts ProxyController. onClose stops the controller when the comm type is a proxy type with
 * the proxy enabled, then unregisters the same session, so onOpen must run first.
 */
package app.packet;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import device.DeviceContext;
import model.ModelList;
import modules.ProxyAdapter;
import modules.ProxyBridge;
import modules.ProxyFilter;
import modules.ProxyGateway;
import modules.ProxyRelay;
import modules.ProxyRoute;
import proxy.ProxyController;
import proxy.ProxyManager;
import proxy.ProxyTypes;
import session.SessionCallback;
import session.SessionRegistry;
import util.Numbers;

public class ProcessTransTask extends TransportConfig {
    private SessionRegistry.Session sessionHandle;

    @Override
    public Result processTrans() {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            ((support.Log.LogWriter) support.Log.get()).write("ProcessTrans Start...");
            result.status = 3;
            result.message = "Cannot Run in Main Thread.";
            ((support.Log.LogWriter) support.Log.get()).write(result.message);
            ((support.Log.LogWriter) support.Log.get()).write("ProcessTrans End...");
        }
        else{
            return super.processTrans();
        }

        return result;
    }

    public ProcessTransTask(Context context) {
        context.getApplicationContext();
        filesPath = context.getFilesDir().getAbsolutePath();
        deviceContext = new DeviceContext(context);
        // The six modules are added in a fixed order, and the list goes to ProxyManager together
        // with the context and a ProxySettings.
        proxyManager = new ProxyManager(context, new ArrayList() {
            {
                add(new ProxyFilter());
                add(new ProxyRelay());
                add(new ProxyBridge());
                add(new ProxyAdapter());
                add(new ProxyGateway());
                add(new ProxyRoute());
            }
        }, new ProxySettings(context));
    }

    @Override
    protected void onClose() {
        // The proxy is ended only when the comm type is in ProxyTypes.TYPES and the proxy is
        // enabled; the session is unregistered in every case.
        CommSetting setting = commSetting;
        if (setting != null) {
            if (ProxyTypes.TYPES.contains(setting.getCommType())) {
                if (commSetting.isProxyEnabled()) {
                    ProxyController.getInstance().end();
                }
            }
        }

        SessionRegistry.unregister(this.sessionHandle);
    }

    @Override
    protected void onOpen() {
        // commSetting must be set before onOpen, because getPort is called on it ahead of the null
        // check below.
        Numbers.toInt(commSetting.getPort());

        // The session key combines the settings with this object's hashCode. The handle is kept so
        // that onClose unregisters the same session.
        this.sessionHandle = new SessionRegistry.Session(commSetting, this.hashCode());
        SessionRegistry.register(new SessionCallback(), this.sessionHandle);

        ProxyController.getInstance().begin();


        CommSetting setting = commSetting;
        if (setting != null) {
            if (ProxyTypes.TYPES.contains(setting.getCommType())) {
                if (!commSetting.isProxyEnabled()) {
                    // When a proxy-type connection has the proxy turned off on a device whose
                    // model is in ModelList.MODELS, a warning is logged and nothing else changes.
                    if (ModelList.MODELS.contains(Build.MODEL)) {
                        Log.w("", "You close the proxy. It will disable health report and AppLoad function");
                    }
                }
            }
        }
    }
}
