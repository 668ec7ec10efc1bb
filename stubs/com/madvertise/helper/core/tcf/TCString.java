// Stand-in for the madvertise CMP helper's TCString: decodes the core segment of an IAB TCF v2 consent string
// (purposes consent bits and vendor consents, bit field or ranges).
package com.madvertise.helper.core.tcf;

import android.util.Base64;

import com.madvertise.helper.core.tcf.helper.DecoderOption;

import java.util.Set;
import java.util.TreeSet;

public class TCString {
    private final Set<Integer> purposesConsent = new TreeSet<>();
    private final Set<Integer> vendorConsent = new TreeSet<>();

    public static TCString decode(String consentString, DecoderOption... options) {
        String core = consentString.split("\\.")[0];
        byte[] bytes = Base64.decode(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        TCString tc = new TCString();
        Bits bits = new Bits(bytes);
        if (bits.read(0, 6) != 2) {
            throw new IllegalArgumentException("Not a TCF v2 string");
        }
        for (int i = 0; i < 24; i++) {
            if (bits.read(152 + i, 1) == 1) tc.purposesConsent.add(i + 1);
        }
        int maxVendorId = bits.read(213, 16);
        if (bits.read(229, 1) == 0) {
            for (int i = 0; i < maxVendorId; i++) {
                if (bits.read(230 + i, 1) == 1) tc.vendorConsent.add(i + 1);
            }
        } else {
            int entries = bits.read(230, 12);
            int pos = 242;
            for (int e = 0; e < entries; e++) {
                boolean range = bits.read(pos, 1) == 1;
                int start = bits.read(pos + 1, 16);
                int end = range ? bits.read(pos + 17, 16) : start;
                pos += range ? 33 : 17;
                for (int v = start; v <= end; v++) tc.vendorConsent.add(v);
            }
        }
        return tc;
    }

    public Set<Integer> getPurposesConsent() {
        return purposesConsent;
    }

    public Set<Integer> getVendorConsent() {
        return vendorConsent;
    }

    private static final class Bits {
        private final byte[] bytes;

        Bits(byte[] bytes) {
            this.bytes = bytes;
        }

        int read(int offset, int length) {
            int value = 0;
            for (int i = offset; i < offset + length; i++) {
                if (i / 8 >= bytes.length) throw new IllegalArgumentException("TC string too short");
                value = (value << 1) | ((bytes[i / 8] >> (7 - i % 8)) & 1);
            }
            return value;
        }
    }
}
