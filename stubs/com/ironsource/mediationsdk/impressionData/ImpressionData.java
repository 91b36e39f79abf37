// Stand-in for ironSource's ImpressionData: the ad unit, network, instance and revenue of one shown
// ad, as IronSource hands them to the impression data listeners.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {

    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final Double revenue;

    public ImpressionData(String adUnit, String adNetwork, String instanceName, Double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "adUnit: " + adUnit + ", adNetwork: " + adNetwork + ", instanceName: " + instanceName
                + ", revenue: " + revenue;
    }
}
