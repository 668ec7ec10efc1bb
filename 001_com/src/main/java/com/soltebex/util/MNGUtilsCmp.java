package com.soltebex.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;
import com.madvertise.helper.core.tcf.helper.DecoderOption;

/**
 * Class containing helper methods related to CMP Data
 */
public class MNGUtilsCmp {

    /**
     * Get IAB Consent String TCF from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return TCF String
     */
    public static String getConsentStringTCF(final Context context) {
        // Reads a TCF key from the default shared preferences. Returns null when the key is absent
        // or the read throws, for example when the value is stored with another type.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Get decodedTCF String from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return if Decode TCF is true means Don't track by default
     */
    public static boolean getDecodeConsentStringTCFTrack(final Context context) {
        // A result of true means do not track. That happens when limit ad tracking is on, when the
        // context is null, when the consent string is missing or decodes to null, when vendor or
        // purpose consents are null or empty, or when any exception is thrown.
        try {
            String IFA = com.soltebex.sdk.perf.util.MNGUtils.isLimitAdTrackingEnabled() ? "1" : "0";
            if (IFA.equals("1")) {
                return true;

            } else {
                //region TCF2 Validation
                if (context != null) {

                    // This preference is read twice, once for the null check and once for
                    // decoding.
                    if (getConsentStringTCF(context) == null) return true;
                    TCString decodedTCF = TCFManager.sharedInstance.decodedTCF(getConsentStringTCF(context));

                    if (decodedTCF == null) return true;

                    if (decodedTCF.getVendorConsent() == null) return true;
                    if (decodedTCF.getPurposesConsent() == null) return true;

                    // Tracking is allowed only when both consent sets are non-empty. Which vendors
                    // or purposes they contain is not checked.
                    return decodedTCF.getVendorConsent().isEmpty() ||
                            decodedTCF.getPurposesConsent().isEmpty();


                } else {
                    return true;
                }

            }
        } catch (Exception e) {
            return true;
        }

    }


    /**
     * Get decodedTCF String from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return if Decode TCF is true means Don't track by default
     */
    public static boolean getDecodeConsentStringTCFOnly(final Context context) {
        //region TCF2 Validation
        if (context != null) {
            try {
                TCString decodedTCF;

                String consentString = getConsentStringTCF(context);
                if (consentString == null) return true;
                // An empty DecoderOption array decodes with the default options.
                decodedTCF = TCString.decode(consentString, new DecoderOption[0]);

                if (decodedTCF.getVendorConsent() == null) return true;
                if (decodedTCF.getPurposesConsent() == null) return true;

                return decodedTCF.getVendorConsent().isEmpty() ||
                        decodedTCF.getPurposesConsent().isEmpty();
            } catch (Exception | NoClassDefFoundError e) {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Get IAB Vendor Consents from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Consents Vendor String
     */

    public static String getIABTCFVendorConsents(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Vendor Legitimate Interests String from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Vendor Legitimate String
     */
    public static String getIABTCFVendorLegitimateInterests(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Purpose Consents from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Purpose Consents String
     */
    public static String getIABTCFPurposeConsents(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Purpose Legitimate Interests from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Purpose Legitimate String
     */
    public static String getIABTCFPurposeLegitimateInterests(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Special Features Opt Ins from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Special Features Opt Ins String
     */
    public static String getIABTCFSpecialFeaturesOptIns(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_SpecialFeaturesOptIns", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Publisher Consent from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Publisher Consent String
     */
    public static String getIABTCFPublisherConsent(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherConsent", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Publisher Legitimate Interests from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Publisher Legitimate Interests String
     */
    public static String getIABTCFPublisherLegitimateInterests(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Publisher Custom Purposes Consents from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Publisher Custom Purposes Consents String
     */
    public static String getIABTCFPublisherCustomPurposesConsents(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCustomPurposesConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Publisher Custom Purposes Legitimate Interests from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Publisher Custom Purposes Legitimate Interests String
     */
    public static String getIABTCFPublisherCustomPurposesLegitimateInterests(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCustomPurposesLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB CMP SDK ID from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return CMP SDK ID Integer
     */
    public static int getIABTCFCmpSdkID(final Context context) {
        // Unlike the string getters, this has no try block. getInt throws ClassCastException if
        // the key holds another type. The same applies to the other getInt readers below.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_CmpSdkID", 0);
    }


    /**
     * Get IAB CMP SDK Version from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return CMP SDK Version Integer
     */

    public static long getIABTCFCmpSdkVersion(final Context context) {
        // The version may be stored as a long or an int. getLong throws ClassCastException on an
        // int entry, so the value is read again as an int.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("IABTCF_CmpSdkVersion", 0L);
        } catch (ClassCastException classCastException) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_CmpSdkVersion", 0);
        }
    }


    /**
     * Get IAB Policy Version from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Policy Version Integer
     */
    public static int getIABTCFPolicyVersion(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_PolicyVersion", 0);
    }


    /**
     * Get IAB gdprApplies from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return gdprApplies Integer
     */
    public static int getIABTCFgdprApplies(final Context context) {
        // A missing key returns 1 here, while isGDPRApplies treats a missing key as GDPR not
        // applying.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 1);
    }


    /**
     * Get IAB Publisher (ISO 3166-1) from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Publisher String
     */
    public static String getIABTCFPublisherCC(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCC", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get IAB Purpose One Treatment from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Purpose One Treatment Integer
     */
    public static int getIABTCFPurposeOneTreatment(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_PurposeOneTreatment", 0);
    }

    /**
     * Get IAB Use Non-Standard Stacks from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Use Non-Standard Stacks Integer
     */
    public static int getIABTCFUseNonStandardStacks(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_UseNonStandardStacks", 0);
    }

    /**
     * Get IAB Legal Restrictions Consents from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Legal Restrictions 1 String
     */
    public static String getPublisherRestrictions1(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherRestrictions1", null);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Get IAB Legal Restrictions Consents from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return Legal Restrictions 2 String
     */
    public static String getPublisherRestrictions2(final Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherRestrictions2", null);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Get IAB Cons from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return IAB_Cons String
     */

    public static String getConsentString(final Context context) {
        try {
            // Reads the same key as getConsentStringTCF. The null check and the second read both
            // return the stored value or null.
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) == null) {
                return null;
            }
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Get IAB GDPR status from Shared Preferences in String format
     *
     * @param context to use SharedPreferences associated to this context
     * @return '0' if GDPR is not applied or '1' if GDPR is applied
     */
    public static String getIABConsentSubjectToGDPR(final Context context) {
        // String form of isGDPRApplies: "1" or "0".
        return isGDPRApplies(context) ? "1" : "0";
    }

    /**
     * Get IAB GDPR status from Shared Preferences
     *
     * @param context to use SharedPreferences associated to this context
     * @return true if GDPR is applied or false if not
     */
    public static boolean isGDPRApplies(final Context context) {
        try {
            // Only a stored value of exactly 1 counts. A missing key or a failed read gives false.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }


}
