// Stand-in for Capacitor's PluginHandle: creates one plugin, hands it the bridge and loads it.
package com.getcapacitor;

public class PluginHandle {

    private final Plugin instance;

    PluginHandle(Bridge bridge, Class<? extends Plugin> pluginClass) {
        try {
            instance = pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
        }
        instance.bridge = bridge;
        instance.load();
    }

    public Plugin getInstance() {
        return instance;
    }
}
