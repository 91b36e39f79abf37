/*
 * Places one ironSource banner in AdSdk's overlay layer at the top or bottom edge. It stays
 * invisible after loading until show() is called. The listener callbacks only log, so no AdSdk
 * state or dispatched events come from this banner.
 */
package app.ads.ironsource;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import app.sdk.AdController;
import app.sdk.AdSdk;
import app.sdk.Logger2;

/**
 * Banner view in the overlay layer. It is added and a load is requested at construction; hide()
 * and show() only switch its visibility.
 */
public class IronSourceBanner implements AdController {

    private final String position;
    private Activity activity;
    /**
     * Assigned once in setupBanner. The null checks in hide and show keep them safe to call if
     * that assignment has not happened.
     */
    private IronSourceBannerLayout bannerLayout;

    public IronSourceBanner(Activity activity,
                            String name, String position, int width, int height) {
        this.activity = activity;
        this.position = position;
        setupBanner();
    }

    private void setupBanner() {
        // 创建广告
        bannerLayout =  IronSource.createBanner(activity, ISBannerSize.BANNER);
        // The banner spans the full width, and its height comes from its content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 放置位置
        if ("top".equalsIgnoreCase(position)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // Index 0 makes the banner the first child, so the overlay's existing children are drawn
        // over it.
        AdSdk.getOverlayLayer().addView(bannerLayout, 0, params);
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Logger2.debug("IronSrc Banner Load Success");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                Logger2.debug("IronSrc Banner Load Failed " + error);
            }

            @Override
            public void onBannerAdClicked() {
                Logger2.debug("IronSrc Banner Clicked");
            }

            @Override
            public void onBannerAdScreenPresented() {
                Logger2.debug("IronSrc Banner Presented");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Logger2.debug("IronSrc Banner Dismissed");
            }

            @Override
            public void onBannerAdLeftApplication() {
                Logger2.debug("IronSrc Banner Left Application");
            }
        });
        // The banner is hidden before the load request, so a banner that loads is not visible
        // until show() runs.
        hide();
        // 加载
        IronSource.loadBanner(bannerLayout);
    }

    @Override
    public void hide() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }
}
