package com.dralero.system.httpfileserverclient.service.http;

import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.ProtocolConfig;
import com.dralero.system.httpfileserverclient.tools.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.commons.fileupload.FileUploadException;

/**
 * @<div>HTTP file download client</div> <PostTarget></PostTarget>
 */
public class HTTPFileDownloadClient {
	/**
	 * @<div>File Download Status</div>
	 */
	enum DOWNLOAD_DEF {
		/**
		 * @<div>File download successfully</div>
		 */
		DOWNLOAD_SUCCESS,

		/**
		 * @<div>File download failed</div>
		 */
		DOWNLOAD_FAIL,

		/**
		 * @<div>File download lock</div>
		 */
		DOWNLOAD_FILE_LOCK,

		/**
		 * @<div>File does not exist</div>
		 */
		DOWNLOAD_FILE_NOT_EXIST
	}

	/**
	 * @Server Proxy Information<p>
	 *         </PostTarget>
	 */
	private PostTarget target;
	/**
	 * @<div>Download parameters: refer to source code definition</div>
	 *           </DownloadParam>
	 */
	private DownloadParam param;
	private InputStream in;
	private HttpURLConnection conn;

	/**
	 * @<div>Initialize instance with a target</div>
	 * @param target
	 *            PostTarget</PostTarget>
	 */
	public HTTPFileDownloadClient(PostTarget target) {
		this.target = target;
	}

	/**
	 * @<div>Initialize instance with a target and parameters</div>
	 * @param target
	 *            target</PostTarget>
	 * @param param
	 *            param</DownloadParam>
	 */
	public HTTPFileDownloadClient(PostTarget target, DownloadParam param) {
		this.target = target;
		this.param = param;
	}

