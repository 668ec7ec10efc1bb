/*
 * Decides whether an ad request for a placement key is capped. For each key it keeps a pair of
 * Capping objects: first holds the configured limits and second the running counters. A pair comes
 * from the in-memory map, else from CappingStorage JSON, else fresh from the config. checkCapping
 * runs a shift-and-cap check, then a period check, and appends Y/N markers to the counters'
 * histories. It saves the counters after every call, and isAllowed returns the opposite of its
 * result.
 */
package com.soltebex.util;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CappingManager {
  private static final String LOG_TAG = "MNGCappingManagerTAG";

  private static CappingManager instance;

  /**
   * Keyed by placement; entries are replaced on each check but never removed.
   */
  private Map<String, Pair<Capping, Capping>> cappingCache = new HashMap<>();
  private CappingStorage storage;

  private CappingManager(CappingStorage storage) {
      this.storage = storage;
  }

  public static CappingManager getInstance(CappingStorage storage) {
      if (instance == null) instance = new CappingManager(storage);
      return instance;
  }

  /**
   * While current.cappingPeriod counts down, requests pass; reaching zero starts a delay during
   * which requests are refused. Once the delay has passed, the counter restarts at max minus one.
   * Example with max period 3 and current at 3: the first three calls pass (3→2→1→0, the third
   * starts the clock). Calls are then refused until the delay has passed. The next call passes and
   * sets the counter to 2, giving three passes per cycle. A max period of 0 turns this rule off.
   */
  private boolean checkPeriod(Capping max, Capping current) {
      if (max.cappingPeriod == 0) {
          return true;
      }
      if (current.cappingPeriod != 0) {
          current.cappingPeriod -= 1;
          AdsLogger.debug(LOG_TAG, "capAndPeriod: remaining capping period: " + current.cappingPeriod);
          if (current.cappingPeriod == 0) {
              current.cappingPeriodStartDate = System.currentTimeMillis();
              AdsLogger.debug(LOG_TAG, "started capping period delay.");
          }
          return true;
      }
      // Elapsed time is in whole seconds and is compared with the delay held in current, not in
      // max.
      long cappingPeriodDelay = (System.currentTimeMillis() - current.cappingPeriodStartDate) / 1000;
      if (cappingPeriodDelay >= current.cappingPeriodDelay) {
          AdsLogger.debug(LOG_TAG, "isCapAndPeriod: time spent since capping started is: " + cappingPeriodDelay + ". Disabling capping.");
          current.cappingPeriodStartDate = 0;
          current.cappingPeriod = max.cappingPeriod - 1;
          return true;
      }

      AdsLogger.debug(LOG_TAG, "isCapAndPeriod: time spent since capping started is: " + cappingPeriodDelay + ". Capping still enabled.");
      return false;
  }

  /**
   * The first current.cappingShift requests pass while that counter runs down. Then
   * current.capping requests are refused one by one. The request after those passes and refills
   * the counter from max. Example with shift 1 and capping 2: pass, refuse, refuse, pass, refuse,
   * refuse, pass. A max capping of 0 turns this rule off.
   */
  private boolean checkShift(Capping max, Capping current) {
      if (max.capping == 0) {
          return true;
      }
      if (current.cappingShift != 0) {
          current.cappingShift -= 1;
          AdsLogger.debug(LOG_TAG, "isCapAndShift: capping is shifted. remaining shifts: " + current.cappingShift);
          return true;
      }
      if (current.capping != 0) {
          current.capping -= 1;
          AdsLogger.debug(LOG_TAG, "isCapAndShift: request is capped, remaining capped requests: " + current.capping);
          return false;
      }
      current.capping = max.capping;
      AdsLogger.debug(LOG_TAG, "isCapAndShift: request is not capped, max capping: " + max.capping);
      return true;
  }

  private Pair<Capping, Capping> getOrCreatePair(String key, int capping, int cappingShift, int period, int per_delay) {
      Pair<Capping, Capping> cap = cappingCache.get(key);
      // A cached pair wins over storage and config, so a changed config does not reach a pair
      // already cached in this process.
      return cap == null ? loadOrCreate(key, capping, cappingShift, period, per_delay) : cap;
  }

  @NonNull
  private Pair<Capping, Capping> loadOrCreate(String key, int capping, int cappingShift, int period, int per_delay) {
      Pair<Capping, Capping> pair = loadSavedPair(key, capping, cappingShift, period, per_delay);

      if (pair != null) {
          AdsLogger.debug(LOG_TAG, "Got capping from cache: " + pair.second.toJson());
      } else {
          AdsLogger.debug(LOG_TAG, "No capping in cache, creating capping.");
          pair = createPair(capping, cappingShift, period, per_delay);
      }
      cappingCache.put(key, pair);

      return pair;
  }

  @NonNull
  private Pair<Capping, Capping> createPair(int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
      Capping max = new Capping(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
      Capping current = new Capping(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
      return new Pair<>(max, current);
  }

  /**
   * Limits come from the caller's config and only the running counters are restored from storage.
   * A parse error is logged and treated as no saved state.
   */
  private Pair<Capping, Capping> loadSavedPair(String key, int capping, int cappingShift, int period, int per_delay) {
      String cappingJson = storage.load(key);
      if (cappingJson == null) {
          return null;
      }

      try {
          Capping max = new Capping(capping, cappingShift, period, per_delay);
          Capping current = new Capping(cappingJson);
          return new Pair<>(max, current);
      } catch (JSONException e) {
          AdsLogger.debug(LOG_TAG, "An error occurred while parsing saved capping: " + e.getMessage());
          return null;
      }
  }

  /**
   * Returns the counters without running any check or saving anything.
   */
  public Capping getCapping(String key, PlacementConfig cappingConfig) {
      Pair<Capping, Capping> cap = cappingCache.get(key);

      return cap != null ?
          cap.second
          : loadOrCreate(key,
          cappingConfig.getCapLimit(),
          cappingConfig.getShiftLimit(),
          cappingConfig.getPeriodLength(),
          cappingConfig.getPeriodDelay())
          .second;
  }

  public boolean isAllowed(String key, PlacementConfig cappingConfig) {
      return !checkCapping(
          key,
          cappingConfig.getCapLimit(),
          cappingConfig.getShiftLimit(),
          cappingConfig.getPeriodLength(),
          cappingConfig.getPeriodDelay());
  }

  /**
   * Both checks always run, shift first, so a request refused by the shift rule still moves the
   * period countdown on.
   */
  boolean checkCapping(
          String key,
          int capping,
          int cappingShift,
          int cp,
          int per_delay) {
      AdsLogger.debug(LOG_TAG, "checking capping on placement: " + key);
      Pair<Capping, Capping> pair = getOrCreatePair(key, capping, cappingShift, cp, per_delay);
      Capping max = pair.first;
      Capping current = pair.second;

      boolean isCapAndShiftOk = checkShift(max, current);
      current.cappingShiftHistory = current.cappingShiftHistory + (isCapAndShiftOk ? "_Y_" : "_N_") ;

      boolean isCapAndPeriodOk = checkPeriod(max, current);
      current.cappingPeriodHistory = current.cappingPeriodHistory + (isCapAndPeriodOk ? "_Y_" : "_N_");

      boolean isCapped = !isCapAndShiftOk || !isCapAndPeriodOk;
      current.cappingHistory = current.cappingHistory  + (isCapped ? "_N_" : "_Y_");

      cappingCache.put(key, new Pair<>(max, current));
      // Saved on every call, so the counters carry over through the storage to a new process.
      storage.save(key, current.toJson());
      current.logHistory(key);

      return isCapped;
  }
}
