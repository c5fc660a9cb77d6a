// Stand-in for Capacitor's PluginCall: made by the page side with its data, it keeps what it was
// resolved with so that the page side can read it.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

public class PluginCall {

    private final JSObject data;
    private final List<JSObject> results = new ArrayList<>();

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.optString(name, null);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        results.add(result);
    }

    /** Everything this call was resolved with, oldest first. */
    public List<JSObject> getResults() {
        return results;
    }
}
