/*
 * Holds one ad server attempt for a placement: placement, server name, priority, result status and
 * request count, with two comparisons used when entries are merged. Status and request count start
 * at 0 and are set afterwards. matchesIgnoringRequest lets PlacementAnalytics find the row to
 * increment, while matches compares full rows when two PlacementAnalytics are checked for
 * equality.
 */
package com.soltebex.util.analytics;

import androidx.annotation.NonNull;

public class AnalyticsData {

    private String placement;
    private int adServerPriority;
    private int adServerStatus;
    private String adServerName;
    private int adServerAdRequest;

    /**
     * Placement and server name are compared with equals in both match methods, so they must not
     * be null.
     */
    public AnalyticsData(@NonNull String placement,@NonNull String adServerName,int adServerPriority) {
        this.placement = placement;
        this.adServerName = adServerName;
        this.adServerPriority = adServerPriority;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdServerName() {
        return adServerName;
    }

    public int getAdServerPriority() {
        return adServerPriority;
    }

    public int getAdServerStatus() {
        return adServerStatus;
    }

    public void setAdServerStatus(int adServerStatus) {
        this.adServerStatus = adServerStatus;
    }

    public int getAdServerAdRequest() {
        return adServerAdRequest;
    }

    public void setAdServerAdRequest(int adServerAdRequest) {
        this.adServerAdRequest = adServerAdRequest;
    }

    /**
     * compares every field except the request count
     * @param analytic the data to compare with
     * @return is logically equals
     */
    public boolean matchesIgnoringRequest(AnalyticsData analytic) {

        // Name and placement compare by string equality, and priority and status by value; the
        // count is left out, so rows that differ only in how often they were requested count as
        // the same entry.
        if (analytic == null) {
            return false;
        }

        return this.placement.equals(analytic.getPlacement()) && this.adServerName.equals(analytic.getAdServerName())
                && this.adServerStatus == analytic.getAdServerStatus() && this.adServerPriority == analytic.getAdServerPriority();
    }
    
    /**
     * compares every field, including the request count
     * @param analytic the data to compare with
     * @return is equals
     */
    public boolean matches(AnalyticsData analytic) {

        if (analytic == null) {
            return false;
        }

        // Example: two rows with the same placement, server, priority 1 and status 0 match only if
        // their request counts are equal, such as 3 and 3, not 3 and 4.
        return this.placement.equals(analytic.getPlacement()) && this.adServerName.equals(analytic.getAdServerName())
                && this.adServerStatus == analytic.getAdServerStatus() && this.adServerPriority == analytic.getAdServerPriority() 
                && this.adServerAdRequest == analytic.getAdServerAdRequest();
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
