/*
 * Holds one placement's capping settings and its servers map; CappingManager reads cap limit,
 * shift limit, period length and period delay from it.
 */
package com.soltebex.util;

import java.util.HashMap;

public class PlacementConfig {
  private HashMap<String, MNGServer> servers;

  /**
   * The -1 defaults never survive, since the only constructor assigns every field.
   */
  private int capLimit = -1;
  private int periodLength;
  private int periodDelay;
  private int shiftLimit = -1;
  private int periodCount = -1;
  private String placementId = "";

  /**
   * Parameter names differ from the fields: cp goes to capLimit, offset to shiftLimit, period to
   * periodLength and per_delay to periodDelay.
   */
  public PlacementConfig(int cp,
                         int offset,
                         int period,
                         int per_delay,
                         int periodCount,
                         String placementId,
                         HashMap<String, MNGServer> servers) {
    this.capLimit = cp;
    this.shiftLimit = offset;
    this.periodLength = period;
    this.periodDelay = per_delay;
    this.periodCount = periodCount;
    this.servers = servers;
    this.placementId = placementId;
  }

  public int getCapLimit()  { return capLimit; }

  public int getShiftLimit() {return shiftLimit; }

  public int getPeriodCount() {return periodCount; }

  public HashMap<String, MNGServer> getServers() {
    return servers;
  }

  public String getPlacementId() {
    return placementId;
  }

  public int getPeriodLength() {
    return periodLength;
  }

  public int getPeriodDelay() {
    return periodDelay;
  }
}
