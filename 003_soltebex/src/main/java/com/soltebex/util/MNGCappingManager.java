/*
 * Keeps per-placement capping state in memory in a lazily created singleton: a maximum and a
 * current index for each placement id. setMaxCapping is the only method that adds entries. The
 * other setters change only placements already present, and the getters return fixed defaults for
 * unknown ones.
 */
package com.soltebex.util;

import java.util.HashMap;

public class MNGCappingManager {

    private static MNGCappingManager mInstance;
    /**
     * Keyed by placement id, and it lives only as long as the process.
     */
    private HashMap<String, Capping> mMNGCappingMap = new HashMap<String, Capping>();

    private class Capping {

        private int mMaxCapping = -1;
        private int mCurrentCappingIndex;

        public Capping(int capping, int currentCappingIndex) {
            super();
            mMaxCapping = capping;
            mCurrentCappingIndex = currentCappingIndex;
        }

        public int getMaxCapping() {
            return mMaxCapping;
        }

        public void setMaxCapping(int capping) {
            mMaxCapping = capping;
        }

        public int getCurrentCappingIndex() {
            return mCurrentCappingIndex;
        }

        public void setCurrentCappingIndex(int currentCappingIndex) {
            this.mCurrentCappingIndex = currentCappingIndex;
        }

    }

    public static MNGCappingManager getInstance() {
        if (mInstance == null) mInstance = new MNGCappingManager();
        return mInstance;
    }

    private MNGCappingManager() {

    }


    private HashMap<String, Capping> getCappingMap() {
        return mMNGCappingMap;
    }

    public int getMaxCapping(String placmentId) {
        Capping capping = getCappingMap().get(placmentId);
        if (capping != null) return capping.getMaxCapping();
        // Returns -1 for a placement with no entry.
        return -1;
    }

    public int getCurrentCappingIndex(String placmentId) {
        Capping capping = getCappingMap().get(placmentId);
        if (capping != null) return capping.getCurrentCappingIndex();
        // Returns 1 for a placement with no entry.
        return ((int) 1);
    }

    public void decreaseCurrentCappingIndex(String placmentId) {
        Capping capping = getCappingMap().get(placmentId);
        // There is no lower bound, so the index can reach zero or go below it.
        if (capping != null) capping.setCurrentCappingIndex(capping.getCurrentCappingIndex() - 1);
    }

    public void setCurrentCappingIndex(String placmentId, int currentCapping) {
        Capping capping = getCappingMap().get(placmentId);
        if (capping != null) capping.setCurrentCappingIndex(currentCapping);
    }

    /**
     * For an existing placement only the maximum changes and cappingShift is ignored; for a new
     * placement cappingShift becomes the starting index.
     */
    public void setMaxCapping(String placmentId, int maxCapping, int cappingShift) {
        Capping capping = getCappingMap().get(placmentId);
        if (capping != null) capping.setMaxCapping(maxCapping);
        else mMNGCappingMap.put(placmentId, new Capping(maxCapping, cappingShift));
    }
}
