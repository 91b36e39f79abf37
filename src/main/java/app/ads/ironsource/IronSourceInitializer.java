/*
 * Brings up ironSource in two phases. The constructor runs integration validation in test mode and
 * starts a background lookup of the advertiser id. When the lookup finishes, initSdk runs on the
 * main thread with that id as the user id. initSdk registers listeners, initializes the SDK, adds
 * the rewarded and interstitial wrappers to AdSdk, requests loads, and builds a banner from the
 * first ironsrc_banners entry. The instance is also the impression listener, and it forwards
 * revenue to analytics and to EventDispatcher event 9.
 */
package app.ads.ironsource;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import app.ads.core.EventDispatcher;
import app.ads.core.EventMessage;
import app.sdk.AdSdk;
import app.sdk.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class IronSourceInitializer implements ImpressionDataListener {

    private final Activity activity;
    private final String appKey;
    private final JSONObject config;
    /**
     * Guards initSdk so that setup runs at most once per initializer instance.
     */
    private boolean initialized = false;

    public IronSourceInitializer(Activity activity, String appKey, JSONObject config) {
        this.activity = activity;
        this.appKey = appKey;
        this.config = config;

        if(AdSdk.isTestMode()){
            // 验证集成
            IntegrationHelper.validateIntegration(activity);
        }
        // 获取AdvertiserId
        fetchAdvertiserId();
        IronSource.shouldTrackNetworkState(this.activity, true);
    }

    private void initSdk(String userId) {
        if (initialized) {
            return;
        }
        // The flag is set before any setup, so a later failure is not retried by another call.
        initialized = true;

        IronSourceRewardedVideo rewardedVideo = new IronSourceRewardedVideo();
        IronSourceInterstitial interstitial = new IronSourceInterstitial();
        // 先注册监听
        IronSource.setRewardedVideoListener(rewardedVideo);
        IronSource.setInterstitialListener(interstitial);
        IronSource.addImpressionDataListener(this);
        IronSource.setUserId(userId);
        // 初始化广告
        IronSource.init(activity, appKey,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER);
        // Failures from here on are only logged. IronSource.init has already run, and ADS_INIT_IS
        // is logged only if every step succeeds.
        try {
            AdSdk.addVideoAd(rewardedVideo);
            AdSdk.addInterstitialAd(interstitial);
            // The rewarded wrapper's load() has an empty body, so only the interstitial sends a
            // request here.
            rewardedVideo.load();
            interstitial.load();
            if (config.has("ironsrc_banners")) {
                JSONArray banners = config.getJSONArray("ironsrc_banners");
                if (banners != null && banners.length() > 0) {
                    if (banners.length() > 0) {
                        // Only the first banner entry is used. name is required, and getString
                        // throws when it is missing, which skips the rest of the setup. layout
                        // defaults to bottom, and width and height default to 0.
                        JSONObject banner = banners.getJSONObject(0);
                        String name = banner.getString("name");
                        String layout = "bottom";
                        if (banner.has("layout")) {
                            layout = banner.getString("layout");
                        }
                        int width = 0;
                        if (banner.has("width")) {
                            width = banner.getInt("width");
                        }
                        int height = 0;
                        if (banner.has("height")) {
                            height = banner.getInt("height");
                        }
                        AdSdk.registerInterstitial(name, new IronSourceBanner(activity, name, layout, width, height));
                    }
                }
            }
            AdSdk.logEventWithValue("ADS_INIT_IS", 1f);
        } catch (Throwable e) {
            Logger2.error("IronSrc init error", e);
        }
    }

	@Override
	public void onImpressionSuccess(ImpressionData impressionData) {
		Logger2.debug("IronSrc onImpressionSuccess: " + impressionData);
		if (impressionData != null) {
            Bundle params = new Bundle();
            params.putString("ad_platform", "ironSource");
            params.putString("ad_source", impressionData.getAdNetwork());
            // The ironSource ad unit string is passed on unchanged for ad_format and for the
            // event's ad type. The MAX tracker instead maps the format to full, video and similar
            // names.
            params.putString("ad_format", impressionData.getAdUnit());
            params.putString("ad_unit_name", impressionData.getInstanceName());
            params.putString("currency", "USD");
            double value = 0.0D;
            // getRevenue is boxed, so a null revenue becomes 0.0 instead of failing on unboxing.
            if (impressionData.getRevenue() != null) {
                value = impressionData.getRevenue();
            }
            params.putDouble("value", value);
            float fv = (float) value;
            AdSdk.logEventWithBundle("ad_impression", fv, params);
			String adType = impressionData.getAdUnit();
			passThrough(adType);
			String network = impressionData.getAdNetwork();
            String adUnit = impressionData.getInstanceName();
			EventMessage message = new EventMessage(adType, network, adUnit, fv);
			EventDispatcher.getInstance().dispatch(9, message);
		}
	}

    private static String passThrough(String platform) {
        return platform;
    }

    private void fetchAdvertiserId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // doInBackground runs on a worker thread. onPostExecute then runs on the main
                // thread, so initSdk is always called there.
                return IronSource.getAdvertiserId(activity);
            }

            @Override
            protected void onPostExecute(String adId) {
                String userId = "userId";
                // A null or empty advertiser id falls back to the literal "userId", so initSdk
                // runs whenever the task completes.
                if (!TextUtils.isEmpty(adId)) {
                    userId = adId;
                }
                initSdk(userId);
            }
        }.execute();
    }
}
