// Stand-in for Capacitor's Plugin: the page's listeners are calls kept by event name, each
// resolved again with every later event of that name.
package com.getcapacitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {

    protected Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public Context getContext() {
        return bridge.getContext();
    }

    public void load() {
    }

    protected void handleOnDestroy() {
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, List.of())) {
            call.resolve(data);
        }
    }

    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName"), name -> new ArrayList<>()).add(call);
    }
}
