/*
 * Helpers for ad request preferences. They copy an MNGPreference into a new instance, make a copy
 * with one more keyword, and count the bidders taking part. appendKeyword builds on
 * copyPreference, so the caller's preference is only read and changes go to the new copy.
 */
package com.soltebex.smartbidding;

import android.content.Context;

import com.soltebex.util.MNGPreference;

public class PreferenceUtils {

   /**
    * A null preference gives a fresh default instance rather than null. The location is copied
    * together with its consent flag, and that setter also needs the context.
    */
   public static MNGPreference copyPreference(final MNGPreference preference, final Context context) {
      final MNGPreference mngPreference = new MNGPreference();
      if (preference != null) {
         mngPreference.setKeyword(preference.getKeyword());
         mngPreference.setAdChoicePosition(preference.getAdChoicePosition());
         mngPreference.setAge(preference.getAge());
         mngPreference.setContentUrl(preference.getContentUrl());
         mngPreference.setLanguage(preference.getLanguage());
         mngPreference.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
         mngPreference.setGender(preference.getGender());
      }
      return mngPreference;
   }

   public static MNGPreference appendKeyword(final MNGPreference preference, final Context context,
                                             final String keyword) {
      // Joins with ";" only when needed. "a" plus "b" gives "a;b", and "a;" plus "b" also gives
      // "a;b". No existing keyword plus "b" gives "b", and an empty keyword returns the plain
      // copy. keyword must be non-null because isEmpty is called on it.
      final MNGPreference newPref = copyPreference(preference, context);
      if (newPref.getKeyword() != null) {
         if (newPref.getKeyword().endsWith(";") && !keyword.isEmpty()) {
            newPref.setKeyword(newPref.getKeyword() + keyword);
         } else if (!keyword.isEmpty()) {
            newPref.setKeyword(newPref.getKeyword() + ";" + keyword);
         }
      } else if (!keyword.isEmpty()) {
         newPref.setKeyword(keyword);
      }
      return newPref;
   }

   /**
    * Counts bidders that are both supplied and enabled, so the result is 0 to 4. A non-null
    * httpSdk with httpEnabled false is not counted.
    */
   public static int countPresentArgs(final Object httpSdk, final SmartBiddingController smartBiddingController,
                                       final AmazonBidder amazonBidder, final FacebookBidder facebookBidder,
                                       final boolean httpEnabled, final boolean smartEnabled, final boolean amazonEnabled,
                                       final boolean facebookEnabled) {
      int count = 0;
      if (httpSdk != null && httpEnabled) {
         count++;
      }
      if (smartBiddingController != null && smartEnabled) {
         count++;
      }
      if (amazonBidder != null && amazonEnabled) {
         count++;
      }
      if (facebookBidder != null && facebookEnabled) {
         count++;
      }
      return count;
   }
}
