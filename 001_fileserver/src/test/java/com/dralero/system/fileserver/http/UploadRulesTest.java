/*
 * Exercises how the upload action treats its position field, how a zip upload is unpacked by its
 * extra parameter, the free space refusal and the download range check. Every test posts to one
 * shared server and reads the results straight back from its files root.
 */
package com.dralero.system.fileserver.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralero.system.fileserver.ServerProcess;
import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.ExtraParam;
import com.dralero.system.fileserverbean.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The positions, unzip and free space rules of the multipart upload, and the range check of the
 * download action.
 */
public class UploadRulesTest {
	static ServerProcess server;

	@BeforeClass
	public static void start() throws Exception {
		server = ServerProcess.open();
	}

	/**
	 * Builds an upload into the rules directory; the position chooses how the body is written, as
	 * the first test traces.
	 */
	static UploadParam param(String name, long position) {
		UploadParam param = new UploadParam();
		param.setDir("rules");
		param.setLocFileName(name);
		param.setPosition(position);
		return param;
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(server.files, path).toPath());
	}

	@Test
	public void positionsAppendRefuseAndResume() throws Exception {
		// Position 0 writes from the start and -1 appends, so the file reads hello world, 11
		// bytes.
		assertEquals(200, server.post("upload", param("a.txt", 0), "hello".getBytes()));
		assertEquals(200, server.post("upload", param("a.txt", -1), " world".getBytes()));
		assertArrayEquals("hello world".getBytes(), read("rules/a.txt"));
		// -2 is refused with 600 once the file exists, 12 lies past the 11-byte end and gives 604,
		// and a non-zero position on a missing file gives 404.
		assertEquals(600, server.post("upload", param("a.txt", -2), "x".getBytes()));
		assertEquals(604, server.post("upload", param("a.txt", 12), "x".getBytes()));
		assertEquals(404, server.post("upload", param("none.txt", 3), "x".getBytes()));
		// Position 6 overwrites from byte 6: hello plus there gives hello there, still 11 bytes.
		assertEquals(200, server.post("upload", param("a.txt", 6), "there".getBytes()));
		assertArrayEquals("hello there".getBytes(), read("rules/a.txt"));
		// Position 0 again leaves only the new 3 bytes, so the old tail is cut off.
		assertEquals(200, server.post("upload", param("a.txt", 0), "bye".getBytes()));
		assertArrayEquals("bye".getBytes(), read("rules/a.txt"));
		// -2 creates a file that does not exist yet, and the server must not keep it open
		// afterwards.
		assertEquals(200, server.post("upload", param("new.txt", -2), "first".getBytes()));
		assertArrayEquals("first".getBytes(), read("rules/new.txt"));
		assertFalse(server.holdsOpen(new File(server.files, "rules/new.txt")));
		assertEquals(200, server.post("uploadEx", param("ex.txt", -2), "raw".getBytes()));
		assertArrayEquals("raw".getBytes(), read("rules/ex.txt"));
	}

	@Test
	public void listedZipEntriesAreUnpacked() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : new String[] { "one.txt", "two.txt", "sub/three.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		UploadParam param = param("pack.zip", 0);
		ExtraParam extra = new ExtraParam();
		extra.setExtraFileType(UploadParam.EXTRA_FILE_TYPE_ZIP);
		extra.setSaveFileName("unpacked");
		extra.setExtraFileNameList(Arrays.asList("one.txt", "sub/three.txt"));
		param.setExtraParam(extra);
		// The zip is stored as sent under rules, and the listed entries land in cinfin/unpacked;
		// two.txt is not listed, and sub/three.txt produces no sub directory there.
		assertEquals(200, server.post("upload", param, zip.toByteArray()));
		assertArrayEquals(zip.toByteArray(), read("rules/pack.zip"));
		assertArrayEquals("one.txt".getBytes(), read("cinfin/unpacked/one.txt"));
		assertFalse(new File(server.files, "cinfin/unpacked/two.txt").exists());
		assertFalse(new File(server.files, "cinfin/unpacked/sub").exists());

		// With the file save type the save name is a single file in cinfin, and the 100 bytes
		// written before are replaced by the first entry's content.
		extra.setSaveFileType(UploadParam.EXTRA_FILE_SAVE_TYPE_FILE);
		extra.setSaveFileName("single.txt");
		server.write("cinfin/single.txt", 100);
		assertEquals(200, server.post("upload", param, zip.toByteArray()));
		assertArrayEquals("one.txt".getBytes(), read("cinfin/single.txt"));
	}

	@Test
	public void tooLittleFreeSpaceGives608() throws Exception {
		File moved = new File(server.home, "Files.moved");
		// a missing web root reports no free space at all
		Files.move(server.files.toPath(), moved.toPath());
		try {
			assertEquals(608, server.post("upload", param("b.txt", 0), "x".getBytes()));
		} finally {
			// Moved back in finally so the other tests on the shared server find the files root
			// again.
			Files.move(moved.toPath(), server.files.toPath());
		}
	}

	@Test
	public void downloadPastTheEndGives604() throws Exception {
		server.write("rules/hundred.bin", 100);
		DownloadParam param = new DownloadParam();
		param.setDir("rules");
		param.setFilename("hundred.bin");
		param.setStartPosition(90);
		param.setLength(11);
		// Start 90 plus length 11 is 101, past the 100-byte file, so 604; with length 10 the range
		// ends exactly at 100 and succeeds.
		assertEquals(604, server.post("download", param, null));
		param.setLength(10);
		assertEquals(200, server.post("download", param, null));
	}
}
