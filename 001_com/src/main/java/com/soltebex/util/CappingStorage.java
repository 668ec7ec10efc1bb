/*
 * Stores and returns capping JSON strings per app id, with separate current and last values.
 */
package com.soltebex.util;

public interface CappingStorage {

    void setCurrentCapping(String appId, String json);

    void setCurrentCappingLast(String appId, String json);

    String getCurrentCapping(String appId);

    String getCurrentCappingLast(String appId);
}
