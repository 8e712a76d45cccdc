package com.dralero.system.fileserver.bootstrap;

import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.ftp.FtpFileServer;
import com.dralero.system.fileserver.http.HttpFileServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 停止监听：在127.0.0.1的system.stop.port端口等待，收到一行stop时停止http和ftp服务器并结束进程
 */
public class Monitor extends Thread {
	static Logger logger = Logger.getLogger(Monitor.class);

	private ServerSocket serverSocket;

	private Monitor(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
		setName("StopMonitor");
		// Daemon, so this endless accept loop never keeps the JVM alive by itself.
		setDaemon(true);
	}

	public static void monitor() {
		int port = Config.INSTANCE.getInteger(ConfigDef.STOP_PORT);
		try {
			// A backlog of 1 is requested, since only one short stop connection is expected at a
			// time.
			new Monitor(new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))).start();
			logger.debug("stop monitor listens on 127.0.0.1:" + port);
		} catch (IOException e) {
			logger.error("start stop monitor failed,port:" + port, e);
		}
	}

	@Override
	public void run() {
		while (true) {
			try (Socket socket = serverSocket.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Any other line, or a connection closed before a line (readLine gives null), just
				// closes the socket, and the loop waits for the next one.
				if ("stop".equals(reader.readLine())) {
					logger.debug("stop command received");
					HttpFileServer.INSTANCE.stop();
					FtpFileServer.INSTANCE.stop();
					System.exit(0);
				}
			} catch (IOException e) {
				// A failed accept or read is logged and the loop carries on.
				logger.error("stop monitor failed", e);
			}
		}
	}
}
