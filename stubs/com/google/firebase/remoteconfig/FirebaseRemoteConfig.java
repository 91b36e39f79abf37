/*
 * Stand-in for Firebase Remote Config (no Firebase server here).
 * It keeps the defaults it is given (setDefaultsAsync); fetchAndActivate() "fetches" the values
 * of a JSON file, an object of string values, whose path is the system property
 * "firebase.remoteconfig.file" (default "stubs/remote_config.json", relative to the working
 * directory), and activates them: activated values override the defaults in getString and
 * getAll. The task, finished on the main looper, succeeds with true when the activated values
 * changed and false when they are the same as before; it fails when the file cannot be read.
 */
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    public static final String DEFAULT_FILE = "stubs/remote_config.json";

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> activated = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Sets the defaults, replacing earlier ones; values are kept as text. */
    public void setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults = map;
    }

    /** Sets the settings; the stand-in has none to apply. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Boolean> fetchAndActivate() {
        final FetchTask task = new FetchTask();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> fetched = readFile();
                    boolean changed = !fetched.equals(activated);
                    activated = fetched;
                    task.finish(true, changed, null);
                } catch (Exception e) {
                    task.finish(false, null, e);
                }
            }
        });
        return task;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : activated.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    /** The activated value, else the default, else "". */
    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private static Map<String, String> readFile() throws Exception {
        File file = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

    /**
     * The fetch is posted to the main looper when the task is made, so it has finished before any
     * listener posted afterwards runs.
     */
    private class FetchTask extends Task<Boolean> {
        private boolean successful;
        private Boolean result;
        private Exception error;

        void finish(boolean successful, Boolean result, Exception error) {
            this.successful = successful;
            this.result = result;
            this.error = error;
        }

        @Override
        public Task<Boolean> addOnCompleteListener(Activity activity, final OnCompleteListener<Boolean> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FetchTask.this);
                }
            });
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public Boolean getResult() {
            if (!successful) {
                throw new IllegalStateException("fetch failed", error);
            }
            return result;
        }
    }
}
