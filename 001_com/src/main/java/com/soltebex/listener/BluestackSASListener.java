/*
 * Callback contract that reports either a loaded object with its type or an error string, each
 * passed along with an MNGStackHB.
 */
package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;

/**
 * Listener for SAS
 */
public interface BluestackSASListener {
    void loadSmart(Object object, String type, MNGStackHB mngStackHB);
    void failSmart(String error, MNGStackHB mngStackHB);
}
