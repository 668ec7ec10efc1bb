package com.soltebex.util.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the stored tracking JSON as one object per placement.
 */
public class AnalyticsMerger {

    /**
     * it takes the received data then merge with the data requests, then return the merged streams back
     * @param analyticString the stored analytics data as a JSON array
     * @param analytic the new analytics entry
     * @return merges the old analytics data with the data coming from client, and return new analytics data
     */
    public static String mergeAnalytics(String analyticString, AnalyticsData analytic){
        
        
        // analyticString must be non-null. An empty string or "[]" starts a new array holding only
        // this placement.
        if (analyticString.isEmpty() || analyticString.equals("[]")) {
            //we have no stored data yet
            PlacementAnalytics placementAnalytics = new PlacementAnalytics(analytic.getPlacement());
            placementAnalytics.addEntry(analytic);
            JSONArray mainArray = new JSONArray();
            try {
                mainArray.put(placementAnalytics.toJson());
                return mainArray.toString();
            } catch (JSONException e) {
                // On a JSON error the result is "", holding neither the stored nor the new data.
                return "";
            }
        }

        try {

            ArrayList<PlacementAnalytics> placementsAnalytics = parseList(analyticString);
            boolean found = false;

            // check if exist one contains the analytic requested
            for (int index = 0; index < placementsAnalytics.size(); index++) {

                // Each placement name appears at most once; the first match is updated in place.
                if (placementsAnalytics.get(index).getPlacement().equals(analytic.getPlacement())) {

                    // update the entry
                    PlacementAnalytics placementAnalytics = placementsAnalytics.get(index);
                    // Removing and reinserting at the same index keeps the order of placements.
                    placementsAnalytics.remove(index);
                    placementAnalytics.addEntry(analytic);
                    placementsAnalytics.add(index, placementAnalytics);
                    found = true;
                    break;
                }
            }


            // add the new entry if it is not found
            if (!found) {
                PlacementAnalytics placementAnalytics = new PlacementAnalytics(analytic.getPlacement());
                placementAnalytics.addEntry(analytic);
                // New placements go at the end, e.g. stored "home" plus new "news" gives home then
                // news.
                placementsAnalytics.add(placementAnalytics);
            }

            JSONArray mainArray = new JSONArray();
            for (int index = 0; index < placementsAnalytics.size(); index++) {
                mainArray.put(placementsAnalytics.get(index).toJson());
            }
            return mainArray.toString();

        } catch (JSONException e) {
            return "";
        }

    }

    /**
     * Throws JSONException when the text is malformed or an element lacks "p" or "e". A non-object
     * element fails the cast.
     */
    public static ArrayList<PlacementAnalytics> parseList(String analyticsRequest) throws JSONException {

        ArrayList<PlacementAnalytics> placementsAnalytics = new ArrayList<>();

        JSONArray placementsAnalyticsJson = new JSONArray(analyticsRequest);
        for (int i = 0; i < placementsAnalyticsJson.length() ; i++) {
            PlacementAnalytics placementAnalytic = new PlacementAnalytics((JSONObject)placementsAnalyticsJson.get(i));
            placementsAnalytics.add(placementAnalytic);
        }

        return placementsAnalytics;
    }
}