	/**
	 * @Initialize connection target and parameters
	 */
	@SuppressWarnings("static-access")
	private boolean init() throws Exception {
		// Returns false without opening a connection when the target, param or file name is
		// missing; in then stays null.
		if (null == target || null == param || null == param.getFilename()) {
			return false;
		}
		String urlStr = "";
		String dirPath = param.getDir();
		// A directory gets a trailing slash before it is joined to the file name. For example, dir
		// "logs" and file "a.txt" become URLEncoder's "logs%2F" followed by "a.txt", so the slash
		// is encoded too.
		if (StringUtil.isNotEmpty(dirPath)) {
			if (!dirPath.endsWith("/") && !dirPath.endsWith("\\")) {
				dirPath = dirPath + "/";
			}
			urlStr += URLEncoder.encode(dirPath, HTTPClientDef.PARAM_ENCODE);
		}
		urlStr += URLEncoder.encode(param.getFilename(), HTTPClientDef.PARAM_ENCODE);
		System.out.println("urlStr:" + urlStr);
		target.setExtraURL(urlStr);
		
		this.conn = ProtocolConfig.addProtocolByProtocolConfig(target);

		// Send header information
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(HTTPClientDef.CONNECT_TIMEOUT);
		conn.setReadTimeout(HTTPClientDef.READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty(HTTPClientDef.HEADER_AGENT, HTTPClientDef.AGENT_SERVER);
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty(HTTPClientDef.HEADER_PWD, target.getPassword());
		conn.setRequestProperty(HTTPClientDef.HEADER_USER_NAME, target.getUserName());
		// A Range header is sent only for a positive start, and its end is inclusive. Start 100
		// with length 50 asks for bytes=100-149. A length of 0 or less leaves the range open, as
		// bytes=100-.
		if (param.getStartPosition() > 0) {
			String range = param.getStartPosition() + "-";
			if (param.getLength() > 0) {
				range += param.getStartPosition() + param.getLength() - 1;
			}
			System.out.println("Range:" + range);
			conn.setRequestProperty(HTTPClientDef.HEADER_RANGE, "bytes=" + range);
		}
		// connect() sends the request. Only CODE_OK opens the body stream, CODE_FILE_USING throws,
		// and any other status returns false with no stream.
		conn.connect();
		// Check the response
		if (this.conn.getResponseCode() == HTTPClientDef.CODE_OK) {
			this.in = conn.getInputStream();
			return true;
		} else if (this.conn.getResponseCode() == HTTPClientDef.CODE_FILE_USING) {
			throw new FileUploadException("\u6587\u4ef6\u88ab\u5360\u7528\uff1a" + param.getFilename());
		} else {
			return false;
		}
	}

	/**
	 * @<div>Input stream</div> After obtaining the input stream, be sure to close the
	 *           connection<p>
	 * @return
	 * @throws Exception
	 */
	public InputStream getInputStream() throws Exception {
		// Connects lazily on the first call. If init returns false the result is null, so check it
		// before reading. The connection stays open until close() is called.
		if (null == in) {
			init();
		}
		return this.in;
	}

	/**
	 * @<div>Close network connections</div>
	 */
	public void close() {
		if (this.conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Creates any missing parent directories of the local path so FileOutputStream can open the
	 * file.
	 */
	private void checkDir(String file) {
		File tmp = new File(file);
		File parent = tmp.getParentFile();
		// A bare file name has no parent directory to create
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * @<div>Download the whole file to a local path</div> Uses streams, so large files
	 *           are supported
	 * @param file
	 *            Download full path file name
	 * @throws Exception
	 */
	public void download(String file) throws Exception {
		if (null == param) {
			throw new NullPointerException("param is null");
		}
		if (null == file || file.trim().length() == 0) {
			throw new NullPointerException("file is null");
		}
		// A whole-file download clears start and length so init sends no Range header. This
		// overwrites any range already set on param.
		param.setStartPosition(0);
		param.setLength(0);
		BufferedOutputStream out = null;
		try {
			// A false init becomes an exception for the catch below. Every exception here,
			// including the file-in-use one from init, is logged and thrown on to the caller.
			if (!init()) {
				throw new Exception();
			}
			checkDir(file);
			out = new BufferedOutputStream(new FileOutputStream(file));
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}
		} catch (Exception e) {
			printLog("\u6587\u4ef6\u4e0b\u8f7d\u51fa\u73b0\u5f02\u5e38", e);
			throw e;
		} finally {
			// The local file is closed before the connection is dropped. close() also runs when
			// init failed.
			if (null != out) {
				out.close();
			}
			close();
		}
	}

	/**
	 * @GET
	 * </PostTarget>
	 */
	public PostTarget getTarget() {
		return target;
	}

	/**
	 * @SET
	 * @param target
	 *            </PostTarget>
	 */
	public void setTarget(PostTarget target) {
		this.target = target;
	}

	/**
	 * @GET
	 * </DownloadParam>
	 */
	public DownloadParam getParam() {
		return param;
	}

	/**
	 * @SET
	 * @param param
	 *            </DownloadParam>
	 */
	public void setParam(DownloadParam param) {
		this.param = param;
	}

	/**
	 * @<div>Testing method: Download files and download to a local file</div>
	 */
	private static void testGetInputStream() {
		PostTarget target = new PostTarget();
		target.setIp(System.getProperty("cinfin.fileserver.ip", "192.168.13.62"));
		target.setPort(Integer.getInteger("cinfin.fileserver.port", 8080));
		DownloadParam param = new DownloadParam();
		param.setDir("cinfin1");
		String name = "output.log";
		param.setFilename(name);
		param.setStartPosition(0);
		HTTPFileDownloadClient client = new HTTPFileDownloadClient(target, param);
		try {
			FileOutputStream out = new FileOutputStream("d:\\log.log");
			InputStream in = client.getInputStream();
			int size = 0;
			byte[] bytes = new byte[1024];
			while ((size = in.read(bytes)) != -1) {
				out.write(bytes, 0, size);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			client.printLog("", e);
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				client.printLog("", e);
			}
		}
	}

	/**
	 * @Prints a message and the stack trace
	 * @param msg
	 * @param e
	 */
	private void printLog(String msg, Exception e) {
		System.out.print(msg);
		e.printStackTrace();

	}

	/**
	 * @test
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			testGetInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
