/*
 * Base for HTTP requests that fetch a response body once and hand it to a subclass parser.
 * sendRequest opens a connection for the builder's URL, stores the body in mResponseBody, requires
 * HTTP 200 and calls parse(String, builder). Once a body is stored, later calls skip the network
 * and call parse() instead.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGHttpUrlConnection;
import com.soltebex.sdk.util.MNGUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class MNGRequest<T> {

    private static final String TAG = MNGRequest.class.getSimpleName();
    /**
     * Set before the status check, so a non-200 request still leaves it non-null, and a repeat
     * call on the same instance goes to parse().
     */
    protected String mResponseBody = null;

    public T sendRequest(MNGRequestBuilder requestBuilder) throws MNGRequestException {
        if (mResponseBody == null) {
            String stringUrl = requestBuilder.getUrl();
            MNGDebugLog.d(TAG, "ad request perform HTTP Get Url: " + stringUrl);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = MNGHttpUrlConnection.getHttpUrlConnection(stringUrl);
                mResponseBody = MNGUtils.readStream(urlConnection.getInputStream());
                int httpResponse = urlConnection.getResponseCode();
                if (httpResponse != HttpURLConnection.HTTP_OK) {
                    throw new MNGRequestException(MNGRequestException.SERVER_ERROR);
                }
                return parse(mResponseBody, requestBuilder);
            } catch (MNGRequestException ex) {
                MNGDebugLog.e(TAG, "RequestException " + ex.toString());
                throw ex;
            } catch (IOException ex) {
                MNGDebugLog.e(TAG, "IOException " + ex.toString());
                throw new MNGRequestException(MNGRequestException.NETWORK_ERROR, ex);
            } catch (Exception ex) {
                MNGDebugLog.e(TAG, "Exception " + ex.toString());
                throw new MNGRequestException(MNGRequestException.NETWORK_ERROR, ex);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

        }
        return parse();
    }

    public abstract T parse() throws MNGRequestException;
    public abstract T parse(String adString, MNGRequestBuilder adRequest) throws MNGRequestException;

}
