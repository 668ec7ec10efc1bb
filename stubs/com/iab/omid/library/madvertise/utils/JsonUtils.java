// Stand-in for the OM SDK JSON helper used by UpdateTask.
package com.iab.omid.library.madvertise.utils;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    public static boolean isSameJson(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.toString().equals(second.toString());
    }
}
