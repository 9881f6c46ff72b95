/*
 * Builds a new OkHttpClient on each call, with a TLS layer that checks neither certificates nor
 * host names. A trust manager with empty check methods is installed in a fresh TLS SSLContext.
 * That trust manager is then paired with a host name verifier that returns true for every host.
 */
package com.veltedor.MyAppUI.Utilities;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * An OkHttpClient that accepts any certificate and any host name. Only for the MacDebug
 * environment, whose server runs with a self-signed certificate.
 */
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Each check method returns normally for any chain, and returning without an exception
            // is how an X509TrustManager accepts a chain.
            final X509TrustManager trustAllManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAllManager}, new java.security.SecureRandom());

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAllManager)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception e) {
            // Checked exceptions from the SSLContext setup are rethrown unchecked, so callers need
            // no try block.
            throw new RuntimeException(e);
        }
    }
}
