// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): core configuration.
package com.smartadserver.android.coresdk.util;

public class SCSConfiguration {
    public static class ConfigurationException extends RuntimeException {
        public ConfigurationException(String message) {
            super(message);
        }
    }
}
