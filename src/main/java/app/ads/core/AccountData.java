/*
 * Keeps per-install account statistics, stored through AdSdk's key-value store. They are a launch
 * counter raised once per construction, total ad revenue, the highest single-ad eCPM, a
 * comma-joined list of conversion events, and a country code resolved once. It registers with
 * EventDispatcher for events 9, 1, 2, 4 and 5. Event 9 carries an EventMessage whose revenue
 * updates the totals; the others are counted in an AdFrequencyLimiter. The averages divide stored
 * revenue by the limiter's show counts.
 */
package app.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import sdk.limit.AdFrequencyLimiter;

public class AccountData implements EventListener {
  private int launchTimes = 0;
  /**
   * The largest single-ad revenue seen, multiplied by 1000. Each event 9 is compared against it.
   */
  private float maxEcpm = 0;
  private float revenue = 0;
  private String conversionEvents = null;
  /**
   * All four limits are Integer.MAX_VALUE; here the limiter is only recorded into and read for
   * counts.
   */
  private final AdFrequencyLimiter adLimits = new AdFrequencyLimiter("account_ads_all",
      Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
  private final String countryCode;

  public AccountData(Context context) {
    // A missing or unparseable stored value reads as 0, so the first launch stores 1.
    launchTimes = loadIntConfig("account_launch_times");
    launchTimes = launchTimes + 1;
    saveInt("account_launch_times", launchTimes);
    maxEcpm = loadFloatConfig("account_ads_all_max_ecpm");
    revenue = loadFloatConfig("account_ads_all_revenue");
    countryCode = getDeviceCountryCode(context);
    conversionEvents = AdSdk.getKvValue("account_conversion_events");

    // register skips a listener already on an event's list, so registering the same object again
    // adds nothing.
    EventDispatcher.getInstance().registerAll(new int[]{9, 1, 2, 4, 5}, this);
  }

  @Override
  public void onEvent(int event, Object param) {
    switch (event) {
      case 9:
        // For event 9, a param that is not an EventMessage is ignored.
        if (param instanceof EventMessage) {
          EventMessage eventMsg = (EventMessage) param;
          // Example: rev 0.0035 is added to revenue and gives ecpm 3.5, which replaces maxEcpm
          // only if larger. Each changed value is saved at once, so it survives a restart.
          float rev = eventMsg.getRevenue();
          revenue += rev;
          saveFloat("account_ads_all_revenue", revenue);
          float ecpm = rev * 1000;
          if (ecpm > maxEcpm) {
            maxEcpm = ecpm;
            saveFloat("account_ads_all_max_ecpm", maxEcpm);
          }
        }
        break;
      // Event 1 counts a video show, 2 a video click, 4 an interstitial show and 5 an
      // interstitial click.
      case 1:
        adLimits.recordVideoShown();
        break;
      case 2:
        adLimits.recordVideoClick();
        break;
      case 4:
        adLimits.recordFullShown();
        break;
      case 5:
        adLimits.recordFullClick();
        break;
      default:
        break;
    }
  }

  /** 获取国家代码 */
  public String getCountryCode() {
    return countryCode;
  }

  public int getLaunchTimes() {
    return launchTimes;
  }

  public float getMaxEcpm() {
    return maxEcpm;
  }

  /**
   * Counts shows only; the recorded clicks are not included.
   */
  public int getTotalAdCount() {
    return getFullAdCount() + getVideoAdCount();
  }

  public int getVideoAdCount() {
    return adLimits.getVideoShown();
  }

  public float getRevenue() {
    return revenue;
  }

  public int getFullAdCount() {
    return adLimits.getFullShown();
  }

  private float loadFloatConfig(String key) {
    float value = 0;
    String item = AdSdk.getKvValue(key);
    // An absent value, an empty value and a parse error all leave the default 0.
    if (item != null && item.length() > 0) {
      try {
        value = Float.parseFloat(item);
      } catch (Throwable e) {
        Logger2.error("AccountData getItemFloat err", e);
      }
    }
    return value;
  }

  private int loadIntConfig(String key) {
    int value = 0;
    String item = AdSdk.getKvValue(key);
    if (item != null && item.length() > 0) {
      try {
        value = Integer.parseInt(item);
      } catch (Throwable e) {
        Logger2.error("AccountData getItemFloat err", e);
      }
    }
    return value;
  }

  public void addConversionEvent(String event) {
    if (TextUtils.isEmpty(event)) {
      return;
    }
    // Example: adding "a" and then "b" stores "a,b". Duplicates are not checked, so adding "a"
    // twice stores "a,a".
    if (TextUtils.isEmpty(conversionEvents)) {
      conversionEvents = event;
    } else {
      conversionEvents += "," + event;
    }
    AdSdk.setKvValue("account_conversion_events", conversionEvents);
  }

  public boolean hasConversionEvent(String event) {
    if (TextUtils.isEmpty(event)) {
      return false;
    }
    if (TextUtils.isEmpty(conversionEvents)) {
      return false;
    }
    // Only whole entries match: "ab" is not found in "a,abc".
    String[] events = conversionEvents.split(",");
    for (int i = 0; i < events.length; i++) {
      if (event.equals(events[i])) {
        return true;
      }
    }
    return false;
  }

  public float getAverageRevenue() {
    int count = getTotalAdCount();
    // No counted ads gives 0 instead of a division by zero. Example: revenue 0.01 over 5 ads gives
    // 0.002.
    if (count <= 0) {
      return 0;
    }
    return getRevenue() / count;
  }

  /** Average revenue per counted ad, in eCPM units: 0.002 per ad gives 2.0. */
  public float getAverageEcpm() {
    return getAverageRevenue() * 1000;
  }

  private void saveFloat(String key, float value) {
    AdSdk.setKvValue(key, String.valueOf(value));
  }

  private void saveInt(String key, int value) {
    AdSdk.setKvValue(key, String.valueOf(value));
  }

  /** 获取设备所在国家代码（ISO 3166-1 alpha-2，如 "us"、"cn"） */
  private static String getDeviceCountryCode(Context context) {
    try {
      TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        String simCountryIso = tm.getSimCountryIso();
        // Sources are tried in order: SIM country, then network country, then locale. A source
        // counts only if it gives exactly two characters, and the result is lower-cased.
        if (simCountryIso != null && simCountryIso.length() == 2) {
          return simCountryIso.toLowerCase();
        }
        String networkCountryIso;
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
          networkCountryIso = getCdmaCountryCode();
        } else {
          networkCountryIso = tm.getNetworkCountryIso();
        }
        if (networkCountryIso != null && networkCountryIso.length() == 2) {
          return networkCountryIso.toLowerCase();
        }
      }
      final String country;
      // getLocales needs API level N (24); older devices read the locale field.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
      } else {
        country = context.getResources().getConfiguration().locale.getCountry();
      }
      if (country != null && country.length() == 2) {
        return country.toLowerCase();
      }
    } catch (Throwable e) {
      Logger2.error("AccountData.getDeviceCountryCode err", e);
    }
    // Null when no source gives a two-letter code or when any lookup throws.
    return null;
  }

  /** CDMA 网络通过读取系统属性获取国家代码 */
  @SuppressLint("PrivateApi")
  private static String getCdmaCountryCode() {
    try {
      // SystemProperties is not a public SDK class, so it is reached through reflection. Any
      // failure, including a non-numeric prefix, ends in the null return.
      @SuppressLint("PrivateApi") final Class<?> clazz = Class.forName("android.os.SystemProperties");
      final Method method = clazz.getMethod("get", String.class);
      final String cc = (String) method.invoke(clazz, "ro.cdma.home.operator.numeric");

      if (cc != null && cc.length() >= 3) {
        // Only the first three characters select a country, and a prefix not listed returns null.
        // These results are upper-case; the caller lower-cases them.
        switch (Integer.parseInt(cc.substring(0, 3))) {
          case 204: return "NL";
          case 232: return "AT";
          case 247: return "LV";
          case 255: return "UA";
          case 262: return "DE";
          case 283: return "AM";
          case 310:
          case 311:
          case 312:
          case 316: return "US";
          case 330: return "PR";
          case 414: return "MM";
          case 434: return "UZ";
          case 450: return "KR";
          case 455: return "MO";
          case 460: return "CN";
          case 619: return "SL";
          case 634: return "SD";
        }
      }
    } catch (Throwable ignored) {
    }
    return null;
  }
}
