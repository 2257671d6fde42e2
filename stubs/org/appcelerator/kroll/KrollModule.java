/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): a native module as the
 * app's JavaScript sees it. Events it fires reach the listeners added for them, as JavaScript's
 * listeners would.
 */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.appcelerator.titanium.TiApplication;

public class KrollModule {
    // by module id: a module registers its info once
    private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<>();

    private final Map<String, List<Consumer<Object>>> listeners = new HashMap<>();

    public static void addCustomModuleInfo(KrollModuleInfo info) {
        customModuleInfos.put(info.getId(), info);
    }

    public static Collection<KrollModuleInfo> getCustomModuleInfos() {
        return Collections.unmodifiableCollection(customModuleInfos.values());
    }

    public Activity getActivity() {
        return TiApplication.getAppCurrentActivity();
    }

    public void addEventListener(String eventName, Consumer<Object> listener) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
    }

    public void fireEvent(String eventName, Object data) {
        for (Consumer<Object> listener : listeners.getOrDefault(eventName, Collections.emptyList())) {
            listener.accept(data);
        }
    }
}
