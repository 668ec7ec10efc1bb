/*
 * Macro tokens that MNGUtils.applayMacro replaces in tracking URLs; each constant holds the
 * literal placeholder text, e.g. CLICK holds "mngperf:click", matched case-sensitively by
 * String.replace.
 */
package com.soltebex.sdk.perf.util;

public enum PerfMacro {
    CLICK("mngperf:click"),
    DEVICEID("mngperf:deviceid"),
    LAT("mngperf:userlat"),
    LAN("mngperf:userlon"),
    ADID("mngperf:adid"),
    LOCAL("mngperf:locale"),
    OS("mngperf:os"),
    OSVERSION("mngperf:osVersion"),
    PACKAGE_NAME("mngperf:bundleId"),
    PLACEMENT_ID("mngperf:placementid"),
    GENDER("mngperf:gender"),
    AGE("mngperf:age"),
    CONNEXION("mngperf:connexion"),
    CARRIER("mngperf:carrier"),
    ZIP("mngperf:zip"),
    PUBLISHER_ID("mngperf:publisherid"),
    RANDOM_ID("mngperf:randomid");

    private String macro;

    PerfMacro(String macro){
        this.macro = macro;
    }


    public String getMacro() {
        return macro;
    }
}
