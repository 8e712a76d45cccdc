/*
 * Calls each POST action on the shared open server through URLPostHttpClient, with uploads through
 * HTTPFileUploadClient. Each call is checked on both the parsed response and the files under the
 * server's Files folder. The tests share one server and one Files folder, so they work in separate
 * subfolders: jobs/a and the top of jobs, jobs/b and jobs/c, and cinfin. The sync test also uses
 * the limited server as a second target.
 */
package com.dralero.system.fileserver.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralero.system.fileserver.ServerProcess;
import com.dralero.system.fileserverbean.BackupParam;
import com.dralero.system.fileserverbean.BaseResponse;
import com.dralero.system.fileserverbean.DeleteParam;
import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.HTTPFileInfo;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.ListParam;
import com.dralero.system.fileserverbean.ListResponse;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.QueryFileParam;
import com.dralero.system.fileserverbean.QueryFileResponse;
import com.dralero.system.fileserverbean.QueryServerResponse;
import com.dralero.system.fileserverbean.SyncParam;
import com.dralero.system.fileserverbean.SyncResultQueryParam;
import com.dralero.system.fileserverbean.SyncResultResponse;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClient;
import com.dralero.system.httpfileserverclient.service.http.URLPostHttpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The POST actions, each called through URLPostHttpClient as a user calls them.
 */
public class HttpActionsTest {
	static ServerProcess server;
	static URLPostHttpClient client = new URLPostHttpClient();

	@BeforeClass
	public static void start() throws Exception {
		server = ServerProcess.open();
	}

	/**
	 * The client returns the parsed response object, and callers cast it to the response type of
	 * the action they sent.
	 */
	static BaseResponse handle(String action, IPostParam param) throws Exception {
		return client.handle(server.target(), action, param);
	}

	static Set<String> names(ListResponse res) {
		Set<String> names = new HashSet<String>();
		for (HTTPFileInfo info : res.getFileList()) {
			// dir|name|size strings let a listing be compared as a set, regardless of order.
			names.add(info.getDir() + "|" + info.getName() + "|" + info.getSize());
		}
		return names;
	}

	@Test
	public void uploadThenQueryListAndDownload() throws Exception {
		File local = server.write(server.home + "/local/one.bin", 3000);
		UploadParam up = new UploadParam();
		up.setDir("jobs/a");
		up.setLocFileName("one.bin");
		new HTTPFileUploadClient(server.target(), up).upload(local.getPath());
		assertArrayEquals(Files.readAllBytes(local.toPath()),
				Files.readAllBytes(new File(server.files, "jobs/a/one.bin").toPath()));
		// The & in this name must come back intact through the XML listing.
		server.write("jobs/R&D.bin", 10);

		QueryFileParam query = new QueryFileParam();
		query.setDir("jobs/a");
		query.setFileName("one.bin");
		QueryFileResponse found = (QueryFileResponse) handle(HTTPClientDef.action_queryfile, query);
		assertEquals(200, found.getStatus_code());
		assertEquals("one.bin", found.getLocFileName());
		assertEquals(3000, found.getSize());
		query.setFileName("none.bin");
		// A missing file is reported as status 404 inside the response, not as an exception.
		assertEquals(404, handle(HTTPClientDef.action_queryfile, query).getStatus_code());

		ListParam list = new ListParam();
		list.setDir("jobs");
		// case_list 0 walks subfolders and gives each file its own dir; 1 lists only the folder
		// itself, as the two expected sets show.
		list.setCase_list(0);
		ListResponse all = (ListResponse) handle(HTTPClientDef.action_list, list);
		// An exact set, so another file left under jobs would fail it; the backup test deletes the
		// files it creates there.
		assertEquals(new HashSet<String>(Arrays.asList("jobs|R&D.bin|10", "jobs/a|one.bin|3000")), names(all));
		list.setCase_list(1);
		ListResponse flat = (ListResponse) handle(HTTPClientDef.action_list, list);
		assertEquals(new HashSet<String>(Arrays.asList("jobs|R&D.bin|10")), names(flat));

		DownloadParam download = new DownloadParam();
		download.setDir("jobs/a");
		download.setFilename("one.bin");
		assertEquals(200, handle(HTTPClientDef.action_download, download).getStatus_code());
	}

