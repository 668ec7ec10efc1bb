package com.soltebex.util;

/**
 * Price of the app a native ad promotes.
 */
public enum MNGPriceType {
    MNGPriceTypeUnknown,
    MNGPriceTypeFree,
    MNGPriceTypePayable
}
