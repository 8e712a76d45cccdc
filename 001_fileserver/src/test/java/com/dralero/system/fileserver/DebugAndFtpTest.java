/*
 * Drives shared server processes as a client would: the /debug pages over HTTPS, and the FTP
 * server through commons-net FTPClient. One test lists files with and without MD5s, reads the
 * thread page, and stops then restarts FTP through /debug. Another stores, lists and fetches a
 * file under the home's ftp folder, and checks that a path outside it and a wrong password are
 * refused. The last checks the per-address login limit on the FTP-only process.
 */
package com.dralero.system.fileserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralero.system.fileserver.util.HashUtil;
import com.dralero.system.fileserverbean.QueryServerResponse;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.http.URLPostHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.junit.Test;

/**
 * The /debug pages and the FTP server.
 */
public class DebugAndFtpTest {
	/**
	 * The password the server accepts for root; HttpActionsTest expects queryserver to report the
	 * same value as FtpPwd.
	 */
	static final String FTP_PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

	static String debug(ServerProcess server, String query) throws Exception {
		// The whole page is read and decoded as UTF-8, because the thread page holds Chinese text.
		try (InputStream in = new URL("https://127.0.0.1:" + server.httpPort + "/debug?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static FTPClient login(ServerProcess server) throws Exception {
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", server.ftpPort);
		assertTrue(ftp.login("root", FTP_PASSWORD));
		// Passive mode, so data connections go to the pasv port range that ServerProcess gives
		// each process.
		ftp.enterLocalPassiveMode();
		// Binary type, so stored and retrieved bytes can be compared unchanged.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	@Test
	public void debugPagesListThreadsAndSwitchFtp() throws Exception {
		ServerProcess server = ServerProcess.open();
		File file = server.write("cinfin/debug.bin", 300);
		assertTrue(debug(server, "action=list").contains(">debug.bin</a>"));
		String md5 = HashUtil.getMD5(file);
		// MD5s appear on the list page only when md5=1 is given.
		assertFalse(debug(server, "action=list").contains(md5));
		assertTrue(debug(server, "action=list&md5=1").contains(md5));
		assertTrue(debug(server, "action=thread").contains("线程总数"));

		// The page content is ignored; the effect is checked through queryserver and the closed
		// FTP port.
		debug(server, "action=stopftp");
		QueryServerResponse res = (QueryServerResponse) new URLPostHttpClient().handle(server.target(),
				HTTPClientDef.action_queryserver, null);
		assertEquals(QueryServerResponse.FTPSERVER_STATUS_CLOSED, res.getFtpServerStatus());
		assertFalse(ServerProcess.isListening(server.ftpPort));
		debug(server, "action=startftp");
		// A successful login shows that startftp reopened the FTP port.
		login(server).logout();
	}

	@Test
	public void ftpPutListAndGetUnderTheRoot() throws Exception {
		ServerProcess server = ServerProcess.open();
		FTPClient ftp = login(server);
		byte[] bytes = "over ftp".getBytes();
		assertTrue(ftp.storeFile("put.txt", new ByteArrayInputStream(bytes)));
		assertArrayEquals(bytes, Files.readAllBytes(new File(server.home, "ftp/put.txt").toPath()));
		assertTrue(Arrays.asList(ftp.listNames()).contains("put.txt"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("put.txt", got));
		assertArrayEquals(bytes, got.toByteArray());
		// A path that climbs out of the FTP root must not be served.
		assertFalse(ftp.retrieveFile("../conf/conf.xml", new ByteArrayOutputStream()));
		ftp.logout();
		FTPClient wrong = new FTPClient();
		wrong.connect("127.0.0.1", server.ftpPort);
		assertFalse(wrong.login("root", "123456"));
	}

	@Test
	public void ftpRefusesLoginsPastTheLimitPerAddress() throws Exception {
		// Reuses the ftponly process from BootModeTest, whose limit of one login per address is
		// what this test needs.
		ServerProcess server = ServerProcess.shared("ftponly", "system.boot_mode", "2",
				"ftp_max_concurrent_logins_per_IP", "1");
		FTPClient first = login(server);
		FTPClient second = new FTPClient();
		second.connect("127.0.0.1", server.ftpPort);
		try {
			// The server answers this second login with 421 and closes the connection, which
			// commons-net reports as FTPConnectionClosedException rather than a false return.
			second.login("root", FTP_PASSWORD);
			fail("second login accepted");
		} catch (FTPConnectionClosedException e) {
			assertEquals(421, second.getReplyCode());
		}
		first.logout();
	}
}
