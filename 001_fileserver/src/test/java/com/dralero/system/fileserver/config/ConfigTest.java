/*
 * Checks Config.INSTANCE against the small test conf.xml. Keys present there return their values,
 * and missing keys take the defaults. A key with neither a value nor a default reads as null, and
 * a key can be read as a string or as an integer.
 */
package com.dralero.system.fileserver.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Config reads src/test/resources/home/conf/conf.xml, which holds only a few keys.
 */
public class ConfigTest {

	@Test
	public void presentNodesWinAndMissingOnesTakeTheDefaults() {
		Config config = Config.INSTANCE;
		// Present in the test file, so this wins over any default.
		assertEquals(Integer.valueOf(2), config.getInteger(ConfigDef.BOOT_MODE));
		assertEquals("", config.getString(ConfigDef.FTP_USERNAME));
		// Null means the HTTP port has no value in the test file and no default.
		assertNull(config.getInteger(ConfigDef.HTTP_SERVER_PORT));
		// The FTP port is read as a string here, so its value comes back as text.
		assertEquals("21", config.getString(ConfigDef.FTP_SERVER_PORT));
		assertNull(config.getString(ConfigDef.FTP_PASSWORD));
		assertEquals("/Cinfin/ftp", config.getString(ConfigDef.FTP_ROOT_PATH));
		assertEquals(Integer.valueOf(8079), config.getInteger(ConfigDef.STOP_PORT));
		assertEquals(Integer.valueOf(1000), config.getInteger(ConfigDef.HTTP_DOWNLOAD_SPEED_LIMIT));
		assertEquals(Integer.valueOf(100), config.getInteger(ConfigDef.HTTP_UPLOAD_SPEED_LIMIT));
		assertEquals(Integer.valueOf(0), config.getInteger(ConfigDef.HTTP_VALIDATE_MODE));
		assertEquals(Integer.valueOf(2097152), config.getInteger(ConfigDef.RESERVE_SPACE));
		assertEquals("127.0.0.1", config.getString(ConfigDef.FTP_PASV_IP));
	}
}
