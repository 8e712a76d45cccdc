/*
 * Checks which listeners a server process opens for each system.boot_mode value, using
 * ServerProcess to start servers with edited conf.xml values. Mode 1 gives HTTP only, mode 2 FTP
 * only, and an unlisted value such as 7 gives both. It also checks that sending stop to the stop
 * port ends the process with exit code 0 and closes every port.
 */
package com.dralero.system.fileserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * system.boot_mode picks the servers, and the stop port ends the process.
 */
public class BootModeTest {

	@Test
	public void bootModeChoosesTheServers() throws Exception {
		ServerProcess both = ServerProcess.open();
		assertTrue(ServerProcess.isListening(both.httpPort));
		assertTrue(ServerProcess.isListening(both.ftpPort));
		ServerProcess httpOnly = ServerProcess.limited();
		assertTrue(ServerProcess.isListening(httpOnly.httpPort));
		assertFalse(ServerProcess.isListening(httpOnly.ftpPort));
		// Same name and values as in DebugAndFtpTest, so one shared process serves both tests,
		// whichever runs first.
		ServerProcess ftpOnly = ServerProcess.shared("ftponly", "system.boot_mode", "2",
				"ftp_max_concurrent_logins_per_IP", "1");
		assertFalse(ServerProcess.isListening(ftpOnly.httpPort));
		assertTrue(ServerProcess.isListening(ftpOnly.ftpPort));
	}

	@Test
	public void otherModeStartsBothAndTheStopPortEndsIt() throws Exception {
		// A process of its own rather than a shared one, because this test stops it.
		ServerProcess server = new ServerProcess("system.boot_mode", "7");
		assertTrue(ServerProcess.isListening(server.httpPort));
		assertTrue(ServerProcess.isListening(server.ftpPort));
		assertEquals(0, server.stop());
		assertFalse(ServerProcess.isListening(server.httpPort));
		assertFalse(ServerProcess.isListening(server.ftpPort));
		assertFalse(ServerProcess.isListening(server.stopPort));
	}
}
