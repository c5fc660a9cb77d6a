// Stand-in for Capacitor's Bridge: holds the plugins by the name in their @CapacitorPlugin.
package com.getcapacitor;

import android.content.Context;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    private final Context context;
    private final Map<String, PluginHandle> plugins = new LinkedHashMap<>();

    Bridge(Context context, List<Class<? extends Plugin>> pluginClasses) {
        this.context = context;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            String name = pluginClass.getAnnotation(CapacitorPlugin.class).name();
            plugins.put(name, new PluginHandle(this, pluginClass));
        }
    }

    public Context getContext() {
        return context;
    }

    public PluginHandle getPlugin(String name) {
        return plugins.get(name);
    }

    void onDestroy() {
        for (PluginHandle handle : plugins.values()) {
            handle.getInstance().handleOnDestroy();
        }
    }
}
