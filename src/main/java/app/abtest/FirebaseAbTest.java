/*
 * Wraps Firebase Remote Config as a lazily created singleton that serves A/B test parameters. init
 * must run first: it binds remoteConfig and starts fetchAndActivate, and writes a flag through
 * AdSdk when the fetch activated new values. Until init succeeds, every other method falls back to
 * a no-op, an empty map, "{}" or an empty string. Defaults come from a flat JSON object through
 * updateFromJson and setDefaults. Reads go through getString, getAllValues or getAllValuesJson.
 */
package app.abtest;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.sdk.AdSdk;
import app.sdk.Logger2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Firebase A/B 测试
 */
@SuppressWarnings("unused")
public class FirebaseAbTest {
    /**
     * Stays null until init gets past the FirebaseApp check; each method tests it, so calls made
     * before a successful init return fallbacks instead of throwing.
     */
    private FirebaseRemoteConfig remoteConfig = null;

    /**
     * Holder idiom: class loading creates the instance once, on the first getInstance call, even
     * when several threads call at the same time.
     */
    private static class Holder {
        private final static FirebaseAbTest instance = new FirebaseAbTest();
    }

    public static FirebaseAbTest getInstance() {
        return Holder.instance;
    }

    /**
     * 初始化Firebase
     */
    public void init(Activity activity) {

        try {
            //判断Firebase有没有初始化
            if (FirebaseApp.getInstance() == null) {
                Logger2.debug("FirebaseAB FirebaseApp not init ");
                return;
            }
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettingsAsync(settings);
            try {
                // Binding the listener to the activity lets the Tasks API drop it when that
                // activity stops, so a late fetch result may go unlogged.
                FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // getResult is true only when fetched values were newly activated, so
                            // a fetch that activates nothing new leaves the flag unwritten.
                            boolean updated = task.getResult();
                            if (updated) {
                                AdSdk.setKvValue("KEY_FIREBASE_AB_FETCHED", "true");
                            }
                            Logger2.debug("FirebaseAB fetch success: updated = " + updated);
                        } else {
                            Logger2.debug("FirebaseAB fetch fail");
                        }
                    }
                });
            } catch (Exception ex) {
                Logger2.error("FirebaseAB fetch exception",ex);
            }
        } catch (IllegalStateException ex) {
            Logger2.debug("FirebaseAB Skip : FirebaseApp not init");
        } catch (Throwable ex) {
            Logger2.debug("FirebaseAB init error",ex);
        }
    }
    /**
     * 初始化默认值
     */
    public void updateFromJson(String jsonString) {
        if (null == remoteConfig) {
            return;
        }
        try {
            // org.json getString converts non-string values to text, so {"a":1} becomes "a" ->
            // "1". Malformed or null input throws and is only logged, and no defaults are set.
            JSONObject json = new JSONObject(jsonString);
            Map<String, Object> defaultConfig = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                defaultConfig.put(key, String.valueOf(json.getString(key)));
            }
            this.setDefaults(defaultConfig);
        } catch (Throwable ex) {
            Logger2.error("SDK.init失败",ex);
        }
    }

    /**
     * True whenever AdSdk returns any value for the key, which init's listener writes only after
     * an update.
     */
    public boolean hasFetched(){
        return AdSdk.getKvValue("KEY_FIREBASE_AB_FETCHED") != null;
    }

    private FirebaseAbTest() {
        super();
    }

    /**
     * 获取全部参数值（JSON）
     *
     * @return JSON格式的字符串
     */
    public String getAllValuesJson() {
        Map<String, String> values = this.getAllValues();
        try {
            // getAllValues never returns null, so this normally succeeds, and "{}" is the
            // fallback.
            return new JSONObject(values).toString();
        } catch (Throwable ex) {
            Logger2.error("FirebaseAB getAllValuesJsonString error",ex);
        }
        return "{}";
    }

    /**
     * 获取全部参数值
     *
     * @return Map格式的全部参数
     */
    public Map<String, String> getAllValues() {
        Map<String, String> out_ = new HashMap<>();
        if (remoteConfig != null) {
            // getAll covers keys from activated values and from defaults, and each value is read
            // back as text with asString.
            Map<String, FirebaseRemoteConfigValue> values = remoteConfig.getAll();
            if (values != null) {
                for (Map.Entry<String, FirebaseRemoteConfigValue> defaultValue : values.entrySet()) {
                    out_.put(defaultValue.getKey(), defaultValue.getValue().asString());
                }
            }
        }
        return out_;
    }

    /**
     * 设置默认值
     *
     * @param values 参数值Map
     */
    public void setDefaults(Map<String, Object> values) {
        if (remoteConfig != null) {
            remoteConfig.setDefaultsAsync(values);
        }
    }

    /**
     * 获取指定参数的值
     * 
     * @param name 参数名称
     * @return 字符串值
     */
    public String getString(String name) {
        if (remoteConfig != null) {
            // Remote Config answers an unknown key with its empty-string default, matching the ""
            // returned before init.
            return remoteConfig.getString(name);
        }
        return "";
    }
}
