/*
 * Checks the status code the server answers for each kind of refused request, all posted to one
 * server process started once for the class. ServerProcess.post takes the action, a parameter
 * bean, a body and trailing header name, value pairs, and returns the status code. The cases cover
 * the User-Agent check, credentials with and without the validating mode, unknown actions, missing
 * parameters and relative paths that climb out of the files root.
 */
package com.dralero.system.fileserver.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralero.system.fileserver.ServerProcess;
import com.dralero.system.fileserverbean.BackupParam;
import com.dralero.system.fileserverbean.DeleteParam;
import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.QueryFileParam;
import com.dralero.system.fileserverbean.UploadParam;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The codes the filters and actions refuse with.
 */
public class RefusalTest {
	/**
	 * One process for the whole class, so its files and state are shared between the tests.
	 */
	static ServerProcess server;

	@BeforeClass
	public static void start() throws Exception {
		server = ServerProcess.open();
	}

	@Test
	public void unknownAgentGives603() throws Exception {
		assertEquals(603, server.post("queryserver", null, null, "User-Agent", "Browser"));
		assertEquals(200, server.post("queryserver", null, null, "User-Agent", "UniFrame"));
	}

	@Test
	public void credentialsAreCheckedWhenSentAndAlwaysInValidateMode1() throws Exception {
		// A wrong password and a password without a user name both give 602, while the user name
		// is matched regardless of case, as ROOT passes.
		assertEquals(602, server.post("queryserver", null, null, "UserName", "root", "Pwd", "654321"));
		assertEquals(602, server.post("queryserver", null, null, "Pwd", "123456"));
		assertEquals(200, server.post("queryserver", null, null, "UserName", "ROOT", "Pwd", "123456"));
		// limited() starts a server that checks credentials on every request, so sending none
		// gives 602 there, unlike the open server that answered 200 without them.
		ServerProcess validating = ServerProcess.limited();
		assertEquals(602, validating.post("queryserver", null, null));
		assertEquals(200, validating.post("queryserver", null, null, "UserName", "root", "Pwd", "123456"));
	}

	@Test
	public void missingOrUnknownActionGives605() throws Exception {
		// A null action and an action name the server does not know share code 605.
		assertEquals(605, server.post(null, null, null));
		assertEquals(605, server.post("rename", null, null));
	}

	@Test
	public void missingParamsGive606() throws Exception {
		assertEquals(606, server.post("delete", null, null));
		assertEquals(606, server.post("queryfile", null, null));
		assertEquals(606, server.post("download", null, null));
		assertEquals(606, server.post("syncresultquery", null, null));
	}

	@Test
	public void pathsOutsideTheFilesRootAreRefused() throws Exception {
		// A 10-byte file in home, which cinfin/../../ reaches from the files root; every climb
		// below aims at it.
		File secret = server.write(server.home + "/secret.txt", 10);
		QueryFileParam query = new QueryFileParam();
		query.setDir("cinfin");
		query.setFileName("../../secret.txt");
		assertEquals(606, server.post("queryfile", query, null));
		DownloadParam download = new DownloadParam();
		download.setFilename("../../secret.txt");
		assertEquals(404, server.post("download", download, null));
		BackupParam backup = new BackupParam();
		backup.setSrcDir("cinfin");
		backup.setSrcFileName("../../secret.txt");
		backup.setDstDir("cinfin");
		backup.setDstFileName("stolen.txt");
		assertEquals(606, server.post("backup", backup, null));
		DeleteParam delete = new DeleteParam();
		delete.setDir("../../");
		delete.setName("secret.txt");
		// The status of this delete is not asserted; only the checks at the end show that the file
		// survived.
		server.post("delete", delete, null);
		delete.setDir("cinfin");
		delete.setName("../../secret.txt");
		assertEquals(606, server.post("delete", delete, null));
		UploadParam upload = new UploadParam();
		upload.setDir("cinfin");
		upload.setLocFileName("../../secret.txt");
		assertEquals(606, server.post("upload", upload, new byte[] { 1 }));
		// Whatever the actions answered, the secret keeps its 10 bytes and no copy named
		// stolen.txt appears.
		assertTrue(secret.exists());
		assertEquals(10, secret.length());
		assertFalse(new File(server.files, "cinfin/stolen.txt").exists());
	}
}
