package com.dralero.system.httpfileserverclient.service.http;

import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.QueryFileParam;
import com.dralero.system.fileserverbean.QueryFileResponse;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Base64Tool;
import com.dralero.system.fileserverbean.util.ParamEncodeTool;
import com.dralero.system.httpfileserverclient.service.ProtocolConfig;
import com.dralero.system.httpfileserverclient.tools.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * @<div>HTTP file upload client</div> <PostTarget></PostTarget>
 */
public class HTTPFileUploadClient {

	/**
	 * @<div>File upload definition enumeration</div>
	 */
	enum FileDef {
		/** <div>File exists</div> */
		FileExist,
		/** <div>File uploaded successfully</div> */
		FileUploadSuccess,
		/** <div>File Upload failed</div> */
		FileUploadFail,
		/** <div>Upload file size is smaller than server file size</div> */
		UploadFileSizeSmallerThanServerFileSize
	}
	
	/**
	 * @Boundary is used to define the separation of parameter groups
	 */
	String BOUNDARY = "---------7d4a6d158c9";
	/**
	 * @end of upload term
	 */
	byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
	/**
	 * @Server Proxy Information<p>
	 *         </PostTarget>
	 */
	PostTarget target;
	/**
	 * @<div>Upload Parameters: See source code definition</div>
	 *           </UploadParam>
	 */
	UploadParam param;
	/** File Output Stream */
	OutputStream out;
	private HttpURLConnection conn;
	/**
	 * The file size that currently exists in the server
	 */
	private long serverFileSize;

	/**
	 * @Initialize connection target and parameters
	 */
	@SuppressWarnings("static-access")
	private boolean init() throws Exception {

		// Returns false without setting out when target or param is missing, so getOutputStream
		// then returns null.
		if (null == target || null == param) {
			return false;
		}
		logDebug("filename:" + param.getLocFileName() + " ;dir:" + param.getDir() + " ;position:"
			+ param.getPosition());
		// Every upload posts to the fixed "post" path on the target.
		target.setExtraURL("post");

		conn = ProtocolConfig.addProtocolByProtocolConfig(target);

		conn.setConnectTimeout(HTTPClientDef.CONNECT_TIMEOUT);
		conn.setReadTimeout(HTTPClientDef.READ_TIMEOUT);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false); // do not use cache
		conn.setRequestMethod("POST");
		// Chunked mode sends the body in 2048-byte chunks as it is written, so no length is needed
		// up front. It must be set before the output stream is opened.
		conn.setChunkedStreamingMode(2048);
		// Send header information
		conn.setRequestProperty(HTTPClientDef.HEADER_AGENT, HTTPClientDef.AGENT_SERVER);
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setRequestProperty(HTTPClientDef.HEADER_ACTION, HTTPClientDef.action_upload);
		// Upload parameters travel in a header as XML, encoded by ParamEncodeTool and then Base64,
		// separately from the multipart body.
		conn.setRequestProperty(HTTPClientDef.HEADER_PARAMS, Base64Tool.encode(ParamEncodeTool.encode(param.toXml())));
		conn.setRequestProperty(HTTPClientDef.HEADER_PWD, target.getPassword());
		conn.setRequestProperty(HTTPClientDef.HEADER_USER_NAME, target.getUserName());
		// Opening the output stream connects, so every request setting above must come before this
		// line.
		out = conn.getOutputStream();// output stream
		// Build the multipart part header for the file
		StringBuilder sb = new StringBuilder();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");
		// This opens the only multipart part. The raw file bytes follow it, and closeOutputStream
		// adds the CRLF and the closing boundary that end the part.
		sb.append("Content-Disposition: form-data;name=\"file\";dir=\"aa\";filename=\"" + param.getLocFileName()
			+ "\"\r\n");
		sb.append("Content-Type:application/octet-stream\r\n\r\n");		
		byte[] data = sb.toString().getBytes();
		// Start transferring file contents
		out.write(data);

