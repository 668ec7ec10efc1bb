/*
 * Fetches the app configuration from the dispatcher URL on a new thread and reports through
 * ConfigCallback. start stores the callback, checks its inputs and spawns a thread that runs run,
 * which sends Expires and advertising-id headers. A response counts as success only with code 200
 * and a non-empty body that is valid JSON. Either outcome calls release, which clears the callback
 * and context, so isPending is false afterwards.
 */
package com.soltebex.config2;

import android.content.Context;

import com.soltebex.config.AdConfig;
import com.soltebex.util.HttpClient;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoader implements Runnable {
    private String           appId, expires;
    private Context          context;
    private ConfigCallback   listener;
    /**
     * Set to true by the first start call that has a non-null listener, and never reset.
     */
    private boolean          started = false;


    public ConfigLoader(Context context, String appId, String expires) {
        this.appId   = appId;
        this.expires = expires;
        this.context = context;
    }


    private void onSuccess(ServerResponse response) {
        if (listener != null) {
            listener.onSuccess(response, appId);
        }
        release();
    }

    private void onError(Exception e) {
        if (listener != null) {
            listener.onFailure(e);
        }
        release();
    }

    /**
     * With a null listener nothing happens: no thread is started and isPending stays false.
     */
    public void start(ConfigCallback listener) {
        this.listener = listener;
        if (listener != null) {
            started = true;
            // Bad input is reported on the caller's thread, before any thread exists.
            if (appId == null || appId.isEmpty() || context == null) {
                onError(new Exception("App id and init context should not be null or empty."));
                return;
            }
            // Callbacks from a successful start run on this new thread, not on the caller's.
            new Thread(this).start();
        }
    }

    public void release() {
        listener = null;
        context  = null;
    }

    public boolean isPending() {
        return listener != null && started;
    }


    @Override
    public void run() {
        ServerResponse response;
        try {
            HashMap<String, String> headerMap;
            headerMap = new HashMap<>();
            headerMap.put("Expires", expires);
            headerMap.put("android-id", MNGUtils.getAdvertisingId(context));
            response = HttpClient.get(AdConfig.UrlBuilder.dispatcherUrl(appId), headerMap);
            // The null check comes before equals, so a missing body goes to onError instead of
            // throwing.
            if  (response.getBody() != null && !response.getBody().equals(""
            ) && response.getCode() == 200 && MNGUtils.isJSONValid(response.getBody())) {
                onSuccess(response);
            } else {
                onError(new Exception("Failed with status code: " + response.getCode()));
            }
        } catch (Exception e) {
            // Also catches an exception thrown from the listener's onSuccess; because release has
            // not yet run, that listener then also gets onFailure.
            onError(e);
        }
    }


    public interface ConfigCallback {
        void onSuccess(ServerResponse response, String appId);
        void onFailure(Exception e);
    }

}
