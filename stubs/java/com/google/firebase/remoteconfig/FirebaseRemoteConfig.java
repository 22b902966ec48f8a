// Stands in for Firebase Remote Config (firebase-config)
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * FetchAndActivate activates the values of the "remoteConfig" section of stubs/firebase-seed.json.
 */
public class FirebaseRemoteConfig {
    private static final Map<FirebaseApp, FirebaseRemoteConfig> INSTANCES = new WeakHashMap<>();
    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseRemoteConfig config = INSTANCES.get(app);
        if (config == null) INSTANCES.put(app, config = new FirebaseRemoteConfig());
        return config;
    }

    /**
     * Both setters ignore the settings, so no minimum fetch interval is kept.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, FirebaseRemoteConfigValue> fetched = new HashMap<>();
        JsonElement seed = FirebaseApp.seed("remoteConfig");
        if (seed != null && seed.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
                final String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                fetched.put(e.getKey(), () -> value);
            }
        }
        boolean changed = !strings(fetched).equals(strings(active));
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }

    private static Map<String, String> strings(Map<String, FirebaseRemoteConfigValue> values) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> e : values.entrySet()) out.put(e.getKey(), e.getValue().asString());
        return out;
    }
}
