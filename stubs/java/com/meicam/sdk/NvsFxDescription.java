// Stands in for com.meicam.sdk.NvsFxDescription (Meicam video SDK): the "Beauty" effect's parameters with the SDK's ranges.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NvsFxDescription {
    private final List<ParamInfoObject> params = new ArrayList<>();

    NvsFxDescription(String fxName) {
        // Only "Beauty" has parameters here; any other name gives an empty list, while the SDK
        // describes each built-in effect.
        if ("Beauty".equals(fxName)) {
            params.add(new ParamInfoObject("Strength", 0.5, 1.0));
            params.add(new ParamInfoObject("Whitening", 0.0, 1.0));
        }
    }

    public List<ParamInfoObject> getAllParamsInfo() {
        return params;
    }

    public static class ParamInfoObject extends Hashtable<String, Object> {
        ParamInfoObject(String name, double defaultValue, double maxValue) {
            put("paramName", name);
            put("floatDefVal", defaultValue);
            put("floatMaxVal", maxValue);
        }

        public String getString(String key) {
            return (String) get(key);
        }

        public double getFloat(String key) {
            return (Double) get(key);
        }
    }
}
