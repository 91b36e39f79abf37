// Stand-in for ironSource's impression-level revenue callback; IronSource calls it once per show.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
