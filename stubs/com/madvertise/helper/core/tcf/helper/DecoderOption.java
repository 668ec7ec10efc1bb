// Stand-in for the madvertise CMP helper's TC string decoder options (none is used by the SDK).
package com.madvertise.helper.core.tcf.helper;

public enum DecoderOption {
}
