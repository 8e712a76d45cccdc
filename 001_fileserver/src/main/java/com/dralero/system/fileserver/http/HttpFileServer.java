/*
 * Builds, starts, stops and rebuilds one embedded Jetty server for the file store, held as an enum
 * singleton. init reads conf/jetty.xml under the home directory given by a system property and
 * applies the configured port. It then sets up a web app rooted at that home's Files folder and
 * publishes that root in Bootstrap.WEB_PATH, which the actions resolve their paths against.
 * Requests pass the common and secure filters first, then POST traffic goes to the dispatcher
 * servlet and file paths to the default or rate-limited servlet behind RangeFilter.
 */
package com.dralero.system.fileserver.http;

import com.dralero.system.fileserver.IServer;
import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.http.config.HttpConfig;
import com.dralero.system.fileserver.http.filter.CommonFilter;
import com.dralero.system.fileserver.http.filter.RangeFilter;
import com.dralero.system.fileserver.http.filter.secure.SecureFilter;
import com.dralero.system.fileserver.http.servlet.DebugServlet;
import com.dralero.system.fileserver.http.servlet.DefaultServletWithLimit;
import com.dralero.system.fileserver.http.servlet.DispatcherServlet;
import com.dralero.system.fileserver.http.servlet.ErrorServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

public enum HttpFileServer implements IServer {
	INSTANCE;

	Logger logger = Logger.getLogger(HttpFileServer.class);
	public final static String ERROR_PATH = "/error";
	public final static String POST_PATH = "/post";
	public final static String DEBUG_PATH = "/debug";
	final static String LIMIT_SERVLET_NAME = "defaultWithLimit";
	/**
	 * Replaced by every init call; start, stop and getServer all act on whichever instance was
	 * built last.
	 */
	private Server server = null;

	/**
	 * Runs when the enum constant is first initialised, so the first use of INSTANCE builds the
	 * server; start only rebuilds it if server is still null.
	 */
	HttpFileServer() {
		init();

	}

	private void init() {
		try {
			server = new Server();
			server.setSendServerVersion(false);
			String jettyXml = System.getProperty("cinfin.fileserver.home") + File.separatorChar + "conf" + File.separatorChar + "jetty.xml";
			InputStream inputStream = new FileInputStream(jettyXml);
			XmlConfiguration configuration = new XmlConfiguration(inputStream);
			// XmlConfiguration has already parsed the stream in its constructor, so closing it
			// before configure loses nothing.
			inputStream.close();
			configuration.configure(server);
			Config config = Config.INSTANCE;


			Integer port = config.getInteger(ConfigDef.HTTP_SERVER_PORT);
			if (port != null) {
				// jetty.xml must declare at least one connector; the first one takes the
				// configured port, and without a setting it keeps the port from the XML.
				server.getConnectors()[0].setPort(port);
			}
			WebAppContext wac = new WebAppContext();
			wac.setContextPath("/");

			Bootstrap.WEB_PATH = System.getProperty("cinfin.fileserver.home") + File.separatorChar + "Files";
			wac.setWar(Bootstrap.WEB_PATH);


			addUtf8Filter(wac);
			addSecureFilter(wac);
			ServletHolder servlet = new ServletHolder(new DispatcherServlet());
			wac.addServlet(servlet, POST_PATH);

			Integer downloadSpeedLimit = Config.INSTANCE.getInteger(ConfigDef.HTTP_DOWNLOAD_SPEED_LIMIT);
			// An empty or non-numeric limit reads as null and means no limit.
			if (downloadSpeedLimit == null || downloadSpeedLimit <= 0) {
			} else {
				logger.debug("开启下载限速，限制大小为：" + downloadSpeedLimit + "kbps");
				ServletHolder limit = new ServletHolder(LIMIT_SERVLET_NAME, new DefaultServletWithLimit());
				wac.addServlet(limit, "/*");
			}

			// A request for a file path, served by the default servlet or the limited one, goes
			// through RangeFilter to DownloadAction.
			FilterHolder range = new FilterHolder(new RangeFilter());
			FilterMapping rangeMapping = new FilterMapping();
			rangeMapping.setFilterName(range.getName());
			rangeMapping.setServletNames(new String[] { "default", LIMIT_SERVLET_NAME });
			wac.getServletHandler().addFilter(range, rangeMapping);

			ServletHolder error = new ServletHolder(new ErrorServlet());
			wac.addServlet(error, ERROR_PATH);
			ServletHolder debug = new ServletHolder(new DebugServlet());
			wac.addServlet(debug, DEBUG_PATH);

			// Each HttpConfig filter guards only direct requests to /post; a filter that fails to
			// register is logged and skipped so the rest still load.
			for (Filter filter : HttpConfig.filters) {
				try {
					FilterHolder holder = new FilterHolder(filter);
					wac.addFilter(holder, POST_PATH, EnumSet.of(DispatcherType.REQUEST));
				} catch (Exception e) {
					logger.error("add filter failed", e);
				}
			}
			// Set after all servlets and filters are added, so start sees the finished context.
			server.setHandler(wac);
		} catch (Exception e) {
			logger.error("start http server failed ", e);
		}
	}

	@Override
	public void start() {
		if (server == null) {
			init();
		}
		if (server == null) {
			logger.error("http server start failed");
			return;
		}
		try {
			logger.debug("http server started at " + new Date());
			server.start();
		} catch (Exception e) {
			logger.error("http server started failed", e);
		}

	}

	@Override
	public void stop() {
		if (server == null) {
			return;
		}
		try {
			logger.debug("stop http server");
			server.stop();
		} catch (Exception e) {
			logger.error("http server stop failed", e);
		}
	}

	@Override
	public void reset() {
		// Stops the old server before init replaces it, then starts the new one, so the old
		// connector has released its port when the new one binds.
		this.stop();
		this.init();
		this.start();
	}

	public Server getServer() {
		return server;
	}

	private void addUtf8Filter(WebAppContext wac) {
		FilterHolder commonFilter = new FilterHolder(new CommonFilter());
		// All dispatcher types are listed, so forwards, includes and error dispatches to /error
		// pass this filter too, ahead of the filters added later.
		wac.addFilter(commonFilter, "/*", EnumSet.allOf(DispatcherType.class));

	}

	private void addSecureFilter(WebAppContext wac) {
		FilterHolder xssFilter = new FilterHolder(new SecureFilter());
		wac.addFilter(xssFilter, "/*", EnumSet.allOf(DispatcherType.class));
	}

}
