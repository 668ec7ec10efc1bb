/*
 * Aggregates ad-server records for one placement. Each added record either raises the count of an
 * existing entry in the same slot or is appended, and a running total tracks all requests. It
 * converts to and from a compact JSON object keyed "p" for placement, "n" for total and "e" for
 * entries, with per-entry keys "a", "p", "s" and "n" for server name, priority, status and request
 * count.
 */
package com.soltebex.util.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacementAnalytics {
    /**
     * Holds AnalyticsData objects in insertion order; getEntries returns this same list.
     */
    private ArrayList entries = new ArrayList();
    /**
     * Sum of the request counts of all entries, kept in step by addEntry and by the JSON
     * constructor.
     */
    private int totalCount;
    private final String placement;

    final void addEntry(AnalyticsData data) {
        // A match under isSameSlot has its count raised by one, and removing then reinserting it
        // at the same index keeps its position.
        for (int index = 0; index < entries.size(); index++) {
            if (((AnalyticsData) entries.get(index)).isSameSlot(data)) {
                AnalyticsData analyticsData = (AnalyticsData) entries.get(index);
                entries.remove(index);
                analyticsData.setAdServerAdRequest(analyticsData.getAdServerAdRequest() + 1);
                entries.add(index, analyticsData);
                totalCount++;
                return;
            }
        }
        // Without a match, the caller's object itself is stored after its count goes up by one, so
        // a fresh record with count 0 enters as 1, and later changes to that object show in this
        // list.
        data.setAdServerAdRequest(data.getAdServerAdRequest() + 1);
        totalCount++;
        entries.add(data);
    }


    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray array = new JSONArray();
        for (int index = 0; index < entries.size(); index++) {
            final JSONObject entry = new JSONObject();
            entry.put("a", ((AnalyticsData) entries.get(index)).getAdServerName());
            entry.put("p", ((AnalyticsData) entries.get(index)).getAdServerPriority());
            entry.put("s", ((AnalyticsData) entries.get(index)).getAdServerStatus());
            entry.put("n", ((AnalyticsData) entries.get(index)).getAdServerAdRequest());
            array.put(entry);
        }
        jsonObject.put("e", array);
        jsonObject.put("n", totalCount);
        jsonObject.put("p", placement);
        return jsonObject;
    }

    public String getPlacement() {
        return placement;
    }

    public ArrayList getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public PlacementAnalytics(String placement) {
        this.placement = placement;
    }

    public PlacementAnalytics(JSONObject jsonObject) throws JSONException {
        placement = jsonObject.getString("p");
        JSONArray jSONArray = jsonObject.getJSONArray("e");
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            String adServerName = jSONObject.getString("a");
            int adServerPriority = jSONObject.getInt("p");
            int adServerAdRequest = jSONObject.getInt("n");
            int adServerStatus = jSONObject.getInt("s");
            // Entries take this object's placement, because entries in the JSON carry no placement
            // of their own.
            AnalyticsData analyticsData = new AnalyticsData(this.placement, adServerName, adServerPriority);
            analyticsData.setAdServerAdRequest(adServerAdRequest);
            analyticsData.setAdServerStatus(adServerStatus);

            // The total is rebuilt from the entries instead of being read from "n", so entries
            // with counts 2 and 3 give 5.
            totalCount += adServerAdRequest;

            entries.add(analyticsData);
        }
    }



    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PlacementAnalytics)) {
            return false;
        }
        PlacementAnalytics placementAnalytics = (PlacementAnalytics) object;
        return placement.equals(placementAnalytics.getPlacement())
                && placementAnalytics.getTotalCount() == totalCount
                && hasSameEntries(placementAnalytics);
    }

    private boolean hasSameEntries(PlacementAnalytics placementAnalytics) {
        ArrayList otherEntries = placementAnalytics.getEntries();
        if (otherEntries.size() != entries.size()) {
            return false;
        }
        // Matching is not one-to-one. With equal sizes, each own entry only needs some entry in
        // the other list with equal data, so two identical entries here can both match the same
        // entry there.
        for (AnalyticsData analyticsData : (Iterable<AnalyticsData>) entries) {
            boolean found = false;
            for (int j = 0; j < otherEntries.size(); j++) {
                if (analyticsData.isSameData((AnalyticsData) otherEntries.get(j))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

}
