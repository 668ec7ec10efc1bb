// Stand-in for the OM SDK integration partner (name and version of the integrating SDK).
package com.iab.omid.library.madvertise.adsession;

public final class Partner {

    final String name;
    final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }
}
