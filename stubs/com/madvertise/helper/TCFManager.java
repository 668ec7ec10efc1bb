// Stand-in for the madvertise CMP helper's TCFManager (com.madvertise.helper, not served by Maven Central).
package com.madvertise.helper;

import com.madvertise.helper.core.tcf.TCString;
import com.madvertise.helper.core.tcf.helper.DecoderOption;

public class TCFManager {
    public static final TCFManager sharedInstance = new TCFManager();

    public TCString decodedTCF(String consentString) {
        return TCString.decode(consentString, new DecoderOption[0]);
    }
}
