/*
 * Provides an SSLSocketFactory whose sockets come from a TLS context with default settings and are
 * limited to TLSv1.2. Every createSocket overload passes its work to the wrapped factory and sends
 * the result through enableTls. enableTls sets the protocol list and logs what the socket reports
 * as enabled. The cipher suite queries pass straight through, and HttpUtils installs a new
 * instance on each HTTPS connection it opens.
 */
package com.soltebex.sdk.perf.util;

import com.soltebex.util.MNGDebugLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This wrapper delegates to the default TLS socket factory and restricts created sockets to TLSv1.2.
 */

public class TlsSocketFactory extends SSLSocketFactory {


    /**
     * Set once in the constructor; every other method of this class calls through to it.
     */
    private SSLSocketFactory socketFactory;

    public TlsSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sc.init(null, null, null);
            socketFactory = sc.getSocketFactory();
        } catch (Throwable input) {
            // Failures from getInstance or init, such as NoSuchAlgorithmException or
            // KeyManagementException, are rethrown unchanged, so the constructor needs no throws
            // clause.
            throw sneakyThrow(input);
        }
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
            String[] enabledProtocols = ((SSLSocket) socket).getEnabledProtocols();
            int length = enabledProtocols.length;

            for (int i = 0; i < length; ++i) {
                String protocol = enabledProtocols[i];
                MNGDebugLog.d("TLSSocketFactory", "Enabled Protocol: " + protocol);
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(socketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(socketFactory.createSocket(address, port, localAddress, localPort));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