	@Test
	public void backupCopiesAndDeleteRemovesFileOrFolder() throws Exception {
		File src = server.write("jobs/b/src.txt", 100);
		BackupParam backup = new BackupParam();
		backup.setSrcDir("jobs/b");
		backup.setSrcFileName("src.txt");
		backup.setDstDir("jobs/c");
		backup.setDstFileName("copy.txt");
		assertEquals(200, handle(HTTPClientDef.action_backup, backup).getStatus_code());
		File copy = new File(server.files, "jobs/c/copy.txt");
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
		// "./jobs/b" names the source folder under another spelling, so this backup would copy
		// src.txt onto itself.
		backup.setDstDir("./jobs/b");
		backup.setDstFileName("src.txt");
		// Posted directly so the raw 606 status is seen, and the source must keep its 100 bytes.
		assertEquals(606, server.post(HTTPClientDef.action_backup, backup, null));
		assertEquals(100, src.length());

		DeleteParam delete = new DeleteParam();
		delete.setDir("jobs/c");
		delete.setName("copy.txt");
		assertEquals(200, handle(HTTPClientDef.action_delete, delete).getStatus_code());
		assertFalse(copy.exists());
		// Deleting a file leaves its folder in place.
		assertTrue(copy.getParentFile().exists());
		// With no name, the whole dir given is deleted.
		delete.setName(null);
		delete.setDir("jobs/b");
		handle(HTTPClientDef.action_delete, delete);
		assertFalse(src.getParentFile().exists());
	}

	@Test
	public void queryServerAndStatus() throws Exception {
		// queryserver takes no parameters.
		QueryServerResponse res = (QueryServerResponse) handle(HTTPClientDef.action_queryserver, null);
		assertEquals(200, res.getStatus_code());
		assertEquals(server.ftpPort, res.getFtpPort());
		assertEquals("root", res.getFtpUserName());
		assertEquals("e10adc3949ba59abbe56e057f20f883e", res.getFtpPwd());
		assertEquals(QueryServerResponse.FTPSERVER_STATUS_RUNNING, res.getFtpServerStatus());
		assertEquals(200, res.getMaxConnections());
		assertEquals(200, handle(HTTPClientDef.action_querystatus, null).getStatus_code());
	}

	@Test
	public void syncUploadsToEachLiveTarget() throws Exception {
		ServerProcess other = ServerProcess.limited();
		File file = server.write("cinfin/sync.bin", 2000);
		SyncParam sync = new SyncParam();
		sync.setId("sync-1");
		sync.setDir("cinfin");
		sync.setLocFileName("sync.bin");
		// Target 1 is the limited server, with the credentials it demands on every request.
		sync.getTargets().put(1L, other.targetWithUser());
		// Nothing listens on this port, because freePort closes its socket before returning, so
		// target 2 is unreachable.
		sync.getTargets().put(2L, new PostTarget("127.0.0.1", ServerProcess.freePort()));
		// 200 only means the sync was accepted; the copy runs afterwards, so its result is polled
		// below.
		assertEquals(200, handle(HTTPClientDef.action_sync, sync).getStatus_code());

		SyncResultQueryParam query = new SyncResultQueryParam();
		query.setId("sync-1");
		SyncResultResponse res = (SyncResultResponse) handle(HTTPClientDef.action_syncresurtquery, query);
		// Up to 300 polls 100 ms apart, about 30 seconds, while the status stays executing.
		for (int i = 0; i < 300 && res.getSync_status() == SyncResultResponse.status_executing; i++) {
			Thread.sleep(100);
			res = (SyncResultResponse) handle(HTTPClientDef.action_syncresurtquery, query);
		}
		assertEquals(SyncResultResponse.status_success, res.getSync_status());
		// Only target 1's id is recorded as done, yet the overall status is success despite the
		// unreachable target 2.
		assertEquals(Arrays.asList(1L), res.getIds());
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(other.files, "cinfin/sync.bin").toPath()));

		query.setId("no-such-sync");
		res = (SyncResultResponse) handle(HTTPClientDef.action_syncresurtquery, query);
		// An unknown id answers notfound rather than a params error.
		assertEquals(SyncResultResponse.status_notfound, res.getSync_status());
	}
}
