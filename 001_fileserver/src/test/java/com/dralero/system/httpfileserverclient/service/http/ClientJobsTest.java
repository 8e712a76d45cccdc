/*
 * Runs the upload, extended upload and download clients and the deprecated HTTPS client against
 * one server process, then reads the written files straight from its files root to compare bytes.
 * server.target() gives the PostTarget the clients post to; with server.write, a path under home
 * stays local to the test and a relative path lands under the files root.
 */
package com.dralero.system.httpfileserverclient.service.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dralero.system.fileserver.ServerProcess;
import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.QueryFileParam;
import com.dralero.system.fileserverbean.QueryFileResponse;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.https.HTTPSURLPostHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The upload and download clients and the deprecated HTTPS client against a running server.
 */
public class ClientJobsTest {
	static ServerProcess server;

	@BeforeClass
	public static void start() throws Exception {
		server = ServerProcess.open();
	}

	static UploadParam param(String name) {
		UploadParam param = new UploadParam();
		param.setDir("client");
		param.setLocFileName(name);
		return param;
	}

	static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void uploadClientStreamsAndContinues() throws Exception {
		// Bytes written to the client's stream are checked only after closeOutputStream.
		HTTPFileUploadClient client = new HTTPFileUploadClient(server.target(), param("stream.txt"));
		OutputStream out = client.getOutputStream();
		out.write("streamed".getBytes());
		client.closeOutputStream();
		assertArrayEquals("streamed".getBytes(), read(new File(server.files, "client/stream.txt")));

		File local = server.write(server.home + "/local/part.bin", 4000);
		File remote = server.write("client/part.bin", 1000);
		byte[] head = read(remote);
		UploadParam param = param("part.bin");
		param.setReplaceForce(false);
		client = new HTTPFileUploadClient(server.target(), param);
		assertEquals("FileUploadSuccess", client.uploadSupportContinueUpload(local.getPath()).toString());
		// only the part past the server's 1000 bytes is sent
		assertArrayEquals(head, Arrays.copyOf(read(remote), 1000));
		// Bytes 1000 to 3999 of the 4000-byte local file now follow the untouched head, 3000 bytes
		// in all.
		assertArrayEquals(Arrays.copyOfRange(read(local), 1000, 4000), Arrays.copyOfRange(read(remote), 1000, 4000));
		// A second call on the same pair answers UploadFileSizeSmallerThanServerFileSize instead
		// of success.
		assertEquals("UploadFileSizeSmallerThanServerFileSize",
				client.uploadSupportContinueUpload(local.getPath()).toString());

		// A target carrying user info with a wrong password, so the upload must throw.
		PostTarget wrongUser = server.targetWithUser();
		wrongUser.setPassword("654321");
		try {
			new HTTPFileUploadClient(wrongUser, param("refused.txt")).upload(local.getPath());
			fail();
		} catch (Exception e) {
			// answered 602
		}
	}

	@Test
	public void uploadClientExWritesFromThePosition() throws Exception {
		File local = server.write(server.home + "/local/ex.bin", 5000);
		File remote = server.write("client/ex.bin", 1);
		Files.write(remote.toPath(), Arrays.copyOf(read(local), 2000));
		UploadParam param = param("ex.bin");
		// The remote file already holds the first 2000 local bytes, so writing from position 2000
		// completes it to all 5000.
		param.setPosition(2000);
		new HTTPFileUploadClientEx(server.target(), param).uploadFile(local.getPath());
		assertArrayEquals(read(local), read(remote));
		// The test's own process must not hold the local file open once uploadFile returns.
		assertFalse(ServerProcess.holdsOpen(ProcessHandle.current().pid(), local));

		// The same position 2000 against a remote file that does not exist is refused, so
		// uploadFile throws.
		param.setLocFileName("none.bin");
		try {
			new HTTPFileUploadClientEx(server.target(), param).uploadFile(local.getPath());
			fail();
		} catch (IOException e) {
			// answered 404
		}
	}

	@Test
	public void downloadClientReadsWholeFilesAndRanges() throws Exception {
		File remote = server.write("client/down.bin", 20000);
		DownloadParam param = new DownloadParam();
		param.setDir("client");
		param.setFilename("down.bin");
		File local = new File(server.home, "local/down.bin");
		new HTTPFileDownloadClient(server.target(), param).download(local.getPath());
		// The whole 20000-byte download must match the server's copy.
		assertArrayEquals(read(remote), read(local));
		param.setFilename("none.bin");
		try {
			new HTTPFileDownloadClient(server.target(), param).download(local.getPath() + ".none");
			fail();
		} catch (Exception e) {
			// answered 404
		}
		// The name is put back so the range read below targets down.bin again.
		param.setFilename("down.bin");

		// Start 100 and length 50 give bytes 100 to 149 of the remote file.
		param.setStartPosition(100);
		param.setLength(50);
		HTTPFileDownloadClient client = new HTTPFileDownloadClient(server.target(), param);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = client.getInputStream()) {
			in.transferTo(bytes);
		} finally {
			// The client is closed in finally even if reading the stream fails.
			client.close();
		}
		assertArrayEquals(Arrays.copyOfRange(read(remote), 100, 150), bytes.toByteArray());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void httpsClientAnswersAsTheUrlClient() throws Exception {
		server.write("client/q.txt", 42);
		QueryFileParam query = new QueryFileParam();
		query.setDir("client");
		query.setFileName("q.txt");
		// handle's result is cast to QueryFileResponse; the 42-byte file gives size 42 with status
		// 200.
		QueryFileResponse res = (QueryFileResponse) new HTTPSURLPostHttpClient().handle(server.target(),
				HTTPClientDef.action_queryfile, query);
		assertEquals(200, res.getStatus_code());
		assertEquals(42, res.getSize());
	}
}
