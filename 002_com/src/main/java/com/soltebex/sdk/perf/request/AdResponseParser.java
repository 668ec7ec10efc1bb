package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.bidding.BluestackBiddingResponse;
import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;
import com.soltebex.sdk.perf.util.ActionType;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ViewPosition;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseParser extends BaseAdRequest<MNGRequestAdResponse> {
    @Override
    public MNGRequestAdResponse fromCache() throws AdRequestException {
        return parseResponse(null, null);
    }

    @Override
    public MNGRequestAdResponse parseResponse(String str, MNGRequestBuilder mNGRequestBuilder) throws AdRequestException {
        if (str == null) {
            throw new AdRequestException("No fill");
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("error")) {
                throw new AdRequestException("No fill");
            }
            MNGRequestAdResponse mNGRequestAdResponse2 = new MNGRequestAdResponse(mNGRequestBuilder);
            mNGRequestAdResponse2.setTitle(jSONObject.optString("title", null));
            mNGRequestAdResponse2.setDescription(jSONObject.optString("description", null));
            mNGRequestAdResponse2.setCategory(jSONObject.optString("category", null));
            mNGRequestAdResponse2.setPrice(jSONObject.optString("price", null));
            mNGRequestAdResponse2.setCallToAction(jSONObject.optString("cta", null));
            mNGRequestAdResponse2.setIconUrl(jSONObject.optString("iconurl", null));
            mNGRequestAdResponse2.setScreenshotUrls(jSONObject.optJSONArray("screenshotUrls"));
            mNGRequestAdResponse2.setVideoUrls(jSONObject.optJSONArray("videoUrls"));
            mNGRequestAdResponse2.setUserRatingCount(jSONObject.optInt("userRatingCount", 0));
            mNGRequestAdResponse2.setAverageUserRating(jSONObject.optDouble("averageUserRating", 0.0d));
            mNGRequestAdResponse2.setAutoplay(jSONObject.optInt("autoplay"));
            MNGVideoSettings mNGVideoSettings = new MNGVideoSettings();
            if (jSONObject.has("videosettings")) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("videosettings");
                mNGVideoSettings.setAudio(jSONObject2.optString("audio"));
                mNGVideoSettings.setAutoplay(Integer.valueOf(jSONObject2.optInt("autoplay")));
                mNGVideoSettings.setRadius(jSONObject2.optString("radius"));
                mNGVideoSettings.setOpacity(jSONObject2.optString("opacity"));
                mNGVideoSettings.setBlur(Integer.valueOf(jSONObject2.optInt("blur")));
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
            if (AdFormat.IMAGE.getValue().equals(jSONObject.optString("format", "image"))) {
                mNGRequestAdResponse2.setFormat(AdFormat.IMAGE);
            } else if (AdFormat.VAST.getValue().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setVastFormat(true);
            } else if (AdFormat.HTML.getValue().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setFormat(AdFormat.HTML);
            } else if (AdFormat.VIDEO.getValue().equals(jSONObject.optString("format"))) {
                mNGRequestAdResponse2.setFormat(AdFormat.VIDEO);
            }
            ActionType actionType = ActionType.EXTERNAL;
            if (actionType.getValue().equals(jSONObject.optString("clicktype"))) {
                mNGRequestAdResponse2.setActionType(actionType);
            } else {
                mNGRequestAdResponse2.setActionType(ActionType.INAPP);
            }
            if (AdType.BANNER.getValue().equals(jSONObject.optString("type"))) {
                mNGRequestAdResponse2.setAdType(AdType.BANNER);
            } else if (AdType.INTERSTITIAL.getValue().equals(jSONObject.optString("type"))) {
                mNGRequestAdResponse2.setAdType(AdType.INTERSTITIAL);
            } else {
                mNGRequestAdResponse2.setAdType(AdType.NATIVE);
            }
            mNGRequestAdResponse2.setTemplate(jSONObject.optString("template"));
            mNGRequestAdResponse2.setAdId(jSONObject.optInt("adid"));
            mNGRequestAdResponse2.setPublisherId(jSONObject.optString("publisherid"));
            mNGRequestAdResponse2.setClickUrl(jSONObject.optString("clickurl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setContentUrl(jSONObject.optString("contentUrl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setContent(jSONObject.optString("content"), mNGRequestBuilder);
            mNGRequestAdResponse2.setImpressionUrls(jSONObject.optJSONArray("impurl"), mNGRequestBuilder);
            mNGRequestAdResponse2.setImpressionScripts(jSONObject.optJSONArray("impscript"));
            mNGRequestAdResponse2.setClickTrackers(jSONObject.optJSONArray("clicktrackers"));
            mNGRequestAdResponse2.setBackground(jSONObject.optString("background"));
            mNGRequestAdResponse2.setMraid(jSONObject.optBoolean("mraid"));
            mNGRequestAdResponse2.setAutoClose(jSONObject.optInt("autoclose"));
            mNGRequestAdResponse2.setClosePosition(ViewPosition.fromString(jSONObject.optString("closePosition")));
            mNGRequestAdResponse2.setCloseAppearanceDelay(jSONObject.optInt("closeAppearanceDelay"));
            mNGRequestAdResponse2.setDuration(jSONObject.optInt("duration"));
            mNGRequestAdResponse2.setRefresh(jSONObject.optInt("refresh"));
            mNGRequestAdResponse2.setAdChoiceImageUrl(jSONObject.optString("adchoiceimg", null));
            mNGRequestAdResponse2.setAdChoiceUrl(jSONObject.optString("adchoiceurl", null));
            mNGRequestAdResponse2.setAdChoicePosition(ViewPosition.fromString(jSONObject.optString("adchoiceposition")));
            mNGRequestAdResponse2.setAdSpaceHeight(jSONObject.optInt("adspaceHeight"));
            mNGRequestAdResponse2.setAdSpaceWidth(jSONObject.optInt("adspaceWidth"));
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
                mNGRequestAdResponse2.setOmVerificationScript(jSONObject.getString("omverificationscript"));
            }
            if (jSONObject.has("omvendorkey")) {
                mNGRequestAdResponse2.setOmVendorKey(jSONObject.getString("omvendorkey"));
            }
            if (jSONObject.has("omverificationparameters")) {
                mNGRequestAdResponse2.setOmVerificationParameters(jSONObject.getString("omverificationparameters"));
            }
            mNGRequestAdResponse2.setVastUrls(jSONObject.optJSONArray("vastUrls"));
            JSONObject jSONObject5 = jSONObject.optJSONObject("bid_w");
            if (jSONObject5 != null) {
                BluestackBiddingResponse bluestackBiddingResponse = new BluestackBiddingResponse();
                bluestackBiddingResponse.setAdapter(jSONObject5.optString("adapter"));
                JSONObject jSONObject6 = jSONObject5.optJSONObject("data");
                if (jSONObject6 != null) {
                    bluestackBiddingResponse.setBidToken(jSONObject6.optString("bidToken"));
                    bluestackBiddingResponse.setBidPayload(jSONObject6.optString("bid_payload"));
                }
                mNGRequestAdResponse2.setBiddingResponse(bluestackBiddingResponse);
            }
            JSONObject jSONObject7 = jSONObject.optJSONObject("viewabilitySettings");
            if (jSONObject7 != null) {
                MAdvertiseViewabilitySettings mAdvertiseViewabilitySettings = new MAdvertiseViewabilitySettings();
                mAdvertiseViewabilitySettings.parseSize(jSONObject7.optString("size"));
                mAdvertiseViewabilitySettings.parsePercent(jSONObject7.optString("percent"));
                mAdvertiseViewabilitySettings.parsePeriod(jSONObject7.optString("period"));
                mAdvertiseViewabilitySettings.parseAlpha(jSONObject7.optString("alpha"));
                mNGRequestAdResponse2.setViewabilitySettings(mAdvertiseViewabilitySettings);
            }
            mNGRequestAdResponse2.setViewabilityUrl(jSONObject.optString("viewabilityurl"));
            if (jSONObject.has("maxViewabilityTime")) {
                mNGRequestAdResponse2.setMaxViewabilityTime(jSONObject.optInt("maxViewabilityTime"));
            }
            return mNGRequestAdResponse2;
        } catch (JSONException e) {
            throw new AdRequestException("Internal error", e);
        }
    }
}
