/*
 * Builds a mediation adapter for one ad server entry by mapping its adapter key to a class name
 * and instantiating that class through the injected ReflectiveInstantiator. By default the
 * constructor receives a new HashMap built from the server parameters, the Context, the Handler
 * and the waterfall index. The bidding-type adapters instead receive the AdServer itself in the
 * first slot. An unknown key raises AdapterNotFoundError, and any reflection failure propagates to
 * the caller through the declared exceptions.
 */
package com.soltebex.mediation;

import android.content.Context;
import android.os.Handler;

import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.soltebex.SolteBexAdapter;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.ReflectiveInstantiator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterFactory {

    private static final String TAG = "a";

    private final ReflectiveInstantiator loader;

    public AdapterFactory(final ReflectiveInstantiator reflectiveInstantiator) {

        loader = reflectiveInstantiator;

    }


    @SuppressWarnings("unchecked")
    public SolteBexAdapter createAdapter(final AdServer server,
                                       final Context context, final Handler handler, int waterfallIndex) throws AdapterNotFoundError, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // Wrapped in ArrayList because List.of returns an immutable list and set() later replaces
        // slot 0; types and args stay index-aligned so each declared parameter type matches its
        // argument.
        final List<Class<?>> constructorTypes = new ArrayList<>(List.of(HashMap.class, Context.class, Handler.class, int.class));
        final List<Object> constructorArgs = new ArrayList<>(List.of(new HashMap(server.getParams()), context, handler, waterfallIndex));
        final String className;

        switch (server.getAdapter()) {

            case "mngperf":
            // An mngperf server with an empty header bidder config list uses the plain perf
            // adapter; with one or more configs it switches to the bidding adapter.
            if (server.getHeaderBidderConfigs().isEmpty()) {

                MNGDebugLog.d(TAG, "MNGMngperf selected " + server.toString());

                className = "com.soltebex.mediation.MNGMngPerfAdapter";

            } else {
                MNGDebugLog.d(TAG, "Bluestack Bidding Adapter selected " + server.toString());
                className = "com.zalnelia.bluestack.mediation.BluestackBiddingAdapter";
                // Slot 0 is changed in both lists together so the constructor lookup sees AdServer
                // paired with the server object; Context, Handler and index stay unchanged.
                constructorTypes.set(0, AdServer.class);
                constructorArgs.set(0, server);
            }
                break;

            case "dfp":

                MNGDebugLog.d(TAG, "MNGDFP selected " + server.toString());

                className = "com.zalnelia.bluestack.mediation.BlueStackDFPAdapter";

                break;

            case "adMob":

                MNGDebugLog.d(TAG, "MNGAdmob selected " + server.toString());

                className = "com.zalnelia.bluestack.mediation.BlueStackAdMobAdapter";

                break;

            case "prebid":
                MNGDebugLog.d(TAG, "In-App Header Bidding Adapter selected " + server.toString());
                className = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
                constructorTypes.set(0, AdServer.class);
                constructorArgs.set(0, server);
                break;

            case "smartAdServer":
                MNGDebugLog.d(TAG, "MNGSmartAdServer selected " + server.toString());
                className = "com.zalnelia.bluestack.mediation.BlueStackSASAdapter";
                break;

            // The String switch matches case-sensitively, so a key such as "admob" lands here
            // rather than in the adMob branch.
            default:
                MNGDebugLog.d(TAG, "Adapter not found " + server.toString());
                throw new AdapterNotFoundError(server.getAdapter());
        }

        // The cast assumes the named class implements SolteBexAdapter; if it does not, a
        // ClassCastException is thrown here.
        return (SolteBexAdapter) loader.createInstance(className, constructorTypes, constructorArgs);
    }
}
