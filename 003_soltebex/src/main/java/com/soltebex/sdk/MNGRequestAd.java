/*
 * Turns the ad server's JSON body into an MNGAdResponse. Missing scalar fields fall back to the
 * opt defaults: 0, false, an empty string, or null where a null fallback is passed. Format, click
 * type and type are matched against their enum strings, with a fixed fallback for anything else. A
 * null body or any "error" key yields NO_FILL, and a body that is not a JSON object yields
 * INTERNAL_ERROR.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGDebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGRequestAd extends MNGRequest<MNGAdResponse> {

    private static final String TAG = MNGRequestAd.class.getSimpleName();

    @Override
    public MNGAdResponse parse(String responseBody, MNGRequestBuilder adRequest) throws MNGRequestException {
        if (responseBody == null)
            throw new MNGRequestException(MNGRequestException.NO_FILL);

        MNGDebugLog.d(TAG, "response body is : " + responseBody);

        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(responseBody);
            // Only the presence of the key matters; its value is never read.
            if (jsonResponse.has("error")) {
                MNGDebugLog.d(TAG, "json response has json error");
                throw new MNGRequestException(MNGRequestException.NO_FILL);
            }

            MNGAdResponse adResponse = new MNGAdResponse(adRequest);
            adResponse.setAdId(jsonResponse.optInt("adid"));
            adResponse.setUrlClick(jsonResponse.optString("clickurl"), adRequest);
            adResponse.setContentUrl(jsonResponse.optString("contentUrl"), adRequest);
            adResponse.setContent(jsonResponse.optString("content"), adRequest);

            JSONArray jsonUrlImpresions = jsonResponse.optJSONArray("impurl");
            adResponse.setUrlImpressions(jsonUrlImpresions, adRequest);
            adResponse.setBackground(jsonResponse.optString("background"));
            adResponse.setMraid(jsonResponse.optBoolean("mraid"));
            adResponse.setAutoclose(jsonResponse.optInt("autoclose"));

            // An absent key passes an empty string to getValueOf.
            final String closePosition = jsonResponse.optString("closePosition");
            adResponse.setClosePosition(MNGAdClosePosition.getValueOf(closePosition));
            adResponse.setCloseAppearanceDelay(jsonResponse.optInt("closeAppearanceDelay"));
            adResponse.setDuration(jsonResponse.optInt("duration"));
            // The explicit null fallbacks make these text fields null rather than empty when
            // absent.
            adResponse.setTitle(jsonResponse.optString("title", null));
            adResponse.setDescription(jsonResponse.optString("description", null));
            adResponse.setCategory(jsonResponse.optString("category", null));
            adResponse.setPrice(jsonResponse.optString("price", null));
            adResponse.setCTAText(jsonResponse.optString("cta", null));
            adResponse.setIconURL(jsonResponse.optString("iconurl", null));
            adResponse.setScreenshotURLs(jsonResponse.optJSONArray("screenshotUrls"));
            adResponse.setUserRatingCount(jsonResponse.optInt("userRatingCount", 0));
            adResponse.setAverageUserRating(jsonResponse.optDouble("averageUserRating", 0));

            // A missing format is compared as the literal "IMAGE"; any value not equal to IMAGE's
            // format string selects HTML.
            if (MNGAdFormat.IMAGE.getFormat().equals(jsonResponse.optString("format", "IMAGE")))
                adResponse.setFormat(MNGAdFormat.IMAGE);
            else
                adResponse.setFormat(MNGAdFormat.HTML);

            // Only an exact match selects EXTERNAL; a missing or unknown click type becomes INAPP.
            if (MNGAdClickType.EXTERNAL.getType().equals(jsonResponse.optString("clicktype")))
                adResponse.setClicktype(MNGAdClickType.EXTERNAL);
            else
                adResponse.setClicktype(MNGAdClickType.INAPP);

            // Anything other than the banner or interstitial strings, a missing type included,
            // becomes NATIVE; e.g. "video" yields NATIVE.
            if (MNGAdType.BANNER.getType().equals(jsonResponse.optString("type")))
                adResponse.setType(MNGAdType.BANNER);
            else if (MNGAdType.INTERSTITIAL.getType().equals(jsonResponse.optString("type")))
                adResponse.setType(MNGAdType.INTERSTITIAL);
            else
                adResponse.setType(MNGAdType.NATIVE);
            return adResponse;
        } catch (JSONException ex) {
            MNGDebugLog.e(TAG, "internal error " + ex.toString());
            throw new MNGRequestException(MNGRequestException.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Passes a null body, so this always ends in NO_FILL; MNGRequest.sendRequest calls it once a
     * body is already cached.
     */
    @Override
    public MNGAdResponse parse() throws MNGRequestException {
        return parse(null, null);
    }
}
