/*
 * Exercises the client without a live server: the protocol switch ProtocolConfig makes on a
 * target, the refusal of a null or out-of-range target before any connection, and what each client
 * does when nothing listens on the port.
 */
package com.dralero.system.httpfileserverclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileDownloadClient;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClientEx;
import com.dralero.system.httpfileserverclient.service.http.URLPostHttpClient;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/**
 * What the client does before and without a server: HTTPS on every target, and its refusals.
 */
public class ClientErrorPathTest {

	@Test
	public void everyTargetIsReachedOverHttps() throws Exception {
		PostTarget target = new PostTarget("127.0.0.1", 8099);
		target.setExtraURL("post");
		assertEquals("http://127.0.0.1:8099/post", target.toUrl());
		// Opening through ProtocolConfig gives an HTTPS connection and rewrites the target's
		// protocol, so its toUrl changes from http to https.
		assertTrue(ProtocolConfig.addProtocolByProtocolConfig(target) instanceof HttpsURLConnection);
		assertEquals("https://127.0.0.1:8099/post", target.toUrl());
	}

	@Test
	public void missingPartsAndDeadServersAreRefused() throws Exception {
		URLPostHttpClient client = new URLPostHttpClient();
		// A null target and port -5 both make handle throw IllegalAccessException.
		for (PostTarget target : new PostTarget[] { null, new PostTarget("127.0.0.1", -5) }) {
			try {
				client.handle(target, HTTPClientDef.action_queryserver, null);
				fail();
			} catch (IllegalAccessException e) {
				// refused before any connection
			}
		}
		int port;
		// Port 0 lets the system pick a free port; the socket closes at once, so nothing listens
		// there and handle returns null instead of throwing.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		PostTarget dead = new PostTarget("127.0.0.1", port);
		assertNull(client.handle(dead, HTTPClientDef.action_queryserver, null));

		UploadParam upload = new UploadParam();
		upload.setLocFileName("up.bin");
		try {
			new HTTPFileUploadClientEx(dead, upload).uploadFile("local.bin");
			fail();
		} catch (IOException e) {
			// connection refused
		}

		DownloadParam param = new DownloadParam();
		// The download client reports the dead server with a null stream, while the constructor
		// without a param makes download throw NullPointerException.
		assertNull(new HTTPFileDownloadClient(dead, param).getInputStream());
		try {
			new HTTPFileDownloadClient(dead).download("local.bin");
			fail();
		} catch (NullPointerException e) {
			// no param
		}
	}
}
