/*
 * Opens the HTTP connection for a PostTarget under a protocol fixed in code.
 * addProtocolByProtocolConfig first writes the configured protocol name into the target, so the
 * caller's target is changed. It then opens a connection to target.toUrl(). For HTTPS it passes
 * that connection to addHttpsSupport, which installs a fresh SSL socket factory and the default
 * hostname verifier.
 */
package com.dralero.system.httpfileserverclient.service;

import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.def.HTTPClientDef;


import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.activation.UnsupportedDataTypeException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * @<div>Protocol Configuration</div>
 */
public class ProtocolConfig {
	/**
	 * @<div>Current Protocol Configuration</div>
	 */
	@SuppressWarnings("static-access")
	public static final HTTPClientDef.Protocol PROTOCOL = HTTPClientDef.Protocol.HTTPS;

	/**
	 * @<div>Sets the configured protocol name on the target</div>
	 */
	private static void wrapPostTarget(PostTarget postTarget) {
		// Names are compared as strings. With PROTOCOL set to HTTPS only the first branch runs,
		// and a protocol matching neither name leaves the target's name untouched.
		if (PROTOCOL.toString().equals(HTTPClientDef.Protocol.HTTPS.toString())) {
			postTarget.setProtocolName(HTTPClientDef.Protocol.HTTPS.toString());
		} else if (PROTOCOL.toString().equals(HTTPClientDef.Protocol.HTTP.toString())) {
			postTarget.setProtocolName(HTTPClientDef.Protocol.HTTP.toString());
		}
	}

	/**
	 * @param target
	 * @throws Exception
	 */
	public static HttpURLConnection addProtocolByProtocolConfig(PostTarget target) throws Exception {
		HttpURLConnection conn = null;
		// Wrap postTarget
		wrapPostTarget(target);
		if (target.getProtocolName().equals(HTTPClientDef.Protocol.HTTPS.toString())) {
			URL url = new URL(target.toUrl());
			// If the URL from toUrl does not open an HTTPS connection, this cast throws
			// ClassCastException.
			conn = (HttpsURLConnection)url.openConnection();
			addHttpsSupport(conn);
		} else {
			URL url = new URL(target.toUrl());
			conn = (HttpURLConnection)url.openConnection();
		}
		return conn;
	}

	/**
	 * @Add https definition to Connection
	 * @param conn
	 * @throws Exception
	 */
	public static void addHttpsSupport(HttpURLConnection conn) throws Exception {
		if (null == conn) {
			throw new NullPointerException();
		}
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection connection = (HttpsURLConnection)conn;
			SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
			// Null key and trust managers make JSSE fall back to its installed defaults.
			sslContext.init(null, null, new SecureRandom());// Initializing SSL Context
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			connection.setSSLSocketFactory(ssf);
			connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());// Set Verification
		} else {
			throw new UnsupportedDataTypeException("param is not HttpsURLConnection tyep");
		}
	}
}
