/*
 * Creates an AdMob banner view at construction, pins it to the top or bottom of the layer
 * AdSdk.getOverlayLayer() returns, and starts loading an ad while the view stays invisible.
 * Visibility then changes only through show and hide. The load callback only logs, so a loaded
 * banner stays hidden until show is called.
 */
package app.ads.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.sdk.AdSdk;
import app.sdk.AdController;
import app.sdk.Logger2;

public class AdmobBanner extends AdListener implements AdController {
  private final String adUnitId;
  private final AdView adView;
  private final Activity activity;

  public AdmobBanner(
      Activity activity, String id, String pos, int width, int height) {
    this.adUnitId = id;
    this.activity = activity;
    adView = new AdView(activity);
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId(id);
    //设置监听回调
    adView.setAdListener(this);

    // 布局
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Any position other than "top", null included, puts the banner at the bottom. Calling
    // equalsIgnoreCase on the literal means a null pos needs no check.
    if ("top".equalsIgnoreCase(pos)) {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }
    AdSdk.getOverlayLayer().addView(adView, layoutParams);

    Logger2.debug("[SDK] GBanner create:" + adUnitId);
    // The view is hidden before the request starts, so nothing appears until show is called,
    // whether or not an ad has arrived.
    hide();
    loadAd();
  }

  @Override
  public void hide() {
    Logger2.debug("[SDK] GBanner hide:" + adUnitId);
    adView.setVisibility(View.INVISIBLE);
  }

  public void loadAd() {
    //加载广告
    Logger2.debug("[SDK] GBanner loadAd:" + adUnitId);
    adView.loadAd(GoogleAds.createAdRequest(activity));
  }

  @Override
  public void show() {
    Logger2.debug("[SDK] GBanner show:" + adUnitId);
    adView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdLoaded() {
    Logger2.debug("[SDK] GBanner onAdLoaded:" + adUnitId);
  }
}
