// Stand-in for the UC Gism ad-tracking SDK (not served by any registry): one built event, its name
// and the values it was given.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEvent {

    public final String name;
    public final Map<String, Object> values = new LinkedHashMap<>();

    GismEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " " + values;
    }
}
