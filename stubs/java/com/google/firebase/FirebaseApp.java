// Stands in for com.google.firebase.FirebaseApp: named apps made on first use, and the seed file the other Firebase stand-ins start from.
package com.google.firebase;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new HashMap<>();
    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = APPS.get(name);
        if (app == null) APPS.put(name, app = new FirebaseApp(name));
        return app;
    }

    public static FirebaseApp initializeApp(Context context) {
        return getInstance();
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        return getInstance(name);
    }

    public String getName() {
        return name;
    }

    /** Drops every app, so databases, users and config start again from the seed. */
    public static synchronized void clearInstancesForTest() {
        APPS.clear();
    }

    /**
     * The section of the seed file: -Dfirebase.seed=FILE, else stubs/firebase-seed.json under the
     * working directory, else firebase-seed.json on the class path.
     */
    public static JsonElement seed(String section) {
        try {
            File file = new File(System.getProperty("firebase.seed", "stubs/firebase-seed.json"));
            InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                    : FirebaseApp.class.getResourceAsStream("/firebase-seed.json");
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                return root.get(section);
            }
        } catch (Exception e) {
            throw new IllegalStateException("firebase seed: " + e, e);
        }
    }
}
