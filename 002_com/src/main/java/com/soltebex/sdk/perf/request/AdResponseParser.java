/*
 * Turns the ad server's JSON reply into an MNGRequestAdResponse, copying each known key onto the
 * response and building nested video, reward, bidding and viewability settings where their objects
 * are present. The two-argument parse is the working entry point: it takes the raw body and the
 * builder that made the request, and it also hands that builder to the URL, content and impression
 * setters. A null body or an "error" key is reported as a "No fill" RequestTimeoutException, and
 * any JSONException becomes an "Internal error" one, so callers see a single exception type for
 * every failure.
 */
package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.bidding.BluestackBiddingResponse;
import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;
import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGAdType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type argument fixes the result of both parse overloads to MNGRequestAdResponse.
 */
public class AdResponseParser extends AdRequest<MNGRequestAdResponse> {
    @Override
    public MNGRequestAdResponse parse() throws RequestTimeoutException {
        return parse(null, null);
    }

    @Override
    public MNGRequestAdResponse parse(String str, MNGRequestBuilder mNGRequestBuilder) throws RequestTimeoutException {
        // A null body is treated as an empty fill rather than as a parse error.
        if (str == null) {
            throw new RequestTimeoutException("No fill");
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            // The presence of an "error" key alone decides no fill; its value and any other keys
            // are ignored.
            if (jSONObject.has("error")) {
                throw new RequestTimeoutException("No fill");
            }
            MNGRequestAdResponse mNGRequestAdResponse2 = new MNGRequestAdResponse(mNGRequestBuilder);
            // The two-argument optString with a null default leaves these text fields null when
            // the key is absent, unlike the one-argument calls further down, which give an empty
            // string.
            mNGRequestAdResponse2.setTitle(jSONObject.optString("title", null));
            mNGRequestAdResponse2.setDescription(jSONObject.optString("description", null));
            mNGRequestAdResponse2.setCategory(jSONObject.optString("category", null));
            mNGRequestAdResponse2.setPrice(jSONObject.optString("price", null));
            mNGRequestAdResponse2.setCTAText(jSONObject.optString("cta", null));
            mNGRequestAdResponse2.setIconURL(jSONObject.optString("iconurl", null));
            mNGRequestAdResponse2.setScreenshotURLs(jSONObject.optJSONArray("screenshotUrls"));
            mNGRequestAdResponse2.setVideoURLs(jSONObject.optJSONArray("videoUrls"));
            // Missing rating data reads as a zero count and a 0.0 average.
            mNGRequestAdResponse2.setUserRatingCount(jSONObject.optInt("userRatingCount", 0));
            mNGRequestAdResponse2.setAverageUserRating(jSONObject.optDouble("averageUserRating", 0.0d));
            mNGRequestAdResponse2.setAutoplay(jSONObject.optInt("autoplay"));
            // The settings object is created and attached even when the reply has no
            // videosettings, so every response from this parser carries one; its fields then keep
            // their own defaults.
            MNGVideoSettings mNGVideoSettings = new MNGVideoSettings();
            if (jSONObject.has("videosettings")) {
                // getJSONObject throws if videosettings is present but is not an object, and that
                // ends in the "Internal error" path.
                JSONObject jSONObject2 = jSONObject.getJSONObject("videosettings");
                mNGVideoSettings.setAudio(jSONObject2.optString("audio"));
                mNGVideoSettings.setAutoplay(Integer.valueOf(jSONObject2.optInt("autoplay")));
                mNGVideoSettings.setRadius(jSONObject2.optString("radius"));
                mNGVideoSettings.setOpacity(jSONObject2.optString("opacity"));
                mNGVideoSettings.setBlur(Integer.valueOf(jSONObject2.optInt("blur")));
                // The reward is optional; when it is absent, setReward is not called.
                JSONObject jSONObject4 = jSONObject2.optJSONObject("reward");
                if (jSONObject4 != null) {
                    MAdvertiseReward mAdvertiseReward = new MAdvertiseReward();
                    mAdvertiseReward.setAmount(jSONObject4.optString("amount"));
                    mAdvertiseReward.setCurrency(jSONObject4.optString("currency"));
                    mNGVideoSettings.setReward(mAdvertiseReward);
                }
            }
            mNGRequestAdResponse2.setVideoSettings(mNGVideoSettings);
            // A VAST ad only gets flagged; an unknown format leaves the format unset
            if (MNGAdFormat.IMAGE.getFormat().equals(jSONObject.optString("format", "image"))) {
                mNGRequestAdResponse2.setFormat(MNGAdFormat.IMAGE);
            } else if (MNGAdFormat.VAST.getFormat().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setVast(true);
            } else if (MNGAdFormat.HTML.getFormat().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setFormat(MNGAdFormat.HTML);
            } else if (MNGAdFormat.VIDEO.getFormat().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setFormat(MNGAdFormat.VIDEO);
            }
            // Only a clicktype equal to EXTERNAL's type string selects EXTERNAL; a missing, empty
            // or other value falls back to INAPP.
            MNGAdClickType actionType = MNGAdClickType.EXTERNAL;
            if (actionType.getType().equals(jSONObject.optString("clicktype"))) {
                mNGRequestAdResponse2.setClicktype(actionType);
            } else {
                mNGRequestAdResponse2.setClicktype(MNGAdClickType.INAPP);
            }
            // Type falls back to NATIVE for a missing or unrecognised value, so every response
            // gets a type.
            if (MNGAdType.BANNER.getType().equals(jSONObject.optString("type"))) {
                mNGRequestAdResponse2.setType(MNGAdType.BANNER);
            } else if (MNGAdType.INTERSTITIAL.getType().equals(jSONObject.optString("type"))) {
                mNGRequestAdResponse2.setType(MNGAdType.INTERSTITIAL);
            } else {
                mNGRequestAdResponse2.setType(MNGAdType.NATIVE);
            }
            mNGRequestAdResponse2.setTemplate(jSONObject.optString("template"));
            // optInt yields 0 when adid is missing or cannot be read as a number.
            mNGRequestAdResponse2.setAdId(jSONObject.optInt("adid"));
            mNGRequestAdResponse2.setPublisherId(jSONObject.optString("publisherid"));
            mNGRequestAdResponse2.setUrlClick(jSONObject.optString("clickurl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setContentUrl(jSONObject.optString("contentUrl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setContent(jSONObject.optString("content"), mNGRequestBuilder);
            mNGRequestAdResponse2.setUrlImpressions(jSONObject.optJSONArray("impurl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setScriptImpressions(jSONObject.optJSONArray("impscript"));
            mNGRequestAdResponse2.setClickTrackers(jSONObject.optJSONArray("clicktrackers"));
            mNGRequestAdResponse2.setBackground(jSONObject.optString("background"));
            mNGRequestAdResponse2.setMraid(jSONObject.optBoolean("mraid"));
            mNGRequestAdResponse2.setAutoclose(jSONObject.optInt("autoclose"));
            // A missing closePosition reaches MNGAdClosePosition.getValueOf as an empty string,
            // and the same holds for adchoiceposition below; the mapping of that value is decided
            // there.
            mNGRequestAdResponse2.setClosePosition(MNGAdClosePosition.getValueOf(jSONObject.optString("closePosition")));
            mNGRequestAdResponse2.setCloseAppearanceDelay(jSONObject.optInt("closeAppearanceDelay"));
            mNGRequestAdResponse2.setDuration(jSONObject.optInt("duration"));
            mNGRequestAdResponse2.setRefresh(jSONObject.optInt("refresh"));
            // The ad choice image and link stay null when absent, matching the null-default reads
            // at the top.
            mNGRequestAdResponse2.setAdChoiceImageUrl(jSONObject.optString("adchoiceimg", null));
            mNGRequestAdResponse2.setAdChoiceUrl(jSONObject.optString("adchoiceurl", null));
            mNGRequestAdResponse2.setAdChoicePosition(MNGAdClosePosition.getValueOf(jSONObject.optString("adchoiceposition")));
            mNGRequestAdResponse2.setPreferredHeight(jSONObject.optInt("adspaceHeight"));
            mNGRequestAdResponse2.setPreferredWidth(jSONObject.optInt("adspaceWidth"));
            // These optional strings use has followed by getString, so each setter runs only when
            // its key exists; otherwise the response keeps its own value.
            if (jSONObject.has("baseUrl")) {
                mNGRequestAdResponse2.setBaseUrl(jSONObject.getString("baseUrl"));
            }
            if (jSONObject.has("closeimg")) {
                mNGRequestAdResponse2.setCloseImageUrl(jSONObject.getString("closeimg"));
            }
            if (jSONObject.has("omscript")) {
                mNGRequestAdResponse2.setOmScript(jSONObject.getString("omscript"));
            }
            if (jSONObject.has("omverificationscript")) {
                mNGRequestAdResponse2.setOmVerificationScriptUrl(jSONObject.getString("omverificationscript"));
            }
            if (jSONObject.has("omvendorkey")) {
                mNGRequestAdResponse2.setOMVendorKey(jSONObject.getString("omvendorkey"));
            }
            if (jSONObject.has("omverificationparameters")) {
                mNGRequestAdResponse2.setOMVerificationParams(jSONObject.getString("omverificationparameters"));
            }
            mNGRequestAdResponse2.setVastUrls(jSONObject.optJSONArray("vastUrls"));
            // Bidding data is attached only when bid_w is an object. The adapter is copied even if
            // the nested data object is missing, and in that case the token and payload stay
            // unset.
            JSONObject jSONObject5 = jSONObject.optJSONObject("bid_w");
            if (jSONObject5 != null) {
                BluestackBiddingResponse bluestackBiddingResponse = new BluestackBiddingResponse();
                bluestackBiddingResponse.setAdapter(jSONObject5.optString("adapter"));
                JSONObject jSONObject6 = jSONObject5.optJSONObject("data");
                if (jSONObject6 != null) {
                    bluestackBiddingResponse.setBidToken(jSONObject6.optString("bidToken"));
                    bluestackBiddingResponse.setBidPayload(jSONObject6.optString("bid_payload"));
                }
                mNGRequestAdResponse2.setBluestackBiddingResponse(bluestackBiddingResponse);
            }
            // Viewability settings are attached only when present, whereas viewabilityurl below is
            // always written, as an empty string if it is missing.
            JSONObject jSONObject7 = jSONObject.optJSONObject("viewabilitySettings");
            if (jSONObject7 != null) {
                MAdvertiseViewabilitySettings mAdvertiseViewabilitySettings = new MAdvertiseViewabilitySettings();
                mAdvertiseViewabilitySettings.setSize(jSONObject7.optString("size"));
                mAdvertiseViewabilitySettings.setPercent(jSONObject7.optString("percent"));
                mAdvertiseViewabilitySettings.setPeriod(jSONObject7.optString("period"));
                mAdvertiseViewabilitySettings.setAlpha(jSONObject7.optString("alpha"));
                mNGRequestAdResponse2.setViewabilitySettings(mAdvertiseViewabilitySettings);
            }
            mNGRequestAdResponse2.setViewabilityUrl(jSONObject.optString("viewabilityurl"));
            // The guard keeps a missing key from overwriting the response's own maximum time with
            // 0.
            if (jSONObject.has("maxViewabilityTime")) {
                mNGRequestAdResponse2.setMaxViewabilityTime(jSONObject.optInt("maxViewabilityTime"));
            }
            return mNGRequestAdResponse2;
        } catch (JSONException e) {
            throw new RequestTimeoutException("Internal error", e);
        }
    }
}
