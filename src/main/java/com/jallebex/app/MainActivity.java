/*
 * Starts the Capacitor bridge activity, registering the RecordingBridge plugin before the bridge
 * is set up.
 */
package com.jallebex.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register our custom plugin before super.onCreate
        registerPlugin(RecordingBridge.class);
        super.onCreate(savedInstanceState);
    }
}
