/*
 * Holds one ad-server slot of a placement together with the number of ad requests counted for it.
 * The two comparison methods decide whether a new record merges into an existing one or whether
 * two records are identical.
 */
package com.soltebex.util.analytics;

public class AnalyticsData {
    private String placement;
    private int adServerPriority;
    /**
     * Starts at 0 and changes only through the setter, for example when a pending request
     * completes or when it is read back from JSON.
     */
    private int adServerStatus;
    private String adServerName;
    /**
     * Count of ad requests recorded for this slot. It also starts at 0 and goes up by one each
     * time PlacementAnalytics merges a matching record.
     */
    private int adServerAdRequest;

    public AnalyticsData(String placement, String adServerName, int adServerPriority) {
        this.placement = placement;
        this.adServerName = adServerName;
        this.adServerPriority = adServerPriority;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdServerName() { return adServerName; }

    public int getAdServerPriority() { return adServerPriority; }

    public int getAdServerStatus() { return adServerStatus; }

    public void setAdServerStatus(int adServerStatus) {
        this.adServerStatus = adServerStatus;
    }

    public int getAdServerAdRequest() { return adServerAdRequest; }

    public void setAdServerAdRequest(int adServerAdRequest) {
        this.adServerAdRequest = adServerAdRequest;
    }

    /**
     * Compares every field except the request count, so records that differ only in how many times
     * they were seen fall into the same slot. Throws if placement or adServerName is null.
     */
    public boolean isSameSlot(AnalyticsData other) {
        return other != null && placement.equals(other.getPlacement()) && adServerName.equals(other.getAdServerName())
                && adServerStatus == other.getAdServerStatus() && adServerPriority == other.getAdServerPriority();
    }

    public boolean isSameData(AnalyticsData other) {
        return other != null && placement.equals(other.getPlacement()) && adServerName.equals(other.getAdServerName())
                && adServerStatus == other.getAdServerStatus() && adServerPriority == other.getAdServerPriority()
                && adServerAdRequest == other.getAdServerAdRequest();
    }

    @Override
    public String toString() {
        return "AnalyticsData{" +
                "placement='" + placement + '\'' +
                ", adServerPriority=" + adServerPriority +
                ", adServerStatus=" + adServerStatus +
                ", adServerName='" + adServerName + '\'' +
                ", adServerAdRequest=" + adServerAdRequest +
                '}';
    }
}
