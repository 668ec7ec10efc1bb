/*
 * Maps each macro constant to its placeholder text, all prefixed with "mngperf:", which getName
 * returns.
 */
package com.soltebex.sdk.util;

public enum MNGMacro {
	/**
	 * Code that matches placeholder text must use these exact strings, including the camel case in
	 * osVersion and bundleId.
	 */
	CLICK("mngperf:click"), DEVICEID("mngperf:deviceid"), LAT(
			"mngperf:userlat"), LAN("mngperf:userlon"), ADID("mngperf:adid"), LOCAL(
			"mngperf:locale"), OS("mngperf:os"), OSVERSION("mngperf:osVersion"), PACKAGE_NAME(
			"mngperf:bundleId"), PLACEMENT_ID("mngperf:placementid"), GENDER(
			"mngperf:gender"), AGE("mngperf:age"), CONNEXION("mngperf:connexion"), CARRIER(
			"mngperf:carrier"), ZIP("mngperf:zip");

	private String mName;

	private MNGMacro(String type) {
		this.mName = type;

	}

	public String getName() {
		return mName;
	}

}
