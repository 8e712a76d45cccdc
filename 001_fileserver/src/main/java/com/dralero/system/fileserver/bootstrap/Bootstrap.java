/*
 * Launches the file servers: main loads log4j settings from the conf folder under the
 * cinfin.fileserver.home system property and calls Monitor.monitor. Then init reads the boot mode
 * from Config and starts the HTTP server, the FTP server or both. Log4j is configured before
 * Config or either server enum is first touched, so messages logged while they initialise use
 * those settings.
 */
package com.dralero.system.fileserver.bootstrap;

import com.dralero.system.fileserver.IServer;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.ftp.FtpFileServer;
import com.dralero.system.fileserver.http.HttpFileServer;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Bootstrap {
	static Logger logger = Logger.getLogger(Bootstrap.class);

	static List<IServer> STARTED_SERVERS = new ArrayList<IServer>();

	static String CINFIN_FILESERVER_HOME = System.getProperty("cinfin.fileserver.home");

	public static String WEB_PATH = "";

	public void init() {

		int bootMode = Config.INSTANCE.getInteger(ConfigDef.BOOT_MODE);
		logger.debug("StartUp type = " + bootMode);

		logger.debug("-------------------------------------------------------------------");
		logger.debug("Runtime home = " + CINFIN_FILESERVER_HOME);
		logger.debug("-------------------------------------------------------------------");

		// Mode 1 starts only HTTP, 2 only FTP and 3 both; any other value also starts both, HTTP
		// first.
		switch (bootMode) {
		case ConfigDef.BOOT_ONLY_HTTP:
			HttpFileServer.INSTANCE.start();
			break;
		case ConfigDef.BOOT_ONLY_FTP:
			FtpFileServer.INSTANCE.start();
			break;
		case ConfigDef.BOOT_ALL:
			HttpFileServer.INSTANCE.start();
			FtpFileServer.INSTANCE.start();
			break;
		default:
			HttpFileServer.INSTANCE.start();
			FtpFileServer.INSTANCE.start();
			break;
		}

	}

	public static void main(String[] args) throws MalformedURLException {
		// Example: with the home property /opt/fs on Unix this yields
		// /opt/fs/conf/log4j.properties.
		String log4jConfigFilePath = System.getProperty("cinfin.fileserver.home") + File.separatorChar + "conf"
				+ File.separatorChar + "log4j.properties";

		PropertyConfigurator.configure(log4jConfigFilePath);
		Monitor.monitor();
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.init();
	}
}
