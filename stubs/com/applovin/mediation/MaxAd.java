// Stand-in for AppLovin MAX's MaxAd: one loaded ad of an ad unit, with its format, the network that
// filled it and the small fixed revenue each show of it pays.
package com.applovin.mediation;

public class MaxAd {

    private static final double REVENUE = 0.002;

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=" + getNetworkName()
                + ", revenue=" + REVENUE + "}";
    }
}
