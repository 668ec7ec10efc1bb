/*
 * Groups the request counts of one placement by server name, priority and status, and converts
 * that group to and from a compact JSON object. The JSON uses "p" for the placement, "e" for the
 * entry array and "n" for the total. Each entry uses "a" for server name, "p" for priority, "s"
 * for status and "n" for its count. total is kept equal to the sum of entry counts: the JSON
 * constructor sums the entry counts, and addEntry adds one per call.
 */
package com.soltebex.util.analytics;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlacementAnalytics {

    private final String placement;
    private ArrayList<AnalyticsData> entries;
    private int total;

    public PlacementAnalytics(@NonNull String placementName) {
        this.entries = new ArrayList<>();
        this.placement = placementName;
    }

    public PlacementAnalytics(@NonNull JSONObject placementAnalytic) {
        this.entries = new ArrayList<>();
        this.placement = placementAnalytic.getString("p");
        // The stored top-level "n" is not read; total is rebuilt from the entries, and a missing
        // key makes the org.json getters throw JSONException.
        JSONArray jsonArray = placementAnalytic.getJSONArray("e");

        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject entryJSON = jsonArray.getJSONObject(j);

            String adServerName = entryJSON.getString("a");
            int adServerPriority = entryJSON.getInt("p");
            int adServerAdRequest = entryJSON.getInt("n");
            int adServerStatus = entryJSON.getInt("s");

            // update the analytics data depending on the given data
            AnalyticsData data = new AnalyticsData(placement, adServerName, adServerPriority);
            data.setAdServerAdRequest(adServerAdRequest);
            data.setAdServerStatus(adServerStatus);
            this.total += adServerAdRequest;

            entries.add(data);
        }
    }
    
    
    /**
     * Checks that the sizes are equal and that every entry here has a full match, count included,
     * somewhere in the other list.
     */
    private boolean sameEntries (PlacementAnalytics data){
        
        ArrayList<AnalyticsData> matchArray = data.getEntries();

        // If sizes are not equal, objects are not equal
        if (matchArray.size() != entries.size()){
            return false;
        }
        
        // checking objects equality
        for (AnalyticsData objet : entries){
            
            boolean matchObjet = false;
            for (int i = 0; i < matchArray.size(); i++){

                if (objet.matches(matchArray.get(i))){
                    matchObjet = true;
                }
            }
            
            // if object is not found
            if (! matchObjet){
                return false;
            }
        }
        
        return true;
    }

    void addEntry(@NonNull AnalyticsData analytic) {

        int index;
        for (index = 0; index < this.entries.size(); index++) {

            // Example: with entries [google, priority 1, status 0, count 2] and total 2, adding
            // that server with status 0 raises the count to 3 and the total to 3. Adding it with
            // status 1 falls through and appends a new entry with count 1, making the total 4.
            if (!this.entries.get(index).matchesIgnoringRequest(analytic)) {
                continue;
            }

            // remove and update the count then add it agin
            AnalyticsData entry = this.entries.get(index);
            // Removing and reinserting at the same index keeps the entry order, which toJson then
            // preserves.
            this.entries.remove(index);
            entry.setAdServerAdRequest(entry.getAdServerAdRequest() + 1);
            this.entries.add(index, entry);
            this.total++;
            return;
        }

        // add the new entry with its request count incremented
        analytic.setAdServerAdRequest(analytic.getAdServerAdRequest() + 1);
        this.total++;
        this.entries.add(analytic);
    }

    public String getPlacement() {
        return placement;
    }

    public ArrayList<AnalyticsData> getEntries() {
        // Returns the internal list, so changes made through it alter this object without touching
        // total.
        return entries;
    }

    public int getTotal() {
        return total;
    }

    public JSONObject toJson() {
        JSONObject entry = new JSONObject();
        JSONArray entries = new JSONArray();
        
        for (int index = 0; index < this.entries.size(); index++) {
            JSONObject jsonEntry = new JSONObject();
            jsonEntry.put("a", this.entries.get(index).getAdServerName());
            jsonEntry.put("p", this.entries.get(index).getAdServerPriority());
            jsonEntry.put("s", this.entries.get(index).getAdServerStatus());
            jsonEntry.put("n", this.entries.get(index).getAdServerAdRequest());
            entries.put(jsonEntry);
        }

        entry.put("e", entries);
        entry.put("n", total);
        entry.put("p", placement);
        
        return entry;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof PlacementAnalytics)) {
            return false;
        }

        PlacementAnalytics placement = (PlacementAnalytics) obj;
        String p = placement.getPlacement();
        int t = placement.getTotal();
        
        return this.placement.equals(p) && t == total && this.sameEntries(placement);
    }
    
    
}
