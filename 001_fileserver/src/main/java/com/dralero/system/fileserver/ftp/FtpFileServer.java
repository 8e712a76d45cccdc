/*
 * Wraps an Apache FtpServer in a single enum instance. The constructor runs init, which reads
 * Config to build one listener with a passive port range, one user with rate, login and write
 * permissions, and the connection limits, then creates the server. start retries init if creation
 * failed, then starts a stopped server or resumes a suspended one. An exception during init is
 * logged and leaves the server field as it was.
 */
package com.dralero.system.fileserver.ftp;

import com.dralero.system.fileserver.IServer;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.log4j.Logger;

public enum FtpFileServer implements IServer {
	INSTANCE;

	private Logger logger = Logger.getLogger(FtpFileServer.class);

	/**
	 * Null until init succeeds; start, stop, suspend and isRunning test for null first.
	 */
	private FtpServer server = null;

	private FtpFileServer() {
		init();
	}

	private void init() {
		try {
			Config config = Config.INSTANCE;
			FtpServerFactory serverFactory = new FtpServerFactory();
			ListenerFactory factory = new ListenerFactory();

			factory.setPort(config.getInteger(ConfigDef.FTP_SERVER_PORT));
			String passiveAddress =config.getString(ConfigDef.FTP_PASV_IP);
			// The control port listens on the passive address too, not on every interface.
			factory.setServerAddress(passiveAddress);
			Integer passiveMinPort=config.getInteger(ConfigDef.FTP_PASV_MIN_PORT);
			Integer passiveMaxPort=config.getInteger(ConfigDef.FTP_PASV_MAX_PORT);
			String passivePorts="";
			// The range is normalised so min and max may be swapped in conf.xml; for example, min
			// 50100 and max 50000 gives "50000-50100".
			if(passiveMinPort>passiveMaxPort){
				passivePorts=passiveMaxPort+"-"+passiveMinPort;
			}else{
				passivePorts=passiveMinPort+"-"+passiveMaxPort;
			}
			DataConnectionConfigurationFactory dcFactory =new DataConnectionConfigurationFactory();
			dcFactory.setPassiveAddress(passiveAddress);
			dcFactory.setPassivePorts(passivePorts);
			DataConnectionConfiguration dcf=dcFactory.createDataConnectionConfiguration();
			
			factory.setDataConnectionConfiguration(dcf);
			serverFactory.addListener("default", factory.createListener());
			PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();

			UserManager userManager = userManagerFactory.createUserManager();

			BaseUser user = new BaseUser();
			// The root path is appended directly to the home property, so it needs a leading
			// separator; the defaults give <home>/Cinfin/ftp.
			user.setHomeDirectory(System.getProperty("cinfin.fileserver.home")
					+ config.getString(ConfigDef.FTP_ROOT_PATH));
			user.setName(config.getString(ConfigDef.FTP_USERNAME));
			user.setPassword(config.getString(ConfigDef.FTP_PASSWORD));
			// Without a configured password the account stays disabled.
			user.setEnabled(config.getString(ConfigDef.FTP_PASSWORD) != null);

			List<Authority> authorities = new LinkedList<Authority>();
			// 上传/下载速度设置
			int downloadSpeedLimit = config.getInteger(ConfigDef.FTP_DOWNLOAD_SPEED_LIMIT);
			int uploadSpeedLimit = config.getInteger(ConfigDef.FTP_UPLOAD_SPEED_LIMIT);
			// Limits are set in KiB per second and multiplied by 1024 into bytes per second: 1000
			// gives 1024000 for downloads and 100 gives 102400 for uploads. A download limit of
			// zero or less adds no rate permission, so the upload limit is then ignored as well.
			if (downloadSpeedLimit > 0) {
				TransferRatePermission speed=new TransferRatePermission(1024 * downloadSpeedLimit, 1024 * uploadSpeedLimit);
				authorities.add(speed);
			}
			// 最大连接设置
			ConcurrentLoginPermission loginPermission = new ConcurrentLoginPermission(
					config.getInteger(ConfigDef.FTP_MAX_THREAD),
					config.getInteger(ConfigDef.FTP_MAX_CONCURRENT_LOGINS_PER_IP));
			// This permission reuses FTP_MAX_THREAD as the user's overall concurrent-login cap,
			// next to the per-IP cap.
			authorities.add(loginPermission);
			// 赋予写权限
			WritePermission write =new WritePermission("/");
			// Write access is granted from "/", the user's home directory, so the whole tree under
			// it is writable.
			authorities.add(write);
			 
			user.setAuthorities(authorities);
			try {
				userManager.save(user);
			} catch (FtpException e) {
				logger.error("");
			}
			serverFactory.setUserManager(userManager);

			// 连接配置
			ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
			int maxThread = config.getInteger(ConfigDef.FTP_MAX_THREAD);
			// The same value caps both the total logins and the server's threads.
			connectionConfigFactory.setMaxLogins(maxThread);
			connectionConfigFactory.setMaxThreads(maxThread);
			ConnectionConfig connectionConfig = connectionConfigFactory.createConnectionConfig();
			serverFactory.setConnectionConfig(connectionConfig);

			server = serverFactory.createServer();
		} catch (Exception e1) {
			logger.error("init ftp server failed:", e1);
		}

	}

	@Override
	public void start() {
		if (server == null) {
			init();
		}
		if (server == null) {
			logger.error("ftp server start failed,server == null");
			return;
		}

		// A successful start returns at once; if start throws, control falls through to the
		// suspended check.
		if (server.isStopped()) {
			try {
				logger.debug("ftp server start at " + new Date());
				server.start();
				return;
			} catch (FtpException e) {
				logger.error("ftp server start failed", e);
			}
		}

		// Resumes a server paused by suspend; start on a running server does nothing.
		if (server.isSuspended()) {
			server.resume();
		}
	}

	@Override
	public void stop() {
		if (server == null) {
			return;
		}
		try {
			if (!server.isStopped()) {
				server.stop();
			}
		} catch (Exception e) {
			logger.debug("stop ftp server failed", e);
		}
	}

	public void suspend() {
		if (server == null) {
			return;
		}
		try {
			// Only a running server is suspended; a stopped one stays stopped, so start can still
			// start it.
			if (!server.isSuspended() && !server.isStopped()) {
				server.suspend();
			}
		} catch (Exception e) {
			logger.debug("ftp服务器停止失败", e);
		}
	}

	@Override
	public void reset() {
		// Reset rebuilds the server from the current Config values, so changes made through
		// Config.set take effect. stop runs first so the old server is shut down before init
		// replaces the field.
		stop();
		init();
		start();
	}

	public boolean isRunning() {
		// True only when a server exists and is neither stopped nor suspended.
		return !(server == null || server.isStopped() || server.isSuspended());
	}

}
