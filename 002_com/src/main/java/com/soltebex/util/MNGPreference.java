/*
 * Holds targeting settings for an ad request (age, language, gender, keyword, content URL, ad
 * choice position, location) and turns them into a JSONObject through getJson. A location is
 * stored only when setLocation's consent flag allows it; flags 2 and 3 decide by reading consent
 * values from MNGUtilsCmp. getJson also nests a consent object that getJsonConsent builds from the
 * same MNGUtilsCmp values, so each call reads them afresh for the given Context.
 */
package com.soltebex.util;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGPreference {

    /**
     * Position codes 1 to 4; setAdChoicePosition stores any int without checking it against these.
     */
    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int TOP_RIGHT = 4;

    /**
     * Stays null until setLocation accepts a location; a rejected location leaves the earlier
     * value in place.
     */
    private Location mLocation = null;
    /**
     * -1 means unset, and getJson then leaves out the age key.
     */
    private int mAge = -1;
    private int mAdChoicePosition;
    private String mLanguage;
    private MNGGender mGender = MNGGender.MNGGenderUnknown;
    private String mKeyword = null;
    /**
     * Last flag passed to setLocation, kept even when the location itself was not accepted.
     */
    private int mConsentFlag = 0;
    private String mContentUrl;

    /**
     * Accepts the location only when both values exist, the special feature opt-ins equal exactly
     * "11" and the purpose consents start with "1"; otherwise mLocation is untouched.
     */
    private void checkConsentIAB(final Context ctx, final Location location) {
        if (MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx) != null && MNGUtilsCmp.getIABTCFPurposeConsents(ctx) != null) {
            if (MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx).equals("11") && MNGUtilsCmp.getIABTCFPurposeConsents(ctx).startsWith("1")) {
                mLocation = location;
            }
        }
    }

    /**
     * Same test as checkConsentIAB, plus both publisher restriction values must be present and
     * each must contain a "1" anywhere, e.g. "0010" passes and "000" does not.
     */
    private void checkConsentMadvertise(final Context ctx, final Location location) {
        if (MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx) != null && MNGUtilsCmp.getIABTCFPurposeConsents(ctx) != null && MNGUtilsCmp.getPublisherRestrictions1(ctx) != null && MNGUtilsCmp.getPublisherRestrictions2(ctx) != null){
            if (MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx).equals("11") && MNGUtilsCmp.getIABTCFPurposeConsents(ctx).startsWith("1") &&
                    MNGUtilsCmp.getPublisherRestrictions1(ctx).contains("1") && MNGUtilsCmp.getPublisherRestrictions2(ctx).contains("1")) {
                mLocation = location;
            }
        }
    }

    /**
     * String values go in only when non-null, so missing ones have no key, while the six values
     * after them are put on every call.
     */
    private JSONObject getJsonConsent(final Context ctx) {
        final JSONObject json = new JSONObject();
        try {
            if (MNGUtilsCmp.getConsentStringTCF(ctx) != null)
                json.put("IABTCF_TCString", MNGUtilsCmp.getConsentStringTCF(ctx));
            if (MNGUtilsCmp.getIABTCFVendorConsents(ctx) != null)
                json.put("IABTCF_VendorConsents", MNGUtilsCmp.getIABTCFVendorConsents(ctx));
            if (MNGUtilsCmp.getIABTCFVendorLegitimateInterests(ctx) != null)
                json.put("IABTCF_VendorLegitimateInterests", MNGUtilsCmp.getIABTCFVendorLegitimateInterests(ctx));
            if(MNGUtilsCmp.getIABTCFPurposeConsents(ctx) != null)
                json.put("IABTCF_PurposeConsents", MNGUtilsCmp.getIABTCFPurposeConsents(ctx));
            if(MNGUtilsCmp.getIABTCFPurposeLegitimateInterests(ctx) != null)
                json.put("IABTCF_PurposeLegitimateInterests", MNGUtilsCmp.getIABTCFPurposeLegitimateInterests(ctx));
            if(MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx) != null)
                json.put("IABTCF_SpecialFeaturesOptIns", MNGUtilsCmp.getIABTCFSpecialFeaturesOptIns(ctx));
            if(MNGUtilsCmp.getIABTCFPublisherConsent(ctx) != null)
                json.put("IABTCF_PublisherConsent", MNGUtilsCmp.getIABTCFPublisherConsent(ctx));
            if(MNGUtilsCmp.getIABTCFPublisherLegitimateInterests(ctx) != null)
                json.put("IABTCF_PublisherLegitimateInterests", MNGUtilsCmp.getIABTCFPublisherLegitimateInterests(ctx));
            if(MNGUtilsCmp.getIABTCFPublisherCustomPurposesConsents(ctx) != null)
                json.put("IABTCF_PublisherCustomPurposesConsents", MNGUtilsCmp.getIABTCFPublisherCustomPurposesConsents(ctx));
            if(MNGUtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(ctx) != null)
                json.put("IABTCF_PublisherCustomPurposesLegitimateInterests", MNGUtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(ctx));
            if(MNGUtilsCmp.getIABTCFPublisherCC(ctx) != null)
                json.put("IABTCF_PublisherCC", MNGUtilsCmp.getIABTCFPublisherCC(ctx));
            if(MNGUtilsCmp.getPublisherRestrictions1(ctx) != null)
                json.put("IABTCF_PublisherRestrictions1", MNGUtilsCmp.getPublisherRestrictions1(ctx));
            if(MNGUtilsCmp.getPublisherRestrictions2(ctx) != null)
                json.put("IABTCF_PublisherRestrictions2", MNGUtilsCmp.getPublisherRestrictions2(ctx));

            json.put("IABTCF_gdprApplies", MNGUtilsCmp.getIABTCFgdprApplies(ctx));
            json.put("IABTCF_CmpSdkID", MNGUtilsCmp.getIABTCFCmpSdkID(ctx));
            json.put("IABTCF_CmpSdkVersion", MNGUtilsCmp.getIABTCFCmpSdkVersion(ctx));
            json.put("IABTCF_PolicyVersion", MNGUtilsCmp.getIABTCFPolicyVersion(ctx));
            json.put("IABTCF_PurposeOneTreatment", MNGUtilsCmp.getIABTCFPurposeOneTreatment(ctx));
            json.put("IABTCF_UseNonStandardStacks", MNGUtilsCmp.getIABTCFUseNonStandardStacks(ctx));

        }catch (JSONException ignored){

        }
        // A JSONException stops the filling part way, and the returned object holds whatever keys
        // were added before it.
        return  json;
    }

    @Deprecated
    public int getAge() {
        return mAge;
    }

    @Deprecated
    public void setAge(int age) {
        this.mAge = age;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getConsentFlag(){
        return mConsentFlag;
    }

    /**
     * Flag 1 stores the location directly, 2 and 3 gate it on stored consent values, and any other
     * flag stores nothing; exceptions from the checks are swallowed, keeping the previous
     * location.
     */
    public void setLocation(final Location location, int consentFlag, final Context context) {
        mConsentFlag = consentFlag;
        try {
            switch (consentFlag){
                case 1:
                    mLocation = location;
                    break;
                case 2:
                    checkConsentIAB(context, location);
                    break;
                case 3:
                    checkConsentMadvertise(context, location);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

        }
    }

    public String getLanguage() {
        return mLanguage;
    }

    @Deprecated
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    @Deprecated
    public MNGGender getGender() {
        return mGender;
    }

    @Deprecated
    public void setGender(MNGGender gender) {
        this.mGender = gender;
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * Removes every space character, e.g. "red shoes" becomes "redshoes"; only the space is
     * matched, not tabs, and a null argument keeps the old keyword.
     */
    public void setKeyword(String keyword) {
        if (keyword != null) {
            this.mKeyword = keyword.replaceAll(" ", "");
        }
    }

    public void setContentUrl(final String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    public String getContentUrl() {
        return mContentUrl;
    }


    public void setAdChoicePosition(int mAdChoicePosition) {
        this.mAdChoicePosition = mAdChoicePosition;
    }

    public int getAdChoicePosition(){
        return mAdChoicePosition;
    }

    /**
     * Builds the request object from the current fields; age is sent as a string, e.g. 30 becomes
     * "30".
     */
    public JSONObject getJson(Context ctx) {
        JSONObject json = new JSONObject();

        try {
            if (this.mAge != -1) {
                json.put("age", mAge + "");
            }
            // With org.json, putting a null value removes the key, so an unset language or keyword
            // is simply absent.
            json.put("language", this.mLanguage);
            json.put("keyword", this.mKeyword);

            // Female maps to F, male to M, and every other gender value, including unknown, maps
            // to U.
            switch (this.mGender) {
                case MNGGenderFemale:
                    json.put("gender", "F");
                    break;
                case MNGGenderMale:
                    json.put("gender", "M");
                    break;
                default:
                    json.put("gender", "U");
                    break;
            }
            // The location key is always present as an object: it is empty without a stored
            // location, otherwise it holds lat and lon in degrees.
            JSONObject jsonLocation = new JSONObject();
            if (this.mLocation != null) {
                jsonLocation.put("lat", this.mLocation.getLatitude());
                jsonLocation.put("lon", this.mLocation.getLongitude());
            }
            json.put("location", jsonLocation);
            // Consent values are reread from MNGUtilsCmp on each call rather than cached here.
            json.put("consent", getJsonConsent(ctx));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
