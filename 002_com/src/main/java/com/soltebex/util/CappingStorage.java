package com.soltebex.util;

/**
 * Key-value persistence for capping JSON, one string per placement id.
 */
public interface CappingStorage {
    void save(String placementId, String cappingJson);
    String load(String placementId);
}
