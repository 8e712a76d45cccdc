/*
 * Checks host names by delegating to the platform default verifier, captured once when the class
 * loads, so a later HttpsURLConnection.setDefaultHostnameVerifier call does not change it.
 */
package com.dralero.system.httpfileserverclient.service.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 域名验证，使用平台默认的域名验证
 */
public class TrustAnyHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
