/*
 * Holds one server's parameter map, server name and adapter name, and renders the parameters as
 * text for logging.
 */
package com.soltebex.util;

import java.util.HashMap;
import java.util.Map;

public class MNGServer {
	private HashMap<String, String> mParams;
	private String mServerName;
	private String mAdapterName;

	public MNGServer(HashMap<String, String> parameter, String serverName,
			String adapterName) {
		this.mParams = parameter;
		this.mServerName = serverName;
		this.mAdapterName = adapterName;
	}

	public HashMap<String, String> getParameter() {
		return mParams;
	}

	public void setParameter(HashMap<String, String> parameter) {
		this.mParams = parameter;
	}

	public String getServerName() {
		return mServerName;
	}

	public void setServerName(String serverName) {
		this.mServerName = serverName;
	}

	public String toString() {
		// A null map yields only the fixed text; otherwise each entry adds " key k value v" in
		// HashMap iteration order, e.g. {id=5} with server name s gives "MNGServer [params= key id
		// value 5, serverName=s]"; the adapter name is left out.
		if (mParams == null)
			return "params is empty";
		else {
			String _params = "";
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				_params += " key " + key + " value " + value;
			}

			return "MNGServer [params=" + _params + ", serverName="
					+ mServerName + "]";
		}
	}

	/**
	 * A null adapter name comes back as "" so callers always get a string.
	 */
	public String getAdapterName() {
		return mAdapterName != null ? mAdapterName : "";
	}

}
