/*
 * Three constants, ClOSED, CLICKED and COMPLETED, with no data or behavior attached.
 */
package com.soltebex.sdk.util;

public enum MNGAction {
	ClOSED, CLICKED, COMPLETED;
}
