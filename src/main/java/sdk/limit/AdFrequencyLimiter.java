package sdk.limit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.sdk.AdSdk;
import app.sdk.Logger2;

/**
 * Today's video shows, video clicks, interstitial shows and interstitial clicks, kept in the SDK
 * key-value store under the limiter's name and started again on a new day. A type is limited
 * once its shows or its clicks reach the daily cap.
 */
public class AdFrequencyLimiter {
    private final String name;
    private final int maxDailyVideo;
    private final int maxDailyVideoClick;
    private final int maxDailyFull;
    private final int maxDailyFullClick;
    private String day;
    private int videoShown;
    private int videoClick;
    private int fullShown;
    private int fullClick;

    public AdFrequencyLimiter(String name, int maxDailyVideo, int maxDailyVideoClick,
                              int maxDailyFull, int maxDailyFullClick) {
        this.name = name;
        this.maxDailyVideo = maxDailyVideo;
        this.maxDailyVideoClick = maxDailyVideoClick;
        this.maxDailyFull = maxDailyFull;
        this.maxDailyFullClick = maxDailyFullClick;
        String saved = AdSdk.getKvValue(name);
        if (saved != null && saved.length() > 0) {
            try {
                JSONObject obj = new JSONObject(saved);
                day = obj.optString("day", null);
                videoShown = obj.optInt("videoShown");
                videoClick = obj.optInt("videoClick");
                fullShown = obj.optInt("fullShown");
                fullClick = obj.optInt("fullClick");
            } catch (Throwable e) {
                Logger2.error("AdFrequencyLimiter load err", e);
            }
        }
        refreshDay();
    }

    /** Starts the counts again when the stored day is not today. */
    public synchronized void refreshDay() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            videoShown = videoClick = fullShown = fullClick = 0;
            save();
        }
    }

    public synchronized void recordVideoShown() {
        refreshDay();
        videoShown++;
        save();
    }

    public synchronized void recordVideoClick() {
        refreshDay();
        videoClick++;
        save();
    }

    public synchronized void recordFullShown() {
        refreshDay();
        fullShown++;
        save();
    }

    public synchronized void recordFullClick() {
        refreshDay();
        fullClick++;
        save();
    }

    /** True when today's video shows or video clicks reached their cap. */
    public synchronized boolean isVideoLimited() {
        return videoShown >= maxDailyVideo || videoClick >= maxDailyVideoClick;
    }

    /** True when today's interstitial shows or clicks reached their cap. */
    public synchronized boolean isFullLimited() {
        return fullShown >= maxDailyFull || fullClick >= maxDailyFullClick;
    }

    /** Today's video shows. */
    public synchronized int getVideoShown() {
        refreshDay();
        return videoShown;
    }

    /** Today's interstitial shows. */
    public synchronized int getFullShown() {
        refreshDay();
        return fullShown;
    }

    private void save() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("day", day);
            obj.put("videoShown", videoShown);
            obj.put("videoClick", videoClick);
            obj.put("fullShown", fullShown);
            obj.put("fullClick", fullClick);
            AdSdk.setKvValue(name, obj.toString());
        } catch (Throwable e) {
            Logger2.error("AdFrequencyLimiter save err", e);
        }
    }
}
