// Stand-in for Capacitor's BridgeActivity (the runtime that hosts the web app is not part of this
// build): it creates the registered plugins through a Bridge, with no WebView.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();
    protected Bridge bridge;

    /** Collects a plugin; it must be called before super.onCreate, which builds the bridge. */
    public void registerPlugin(Class<? extends Plugin> plugin) {
        initialPlugins.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this, initialPlugins);
    }

    @Override
    public void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }

    public Bridge getBridge() {
        return bridge;
    }
}
