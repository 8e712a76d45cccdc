/*
 * Runs the manual main methods of clients and beans, each in its own JVM, against the shared open
 * server, and checks what they leave behind. That means files stored on the server, files
 * downloaded into the work folder, and text they print. The mains read and write fixed file names
 * relative to their working directory. So the test first writes random files at those names under
 * work, then compares bytes afterwards.
 */
package com.dralero.system.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.dralero.system.fileserver.http.bean.FlowControlInputStream;
import com.dralero.system.fileserverbean.SyncParam;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileDownloadClient;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClient;
import com.dralero.system.httpfileserverclient.service.http.URLPostHttpClient;
import com.dralero.system.httpfileserverclient.service.https.HTTPSURLPostHttpClient;
import com.dralero.system.httpfileserverclient.test.FileDownloadTest;
import com.dralero.system.httpfileserverclient.test.FileUploadTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The manual mains, each run in a JVM of its own in a work folder, pointed at a local server by
 * cinfin.fileserver.ip and cinfin.fileserver.port.
 */
public class MainsTest {
	static ServerProcess server;
	static File work;

	static String run(Class<?> main) throws Exception {
		// Options go before the class name so the child JVM sees them as system properties; stderr
		// is merged so the output checks also see error text.
		Process process = server.java(main, "-Dcinfin.fileserver.ip=127.0.0.1",
				"-Dcinfin.fileserver.port=" + server.httpPort).directory(work).redirectErrorStream(true).start();
		// Reading the output to its end before waitFor keeps the child from blocking on a full
		// pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	static void assertSame(File expected, File actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}

	@Test
	public void mainsRunAgainstThisMachine() throws Exception {
		server = ServerProcess.open();
		work = new File(server.home, "work");
		// Drive letters and backslashes are plain characters in a Unix file name, so the main's
		// Windows-style path resolves to this file inside work.
		File jar = server.write(work + "/d:\\fileserver-1.0.0-SNAPSHOT.jar", 50000);
		// The printed text names the file the server stored the upload as.
		assertTrue(run(FileUploadTest.class).contains("flash_.ear_0"));
		assertSame(jar, new File(server.files, "cinfin/flash_.ear_0"));
		run(FileDownloadTest.class);
		assertSame(jar, new File(work, "D:\\log_0"));

		File rar = server.write(work + "/d:\\github.rar", 30000);
		run(HTTPFileUploadClient.class);
		assertSame(rar, new File(server.files, "cinfin/gith.rar"));
		File log = server.write("cinfin1/output.log", 2000);
		run(HTTPFileDownloadClient.class);
		assertSame(log, new File(work, "d:\\log.log"));

		// its queryfile carries no Params, which the server refuses with 606
		String refused = run(URLPostHttpClient.class);
		// 606 must show up as a reported status, with no stack trace in the output.
		assertTrue(refused, refused.contains("606") && !refused.contains("Exception"));
		assertTrue(run(HTTPSURLPostHttpClient.class).contains("<FtpPort>" + server.ftpPort + "</FtpPort>"));
		String xml = run(SyncParam.class);
		// Splitting on the URL element with id 2 gives 3 pieces only when it occurs exactly twice
		// in the printed XML.
		assertTrue(xml, xml.split("<URL id=\"2\">http://192.168.13.1110:83</URL>").length == 3);
		server.write(work + "/E:\\ycctest.exe", 1000);
		assertTrue(run(FlowControlInputStream.class).contains("读取文件完成"));
	}
}
