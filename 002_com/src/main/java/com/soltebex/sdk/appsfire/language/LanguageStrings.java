/*
 * Holds three localized labels (yes, no and download now). They are set once in the constructor
 * and read through getters.
 */
package com.soltebex.sdk.appsfire.language;

public class LanguageStrings {
    private String yesString;
    private String noString;
    private String downloadNowString;

    public LanguageStrings(String yesString, String noString, String downloadNow) {
        this.yesString = yesString;
        this.noString = noString;
        this.downloadNowString = downloadNow;
    }

    public String getYesString() {
        return this.yesString;
    }

    public String getNoString() {
        return this.noString;
    }

    public String getDownloadNowString() {
        return this.downloadNowString;
    }

    /**
     * The labels printed here differ from the Java field names, so log output will not match a
     * search for the field names.
     */
    @Override
    public String toString() {
        return "MNGAFLangue{" +
                "mYesString='" + this.yesString + '\'' +
                ", mNoString='" + this.noString + '\'' +
                ", mDownloadNow='" + this.downloadNowString + '\'' +
                '}';
    }
}
