/*
 * Holds global mutable ad settings and builds service URLs by appending the path to a fixed base.
 * For example, eventUrl("click") gives the base followed by "event/click".
 */
package com.soltebex.config;

public class AdConfig {

   private static final String BASE_URL = "https://dispatcher.bidhub.example/v3.6.1/";

   public static boolean testMode = false;
   public static int timeoutSeconds = 60;

   public static class UrlBuilder {
      public static String dispatcherUrl(String path) {
         return BASE_URL + path;
      }

      public static String eventUrl(String path) {
         return BASE_URL + "event/" + path;
      }

      public static String adRequestAdnUrl(String path) {
         return  BASE_URL + "adrequest-adn/" + path;
      }
   }
}
