/*
 * Decides for each placement whether an ad request is capped, combining a cap-and-shift rule and a
 * cap-and-period rule from the placement config. Each placement has a Pair: first holds the
 * configured limits and second holds live counters that each check decrements. isCapped resolves
 * the pair, runs both checks, caches the result and writes both halves to CappingStorage, so
 * counting resumes from saved state. A pair is rebuilt from config when none exists or the config
 * changed, and daily-capped placements restart their counters on each new local day.
 */
package com.soltebex.util;

import androidx.core.util.Pair;

import com.zalnelia.bluestack.internal.config.Placement;
import com.zalnelia.bluestack.util.time.Clock;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCappingManager {

    private static RequestCappingManager instance;
    private CappingStorage store;

    /**
     * Maps each placement name to its (configured, live) pair; loadCappingPair fills it and
     * isCapped updates it.
     */
    private Map cappingByPlacement;
    private RequestCappingManager(CappingStorage store) {
        cappingByPlacement = new HashMap<String, Pair<CappedRequestInfo, CappedRequestInfo>>();
        this.store = store;
    }

    /**
     * The storage passed on the first call is kept; later arguments are ignored.
     */
    public static RequestCappingManager getInstance(CappingStorage cappingStorage) {
        if (instance == null) {
            instance = new RequestCappingManager(cappingStorage);
        }
        return instance;
    }

    /**
     * Returns true when the request may go out, and an original period of 0 turns the rule off.
     * Otherwise the live period counts allowed requests down, and the request that reaches 0
     * stamps a start time. Later requests are blocked until cappingPeriodDelay seconds pass, then
     * the count is refilled and the check runs again. Example with period 2 and delay 60: requests
     * 1 and 2 pass (2 to 1 to 0, start stamped). A third within 60 s is blocked, and one after 60
     * s refills to 2, drops to 1 and passes.
     */
    private boolean checkCapPeriod(CappedRequestInfo originalCappingInfo, CappedRequestInfo currentCappingInfo) {
        boolean status = false;
        if (originalCappingInfo.cappingPeriod == 0) {
            //capAndPeriod disabled
            status = true;
        } else if (currentCappingInfo.cappingPeriod > 0) {
            //Still capping, decrement period value
            currentCappingInfo.cappingPeriod -= 1;

            MNGDebugLog.d("MNGCappingManagerTAG", "capAndPeriod: remaining capping period: " + currentCappingInfo.cappingPeriod);
            // if it's the last capping period save the current timestamp
            if (currentCappingInfo.cappingPeriod == 0) {
                currentCappingInfo.cappingPeriodStartDate = Clock.currentMillis();
                MNGDebugLog.d("MNGCappingManagerTAG", "started capping period delay.");
            }

            status = true;
        } else {
            // Divided by 1000 because Clock reports milliseconds while cappingPeriodDelay is
            // compared in seconds.
            Long elapsedTime = (Clock.currentMillis() - currentCappingInfo.cappingPeriodStartDate) / 1000;

            if (elapsedTime >= currentCappingInfo.cappingPeriodDelay) {
                MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + elapsedTime + ". Resetting capping.");
                // The recursion ends at once. The original period is positive here because the
                // constructor clamps negatives to 0, so the refilled count takes the decrement
                // branch.
                currentCappingInfo.cappingPeriod = originalCappingInfo.cappingPeriod;
                //check capping as capping just reset
                status = checkCapPeriod(originalCappingInfo, currentCappingInfo);
            } else {
                MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + elapsedTime + ". Capping still enabled.");
                status = false;
            }
        }

        return status;
    }

    /**
     * Returns true when the request may go out, and an original capping of 0 turns the rule off.
     * The live cappingShift first blocks that many requests. Then one request passes and sets the
     * shift to -2, which keeps the shift phase closed. After that the live capping blocks that
     * many requests, and the next one passes and refills it. Example with capping 2 and shift 1:
     * blocked, passes, blocked, blocked, passes, blocked, blocked, passes.
     */
    private boolean checkCapAndShift(CappedRequestInfo originalCappingInfo, CappedRequestInfo currentCappingInfo) {
        boolean status = true;

        if (originalCappingInfo.capping == 0) {
            //capAndShift disabled
            status = true;
        } else {

            // A shift of 0 or -1 ends the shift phase; with a configured shift of 0, the first
            // request passes straight away.
            if (currentCappingInfo.cappingShift == 0 || currentCappingInfo.cappingShift == -1) {
                currentCappingInfo.cappingShift = -2;//Just to purposely destroy the condition if the capping shift is set to 0
                currentCappingInfo.capping = originalCappingInfo.capping;
                status = true;
                MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + originalCappingInfo.capping);
            } else if (currentCappingInfo.cappingShift > 0) {
                currentCappingInfo.cappingShift -= 1;
                MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndShift: capping is shifted. remaining shifts: " + currentCappingInfo.cappingShift);
                status = false;
            } else {
                if (currentCappingInfo.capping != 0) {
                    currentCappingInfo.capping -= 1;
                    MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndShift: request is capped, remaining capped requests: " + currentCappingInfo.capping);
                    status = false;
                } else {
                    currentCappingInfo.capping = originalCappingInfo.capping;
                    MNGDebugLog.d("MNGCappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + originalCappingInfo.capping);
                    status = true;
                }
            }
        }

        return status;
    }

    /**
     * On a cache miss, saved state is loaded. A cached pair whose configured capping, shift or
     * period differs from the config is rebuilt from config and its saved state is ignored. A
     * change in cappingPeriodDelay alone does not trigger a rebuild.
     */
    private Pair<CappedRequestInfo, CappedRequestInfo> resolveCappingPair(String placement, int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay, boolean dailyCapped) {
        Pair<CappedRequestInfo, CappedRequestInfo> pair = (Pair<CappedRequestInfo, CappedRequestInfo>) cappingByPlacement.get(placement);

        if (pair == null) {
            pair = loadCappingPair(placement, capping, cappingShift, cappingPeriod, cappingPeriodDelay, false);
        } else if (pair.first != null &&
                (pair.first.capping != capping ||
                        pair.first.cappingShift != cappingShift ||
                        pair.first.cappingPeriod != cappingPeriod)) {
            pair = loadCappingPair(placement, capping, cappingShift, cappingPeriod, cappingPeriodDelay, true);
        }

        long currentTS = Clock.currentMillis();
        // For daily-capped placements, live counters last reset on another local day are replaced
        // by fresh ones stamped now. A default stamp of 0 always counts as another day. isCapped
        // caches the new pair, not this method.
        if (dailyCapped && isDifferentDay(currentTS, pair.second.lastDailyResetTimeStamp)) {
            if (pair.first == null) {
                return pair;
            }
            pair =  Pair.create(pair.first,
                    new CappedRequestInfo(pair.first.capping, pair.first.cappingShift, pair.first.cappingPeriod, pair.first.cappingPeriodDelay, currentTS));
        }
        return pair;
    }


    /**
     * Always caches its result. Unless told to discard, it restores the saved live counters and
     * keeps them only if the configured capping, shift and period match the snapshot stored
     * through setCurrentCappingLast. On a mismatch, or when nothing was restored, it starts fresh.
     * A failure while reading the snapshot is ignored and the restored pair is kept.
     */
    private Pair<CappedRequestInfo, CappedRequestInfo> loadCappingPair(String placement, int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay, boolean discardSavedCapping) {
        Pair<CappedRequestInfo, CappedRequestInfo> pair;

        if (!discardSavedCapping) {
            pair = restoreSavedCapping(placement, capping, cappingShift, cappingPeriod, cappingPeriodDelay);

            if (pair != null) {
                String currentCappingAsString = store.getCurrentCappingLast(placement);
                try {
                    JSONObject currentCapping = new JSONObject(currentCappingAsString);
                    if (pair.first != null &&
                            (Integer.parseInt(currentCapping.getString("capping")) != pair.first.capping ||
                                    Integer.parseInt(currentCapping.getString("cappingShift")) != pair.first.cappingShift ||
                                    Integer.parseInt(currentCapping.getString("cappingPeriod")) != pair.first.cappingPeriod)) {
                        // The cache capping preference is different from the saved one, discard saved and apply new capping
                        pair = createNewCapping(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
                    }
                } catch (Exception e) {

                }
            } else {
                pair = createNewCapping(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
            }
        } else {
            pair = createNewCapping(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        }

        cappingByPlacement.put(placement, pair);
        return pair;
    }

    /**
     * Builds two separate instances from the same values, so decrementing the live one leaves the
     * configured one unchanged.
     */
    private Pair<CappedRequestInfo, CappedRequestInfo> createNewCapping(int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        MNGDebugLog.d("MNGCappingManagerTAG", "No capping in cache, creating capping.");
        CappedRequestInfo originalCappingInfo = new CappedRequestInfo(capping, cappingShift, cappingPeriod, (long) cappingPeriodDelay);
        CappedRequestInfo currentCappingInfo = new CappedRequestInfo(capping, cappingShift, cappingPeriod, (long) cappingPeriodDelay);
        return new Pair(originalCappingInfo, currentCappingInfo);
    }

    /**
     * Returns null when nothing is saved or the saved JSON cannot be parsed. The configured half
     * is rebuilt from the arguments; only the live half comes from storage.
     */
    private Pair<CappedRequestInfo, CappedRequestInfo> restoreSavedCapping(String placement, int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        Pair<CappedRequestInfo, CappedRequestInfo> pair = null;
        String currentCappingInfoAsString = store.getCurrentCapping(placement);
        if (currentCappingInfoAsString != null) {
            try {
                CappedRequestInfo originalCappingInfo = new CappedRequestInfo(capping, cappingShift, cappingPeriod, (long) cappingPeriodDelay);
                CappedRequestInfo currentCappingInfo = new CappedRequestInfo(currentCappingInfoAsString);
                pair = new Pair(originalCappingInfo, currentCappingInfo);
            } catch (JSONException e) {
                MNGDebugLog.d("MNGCappingManagerTAG", "An error occurred while parsing saved capping: " + e.getMessage());
            }
        }

        return pair;
    }

    /**
     * Compares year and day of year in the device's default time zone, so two stamps an hour apart
     * across local midnight count as different days.
     */
    private static boolean isDifferentDay(long timestamp1, long timestamp2) {
        final Calendar calendar1 = Calendar.getInstance(TimeZone.getDefault());
        calendar1.setTimeInMillis(timestamp1);

        final Calendar calendar2 = Calendar.getInstance(TimeZone.getDefault());
        calendar2.setTimeInMillis(timestamp2);
        return calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR) ||
                calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Returns the live counters without running a check. Unlike getCappingPair, it applies neither
     * the config-change rebuild nor the daily reset to a cached pair.
     */
    public CappedRequestInfo getCapping(String placement, Placement config) {
        Pair<CappedRequestInfo, CappedRequestInfo> pair = (Pair<CappedRequestInfo, CappedRequestInfo>) cappingByPlacement.get(placement);

        if (pair != null) {
            return pair.second;
        } else {
            return loadCappingPair(placement, config.getCapping(), config.getCappingShift(), config.getCappingPeriod(), config.getCappingPeriodDelay(), false).second;
        }
    }

    //returns if the request is capped or not
    public boolean isCapped(String placement, Placement config) {
        MNGDebugLog.d("MNGCappingManagerTAG", "checking capping on placement: " + placement);
        Pair<CappedRequestInfo, CappedRequestInfo> pair = getCappingPair(placement, config);

        CappedRequestInfo originalCappingInfo = pair.first;
        CappedRequestInfo currentCappingInfo = pair.second;

        if (pair.first != null) {
            MNGDebugLog.d("MNGCappingManagerTAG", "checking settings: " + pair.first.toJson());
        }

        if (pair.second != null) {
            MNGDebugLog.d("MNGCappingManagerTAG", "checking status: " + pair.second.toJson());
        }


        // Both checks always run, so each request advances both rules' counters even when the
        // first rule already caps it. A check returning false means capped, and the histories
        // record _N_ for capped and _Y_ for allowed.
        boolean isCapAndShift = !checkCapAndShift(originalCappingInfo, currentCappingInfo);
        currentCappingInfo.cappingAndShiftHistory += isCapAndShift ? "_N_" : "_Y_";


        boolean isCapAndPeriod = !checkCapPeriod(originalCappingInfo, currentCappingInfo);
        currentCappingInfo.cappingAndPeriodHistory += isCapAndPeriod ? "_N_" : "_Y_";

        boolean capping = isCapAndShift || isCapAndPeriod;
        currentCappingInfo.cappingHistory += capping ? "_N_" : "_Y_";

        // Caches the live counters and saves them together with the configured limits;
        // loadCappingPair later compares those saved limits with the config.
        cappingByPlacement.put(placement, new Pair(pair.first, currentCappingInfo));
        this.store.setCurrentCapping(placement, currentCappingInfo.toJson());
        this.store.setCurrentCappingLast(placement, originalCappingInfo.toJson());

        currentCappingInfo.logCappingHistory(placement);

        return capping;
    }

    public Pair<CappedRequestInfo, CappedRequestInfo> getCappingPair(String placement, Placement config) {
        return resolveCappingPair(placement, config.getCapping(), config.getCappingShift(), config.getCappingPeriod(), config.getCappingPeriodDelay(), config.isDailyCapped());
    }
}
