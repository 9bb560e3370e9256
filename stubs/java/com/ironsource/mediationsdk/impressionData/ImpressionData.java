// Stand-in for the ironSource LevelPlay mediation SDK: an impression's data, with the revenue the driver gave.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adUnit;
    private final Double revenue;

    public ImpressionData(String adUnit, Double revenue) {
        this.adUnit = adUnit;
        this.revenue = revenue;
    }

    /**
     * Fixed here; real data names the serving network.
     */
    public String getAdNetwork() {
        return "ironsource";
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceName() {
        return "Bidding";
    }

    public Double getRevenue() {
        return revenue;
    }
}
