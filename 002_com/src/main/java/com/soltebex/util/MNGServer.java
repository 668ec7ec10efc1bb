/*
 * Describes one mediation server entry: its name, adapter name, priority and string parameters,
 * plus a nested list of further MNGServer entries, so entries can form a tree. The constructor and
 * setters keep the given map and list references as passed.
 */
package com.soltebex.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Config mediation server data structure
 */
public class MNGServer {

    private HashMap<String, String> mParams;
    private String mServerName;
    private String mAdapterName;
    private int mPriority;
    /**
     * Child entries of the same type; this may be null, since the constructor stores whatever list
     * it receives.
     */
    private List<MNGServer> mMngServers;

    public MNGServer(HashMap<String, String> params, String serverName, String adapterName, int priority, List<MNGServer> mngMediationServers) {
        this.mParams = params;
        this.mServerName = serverName;
        this.mAdapterName = adapterName;
        this.mMngServers = mngMediationServers;
        this.mPriority = priority;
    }

    public HashMap<String, String> getParameter() {
        return mParams;
    }

    public void setParameter(HashMap<String, String> params) {
        this.mParams = params;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        this.mServerName = serverName;
    }

    public int getPriority() {
        return mPriority;
    }

    public List<MNGServer> getMngServers() {
        return mMngServers;
    }

    /**
     * Lists each parameter as key and value in the map's iteration order, which HashMap does not
     * fix; priority, adapter name and child servers are left out.
     */
    @Override
    public String toString() {
        if (mParams == null) {
            return "params is empty";
        }
        String log = "";
        Iterator<Map.Entry<String, String>> it = mParams.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<String, String> pairs = (HashMap.Entry<String, String>) it.next();
            String key = pairs.getKey();
            String value = pairs.getValue();
            log = log + " key " + key + " value " + value;
        }
        return "MNGServer [params=" + log + ", serverName=" + mServerName + "]";
    }

    /**
     * Returns an empty string in place of null, so callers need no null check.
     */
    public String getAdapterName() {
        return mAdapterName != null ? mAdapterName : "";
    }


}