		return true;
	}

	/**
	 * @<div>Define constructor using a space configuration</div>
	 * @param target
	 *            :Proxy server parameters, see source code definition</PostTarget>
	 */
	public HTTPFileUploadClient(PostTarget target) {
		this.target = target;
	}

	/**
	 * @<div>Defining constructors using proxy parameters</div>
	 * @param target
	 *            :Proxy server parameters, see source code definition</PostTarget>
	 * @param param
	 *            :Upload Options, see source code definition</UploadParam>
	 */
	public HTTPFileUploadClient(PostTarget target, UploadParam param) {
		this.target = target;
		this.param = param;
	}

	/**
	 * @<div>Output stream</div> After obtaining the output stream, be sure to close the
	 *           connection
	 * @return
	 * @throws Exception
	 */
	public OutputStream getOutputStream() throws Exception {
		// Runs init only while out is null. Later calls return the same stream until
		// closeOutputStream sets it back to null.
		if (null == out) {
			init();
		}
		return out;
	}

	/**
	 * @<div>Close output stream</div> Before closing, you will need to add the file end
	 *           mark
	 * @throws Exception
	 */
	public void closeOutputStream() throws Exception {
		try {
			if (null != out) {
				// The CRLF ends the file part before the closing "--" + BOUNDARY + "--" line.
				// Without both, the multipart body is incomplete.
				out.write("\r\n".getBytes());
				out.write(end_data);
				out.flush();
				out.close();
				out = null;
			}
		} catch (Exception e1) {
			logError("write enddata exception", e1);
		} finally {
			// Reading the response code waits for the server's reply. The connection is closed
			// first; then a file-in-use status throws with the parameters as XML, and any other
			// status but CODE_OK throws with the code.
			if (this.conn != null) {
				int code = conn.getResponseCode();
				try {
					if (null != out) {
						out.close();
						out = null;
					}
				} catch (Exception e) {
					logError("close exception", e);
				}
				try {
					this.conn.disconnect();
					this.conn = null;
				} catch (Exception e) {
					logError("disconnect exception", e);
				}
				if (code == HTTPClientDef.CODE_FILE_USING) {
					throw new Exception("\u6587\u4ef6\u88ab\u5360\u7528\uff1a" + param.toXml());
				} else if (code != HTTPClientDef.CODE_OK) {
					throw new Exception("upload failed, response code " + code + ": " + param.toXml());
				}
			}
		}
	}

	/**
	 * @<div>Resume files with breakpoints, only resume the existing file part with the
	 *           server</div>
	 *           <p></FileDef>
	 * @param filePath
	 *            The file to be uploaded
	 */
	public FileDef uploadSupportContinueUpload(String filePath) {
		if (null == param) {
			throw new NullPointerException("param is null");
		}
		if (StringUtil.isEmpty(filePath)) {
			throw new NullPointerException("file is null");
		}
		boolean replaceForce = param.isReplaceForce();
		// A server copy is resumed only when replacement is not forced; otherwise the upload starts
		// at 0. For a local file of 1000 bytes, a server size of 400 sets position 400. A server
		// size of 1000 or more returns UploadFileSizeSmallerThanServerFileSize.
		param.setPosition(0);
		if (fileIsExistInServer() && !replaceForce) {
			File file = new File(filePath);
			if (!file.exists()) {
				return FileDef.FileUploadFail;
			}
			System.out.println(file.length());
			System.out.println(serverFileSize);
			if (file.length() - serverFileSize <= 0) {
				return FileDef.UploadFileSizeSmallerThanServerFileSize;
			}
			param.setPosition(serverFileSize);
		}

		// Any exception from upload is printed and reported as FileUploadFail instead of being
		// thrown.
		try {
			upload(filePath);
			return FileDef.FileUploadSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return FileDef.FileUploadFail;
		}
	}

	/**
	 * @Determine if files already exist on the server
	 * @return
	 */
	private boolean fileIsExistInServer() {
		// A not-found status or any failed query counts as absent. Otherwise serverFileSize is
		// updated as a side effect.
		URLPostHttpClient client = new URLPostHttpClient();
		try {
			QueryFileParam queryFileParam = new QueryFileParam();
			queryFileParam.setDir(param.getDir());
			queryFileParam.setFileName(param.getLocFileName());
			QueryFileResponse res = (QueryFileResponse)client.handle(target, HTTPClientDef.action_queryfile,
				queryFileParam);
			if (HTTPClientDef.CODE_NOT_FOUND == res.getStatus_code()) {
				return false;
			}
			serverFileSize = res.getSize();
			System.out.println(serverFileSize);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @<div>Upload a file</div> Support for larger files, use streams to copy files
	 * @param file
	 *            File path to be uploaded
	 * @throws Exception
	 */
	public void upload(String file) throws Exception {
		if (null == param) {
			throw new NullPointerException("param is null");
		}
		if (null == file || file.trim().length() == 0) {
			throw new NullPointerException("file is null");
		}
		init();// Initialize network configuration
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// A resume sends only the part after the position that init put into the header.
			if (param.getPosition() > 0) {
				in.skip(param.getPosition());
			}
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// This runs even when the copy fails: it ends the body and reads the response. An
				// exception thrown here replaces any earlier exception from the copy.
				closeOutputStream();// Write the end mark and close the connection
			} catch (Exception e1) {
				throw e1;
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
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
	 * </UploadParam>
	 */
	public UploadParam getParam() {
		return param;
	}

	/**
	 * @SET
	 * @param param
	 *            </UploadParam>
	 */
	public void setParam(UploadParam param) {
		this.param = param;
	}

	/**
	 * @<div>Log output</div>
	 * @param msg
	 *            Output message</String>
	 */
	private static void logDebug(String msg) {
		System.out.println(msg);
	}

	/**
	 * @Prints a message and the stack trace
	 * @param msg
	 * @param t
	 */
	private static void logError(String msg, Throwable t) {
		System.out.println(msg);
		t.printStackTrace();
	}

	/**
	 * @<div>Testing method</div>
	 */
	public static void testGetOutputStream() {
		HTTPFileUploadClient client = null;
		try {
			PostTarget target = new PostTarget();
			target.setIp(System.getProperty("cinfin.fileserver.ip", "192.168.13.62"));
			target.setPort(Integer.getInteger("cinfin.fileserver.port", 8080));
			UploadParam param = new UploadParam();
			param.setDir("cinfin");
			param.setLocFileName("gith.rar");
			param.setPosition(0);
			client = new HTTPFileUploadClient(target, param);
			client.upload("d:\\github.rar");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != client)
					client.closeOutputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Test Process
	 * @param args
	 */
	public static void main(String[] args) {

		testGetOutputStream();
	}
}
