/*
 * Maintains a stored JSON array of per-placement analytics. The stored text is parsed into
 * PlacementAnalytics objects, the new record is merged into its placement or appended as a new
 * one, and the list is serialized back. Any JSONException yields an empty string rather than the
 * old text.
 */
package com.soltebex.util.analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsJsonUtils {

    public static String updateTrackingJson(String trackingJson, AnalyticsData current) {
        // An empty string or an empty array skips parsing and builds a one-element array holding
        // only the current record.
        if (trackingJson.isEmpty() || trackingJson.equals("[]")) {
            final PlacementAnalytics data = new PlacementAnalytics(current.getPlacement());
            data.addEntry(current);

            final JSONArray jsonArray = new JSONArray();
            try {
                jsonArray.put(data.toJson());
                return jsonArray.toString();
            } catch (JSONException e) {
                return "";
            }
        }
        try {
            final ArrayList placements = parseEntries(trackingJson);
            // Placements are matched by name only, and the first match wins.
            int foundIndex = -1;
            for (int index = 0; index < placements.size(); index++) {
                if (((PlacementAnalytics) placements.get(index)).getPlacement().equals(current.getPlacement())) {
                    foundIndex = index;
                    break;
                }
            }
            if(foundIndex == -1) {
                final PlacementAnalytics placementAnalytics = new PlacementAnalytics(current.getPlacement());
                placementAnalytics.addEntry(current);
                placements.add(placementAnalytics);
            } else {
                final PlacementAnalytics placementAnalytics = (PlacementAnalytics) placements.get(foundIndex);
                // addEntry changes the object in place, and removing and reinserting at foundIndex
                // keeps the placement at its position. With "home" then "feed" stored, a new
                // "home" record still serializes first, while a new "top" record becomes the third
                // element.
                placements.remove(foundIndex);
                placementAnalytics.addEntry(current);
                placements.add(foundIndex, placementAnalytics);
            }

            final JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < placements.size(); index++) {
                final PlacementAnalytics placementAnalytics = (PlacementAnalytics) placements.get(index);
                jsonArray.put(placementAnalytics.toJson());
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static ArrayList parseEntries(String trackingJson) throws JSONException {
        final ArrayList result = new ArrayList();
        // Each array element is cast to JSONObject, so a non-object element throws
        // ClassCastException, which updateTrackingJson does not catch.
        final JSONArray jsonArray = new JSONArray(trackingJson);
        for (int index = 0; index < jsonArray.length(); index++) {
            result.add(new PlacementAnalytics((JSONObject) jsonArray.get(index)));
        }
        return result;
    }
}
