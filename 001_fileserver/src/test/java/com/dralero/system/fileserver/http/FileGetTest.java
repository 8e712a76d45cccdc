/*
 * Fetches files by a plain GET of their path over HTTPS, whole and with Range headers, on the open
 * server, the limited server and one with an empty download limit. It then measures throttling by
 * timing the same 200 KB download and upload on the open server and on the limited one, which caps
 * both directions at 64 KB/s.
 */
package com.dralero.system.fileserver.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralero.system.fileserver.ServerProcess;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * GET of file paths, whole and ranged, and the speed limits as a ratio against an unlimited server.
 */
public class FileGetTest {

	static byte[] get(ServerProcess server, String path, String range) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:" + server.httpPort + path)
				.openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		// Ranged requests must also answer 200, not 206, with only the asked bytes in the body.
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void filePathsAnswer200WithTheBytesAsked() throws Exception {
		// an empty download limit means none
		ServerProcess noLimit = ServerProcess.shared("noLimit", "system.boot_mode", "1", "http_download_speed_limit", "");
		// The same relative path is written under each server's own Files folder.
		for (ServerProcess server : new ServerProcess[] { ServerProcess.open(), ServerProcess.limited(), noLimit }) {
			byte[] bytes = Files.readAllBytes(server.write("get/dir/file.bin", 1000).toPath());
			assertArrayEquals(bytes, get(server, "/get/dir/file.bin", null));
			// %2F stands for a slash inside the path and must reach the same file; bytes=10-19 is
			// inclusive, so it asks for 10 bytes, matching copyOfRange(10, 20).
			assertArrayEquals(Arrays.copyOfRange(bytes, 10, 20), get(server, "/get/dir%2Ffile.bin", "bytes=10-19"));
			// bytes=990- reads from offset 990 to the end, the last 10 of the 1000 bytes.
			assertArrayEquals(Arrays.copyOfRange(bytes, 990, 1000), get(server, "/get%2Fdir%2Ffile.bin", "bytes=990-"));
		}
	}

	static long timeGet(ServerProcess server) throws Exception {
		long start = System.nanoTime();
		// 200 * 1024 = 204800 bytes must arrive in full, whether or not the server throttles.
		assertEquals(200 * 1024, get(server, "/get/big.bin", null).length);
		return System.nanoTime() - start;
	}

	static long timeUpload(ServerProcess server, File local) throws Exception {
		UploadParam param = new UploadParam();
		param.setDir("get");
		param.setLocFileName("up.bin");
		long start = System.nanoTime();
		// targetWithUser sends credentials, which the limited server checks on every request.
		new HTTPFileUploadClient(server.targetWithUser(), param).upload(local.getPath());
		long time = System.nanoTime() - start;
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(server.files, "get/up.bin").toPath()));
		return time;
	}

	@Test
	public void downloadsAndUploadsAreThrottledAboveZero() throws Exception {
		ServerProcess open = ServerProcess.open();
		ServerProcess limited = ServerProcess.limited();
		// The local source sits under the open server's home, outside its Files folder, so the
		// upload never reads from the folder it writes to.
		File local = open.write(open.home + "/local/big.bin", 200 * 1024);
		open.write("get/big.bin", 200 * 1024);
		limited.write("get/big.bin", 200 * 1024);
		// Untimed warm-up runs, so the timed calls below do not pay for first connections and
		// class loading.
		timeGet(open);
		timeUpload(open, local);
		// 200 KB at 64 KB/s takes four one-second windows
		long fast = timeGet(open);
		long slow = timeGet(limited);
		// Compared as a ratio to the unlimited server rather than to a fixed duration, so the
		// bound scales with the machine's own speed.
		assertTrue(fast + " " + slow, slow > 4 * fast);
		fast = timeUpload(open, local);
		slow = timeUpload(limited, local);
		assertTrue(fast + " " + slow, slow > 4 * fast);
	}
}
