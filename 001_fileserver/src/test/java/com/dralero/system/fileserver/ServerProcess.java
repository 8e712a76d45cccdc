package com.dralero.system.fileserver;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.util.Base64Tool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.stream.Stream;

/**
 * Test helper: runs Bootstrap.main in a JVM of its own on a temporary copy of the shipped home,
 * with free ports on 127.0.0.1 and the given conf.xml values.
 */
public class ServerProcess {
	private static final Map<String, ServerProcess> SHARED = new HashMap<String, ServerProcess>();
	private static int pasvBase = 51000 + new Random().nextInt(50) * 100;

	public final File home;
	public final File files;
	public final int httpPort;
	public final int ftpPort;
	public final int stopPort;
	private final Process process;

	/**
	 * One server per name for the whole test run, stopped when the run ends.
	 */
	public static synchronized ServerProcess shared(String name, String... conf) throws Exception {
		ServerProcess server = SHARED.get(name);
		if (server == null) {
			final ServerProcess started = new ServerProcess(conf);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> started.stop()));
			SHARED.put(name, started);
			server = started;
		}
		return server;
	}

	/**
	 * The shipped home with both servers and no speed limits.
	 */
	public static ServerProcess open() throws Exception {
		return shared("open", "http_download_speed_limit", "0", "http_upload_speed_limit", "0");
	}

	/**
	 * HTTP only, credentials checked on every request, 64 KB/s each way.
	 */
	public static ServerProcess limited() throws Exception {
		return shared("limited", "system.boot_mode", "1", "http_validate_mode", "1",
				"http_download_speed_limit", "64", "http_upload_speed_limit", "64");
	}

	/**
	 * @param conf pairs of conf.xml element name and value
	 */
	public ServerProcess(String... conf) throws Exception {
		home = Files.createTempDirectory("fileserver-home").toFile();
		File confDir = new File(home, "conf");
		confDir.mkdirs();
		for (File file : new File("home/conf").listFiles()) {
			Files.copy(file.toPath(), new File(confDir, file.getName()).toPath());
		}
		files = new File(home, "Files");
		files.mkdirs();
		new File(home, "ftp").mkdirs();
		httpPort = freePort();
		ftpPort = freePort();
		stopPort = freePort();
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("http_server_port", "" + httpPort);
		values.put("ftp_server_port", "" + ftpPort);
		values.put("system.stop.port", "" + stopPort);
		values.put("ftp_server_pasv_port_min", "" + pasvBase);
		values.put("ftp_server_pasv_port_max", "" + (pasvBase += 20));
		pasvBase += 1;
		for (int i = 0; i < conf.length; i += 2) {
			values.put(conf[i], conf[i + 1]);
		}
		File confXml = new File(confDir, "conf.xml");
		String xml = new String(Files.readAllBytes(confXml.toPath()), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			xml = xml.replaceAll("<" + entry.getKey() + ">[^<]*</",
					Matcher.quoteReplacement("<" + entry.getKey() + ">" + entry.getValue() + "</"));
		}
		Files.write(confXml.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		process = java(Bootstrap.class).redirectErrorStream(true).redirectOutput(new File(home, "server.log"))
				.start();
		String mode = xml.replaceAll("(?s).*<system.boot_mode>([^<]*)<.*", "$1");
		if (!mode.equals("2")) {
			waitForPort(httpPort);
		}
		if (!mode.equals("1")) {
			waitForPort(ftpPort);
		}
	}

	/**
	 * A JVM on the test classpath that runs main with this home and trusts its certificate; extra
	 * options go before the class name.
	 */
	public ProcessBuilder java(Class<?> main, String... options) {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dcinfin.fileserver.home=" + home,
				"-Djavax.net.ssl.trustStore=" + new File(home, "conf/keystore.p12"),
				"-Djavax.net.ssl.trustStorePassword=fileserver"));
		command.addAll(Arrays.asList(options));
		command.add(main.getName());
		return new ProcessBuilder(command);
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static boolean isListening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void waitForPort(int port) throws Exception {
		for (int i = 0; i < 300 && !isListening(port); i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("server ended: " + log());
			}
			Thread.sleep(100);
		}
	}

	public String log() throws IOException {
		return new String(Files.readAllBytes(new File(home, "server.log").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Sends stop to the stop port and removes the home; returns the exit code, or -1 if the process
	 * had to be killed.
	 */
	public int stop() {
		int code = -1;
		try (Socket socket = new Socket("127.0.0.1", stopPort)) {
			socket.getOutputStream().write("stop\n".getBytes());
			socket.getOutputStream().flush();
			if (process.waitFor(20, TimeUnit.SECONDS)) {
				code = process.exitValue();
			}
		} catch (Exception e) {
			// killed below
		}
		process.destroyForcibly();
		try (Stream<Path> paths = Files.walk(home.toPath())) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			// a temporary folder left behind
		}
		return code;
	}

	public PostTarget target() {
		return new PostTarget("127.0.0.1", httpPort);
	}

	public PostTarget targetWithUser() {
		PostTarget target = target();
		target.setUserName("root");
		target.setPassword("123456");
		return target;
	}

	/**
	 * Writes size random bytes to file (under Files when the path is relative) and returns it.
	 */
	public File write(String path, int size) throws IOException {
		File file = new File(path).isAbsolute() ? new File(path) : new File(files, path);
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		new Random().nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Whether the process with this pid holds file open, as /proc lists its descriptors.
	 */
	public static boolean holdsOpen(long pid, File file) throws IOException {
		Path path = file.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(new File("/proc/" + pid + "/fd").toPath())) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (IOException e) {
					return false;
				}
			});
		}
	}

	public boolean holdsOpen(File file) throws IOException {
		return holdsOpen(process.pid(), file);
	}

	/**
	 * POSTs one action as the protocol defines it and returns the status code; headers are pairs of
	 * name and value, User-Agent is ManagerServer unless one is given. The body goes as one
	 * multipart file part, or as it is for uploadEx.
	 */
	public int post(String action, IPostParam param, byte[] body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:" + httpPort + "/post")
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "ManagerServer");
		if (action != null) {
			conn.setRequestProperty("Action", action);
		}
		if (param != null) {
			conn.setRequestProperty("Params", Base64Tool.encode(param.toXml()));
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				if ("uploadEx".equals(action)) {
					out.write(body);
				} else {
					out.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes());
					out.write(body);
					out.write("\r\n--b--\r\n".getBytes());
				}
			}
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}
}
