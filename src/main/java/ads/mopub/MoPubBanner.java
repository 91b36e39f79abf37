/*
 * Creates one banner ad view, attaches it to the shared overlay layer at full width pinned to the
 * top or bottom edge, and starts loading it right away; hide and show only change visibility and
 * leave the view attached.
 */
package ads.mopub;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import app.sdk.AdController;
import app.sdk.AdSdk;
import app.sdk.Logger2;

public class MoPubBanner implements AdController {
    private final String adUnitId;
    private final MoPubView view;

    public MoPubBanner(Activity activity, String adUnitId, String bannerPos, int adSizeX, int adSizeY) {
        this.adUnitId = adUnitId;
        view = new MoPubView(activity);
        view.setAdUnitId(adUnitId);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Any position other than "top", including null, pins the banner to the bottom; calling
        // equalsIgnoreCase on the literal keeps a null position from throwing.
        if ("top".equalsIgnoreCase(bannerPos)) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        AdSdk.getOverlayLayer().addView(view, adParams);
        Logger2.debug("MBBanner create:" + this.adUnitId);
        loadAd();
    }

    public void loadAd() {
        view.loadAd();
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the view in the layout and its space reserved, so show can make it
        // visible again without reattaching.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
