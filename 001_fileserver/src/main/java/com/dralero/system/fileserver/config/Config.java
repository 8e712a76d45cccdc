/*
 * Loads the server settings once, when the INSTANCE constant is first used. The constructor opens
 * conf/conf.xml under the cinfin.fileserver.home system property, parses it with Dom4jTool and
 * fills a string map through readValueFromConf. Getters read that map, and the public set can
 * overwrite an entry at run time. If the file is missing or does not parse, the map stays empty
 * and every getter returns null.
 */
package com.dralero.system.fileserver.config;

import com.dralero.system.fileserver.util.Dom4jTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

public enum Config {
	INSTANCE;

	/**
	 * Keys are the ConfigDef names; values stay raw text and are converted only when read.
	 */
	private HashMap<String, String> map;
	private Logger logger;

	private Config() {
		map = new HashMap<String, String>();
		logger = Logger.getLogger(Config.class);

		String confFilesFolder = System.getProperty("cinfin.fileserver.home") + File.separatorChar + "conf"
				+ File.separatorChar;

		String configFilePath = confFilesFolder + "conf.xml";

		System.out.println("=================================================");
		System.out.println(configFilePath);
		System.out.println("=================================================");

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(configFilePath);
		} catch (FileNotFoundException e1) {
			logger.error("can not find " + configFilePath, e1);
			// Returning here skips readValueFromConf, so no defaults are stored either.
			return;
		}

		try {
			Document doc = Dom4jTool.stream2Doc(inputStream);
			if (doc == null) {
				logger.debug("doc is null");
				return;
			}
			readValueFromConf(doc);

		} finally {
			// The finally block also runs after the null-document return, so once the stream is
			// opened it is closed on every path.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("close inputstream failed", e);
				}
			}
		}
	}

	/**
	 * Each key takes the text of /config/<key> if that node is present, otherwise the default
	 * given here. The password has no default: without its node it stays null and no login passes.
	 */
	private void readValueFromConf(Document doc) {
		set(doc, ConfigDef.BOOT_MODE, String.valueOf(ConfigDef.BOOT_ALL));

		set(doc, ConfigDef.FTP_SERVER_PORT, "21");
		set(doc, ConfigDef.FTP_USERNAME, "root");
		set(doc, ConfigDef.FTP_PASSWORD, null);
		set(doc, ConfigDef.FTP_ROOT_PATH, "/Cinfin/ftp");
		set(doc, ConfigDef.FTP_DOWNLOAD_SPEED_LIMIT, "1000");
		set(doc, ConfigDef.FTP_UPLOAD_SPEED_LIMIT, "100");
		set(doc, ConfigDef.FTP_MAX_THREAD, "100");
		set(doc, ConfigDef.FTP_MAX_CONCURRENT_LOGINS_PER_IP, "100");

		set(doc, ConfigDef.HTTP_DOWNLOAD_SPEED_LIMIT, "1000");
		set(doc, ConfigDef.HTTP_MAX_THREAD, "200");
		set(doc, ConfigDef.HTTP_MIN_THREAD, "50");
		set(doc, ConfigDef.HTTP_ROOT_PATH, "/Cinfin/http");
		set(doc, ConfigDef.HTTP_SERVER_ACCEPTOR_NUM, "2");
		set(doc, ConfigDef.HTTP_UPLOAD_SPEED_LIMIT, "100");

		set(doc, ConfigDef.STOP_PORT, "8079");
		set(doc, ConfigDef.RESERVE_SPACE, "2097152");
		set(doc, ConfigDef.HTTP_VALIDATE_MODE, "0");
		set(doc, ConfigDef.HTTP_SERVER_PORT, "8099");

		set(doc, ConfigDef.FTP_PASV_MIN_PORT, "50000");
		set(doc, ConfigDef.FTP_PASV_MAX_PORT, "50100");
		set(doc, ConfigDef.FTP_PASV_IP, "127.0.0.1");
	}

	private void set(Document doc, String key, String defaultValue) {
		// The XPath is absolute, so only a direct child of the root config element counts; for
		// example, key ftp_server_port looks up /config/ftp_server_port.
		Node node = doc.selectSingleNode("/config/" + key);
		if (node != null) {
			// A node that is present but empty stores an empty string, not the default.
			map.put(key, node.getText());
		} else {
			logger.error("can't find node <" + key + ">,use default value:" + defaultValue);
			map.put(key, defaultValue);
		}
	}

	public String getString(String key) {
		return map.get(key);
	}

	public Integer getInteger(String key) {
		try {
			// A missing key or non-numeric text such as "abc" makes valueOf throw; the error is
			// logged and null is returned instead.
			return Integer.valueOf(map.get(key));
		} catch (Exception e) {
			logger.error("get Integer value failed", e);
		}
		return null;
	}

	public void set(String key, String value) {
		map.put(key, value);
	}

	public static String getWarPath() {
		// Gives the file path of the classpath root as the class loader resolves it.
		return Config.class.getResource("/").getPath();
	}
}
