/*
 * Streams the part of a local file after a given offset to the server in one chunked POST and
 * checks the answer. uploadFile asks getOutputStream for the request body. That method sets the
 * target's extra URL to post, opens the connection through ProtocolConfig, sends the offset,
 * dir/name and encoded parameters as headers, connects and returns the stream. The connection is
 * kept in conn so that uploadFile can read the response code after closing the body. A null
 * stream, from a missing target or param or a refused request method, makes uploadFile return
 * without sending anything.
 */
package com.dralero.system.httpfileserverclient.service.http;

import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Base64Tool;
import com.dralero.system.fileserverbean.util.ParamEncodeTool;
import com.dralero.system.httpfileserverclient.service.ProtocolConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import org.apache.log4j.Logger;

public class HTTPFileUploadClientEx {

	static Logger logger = Logger.getLogger(HTTPFileUploadClientEx.class);
	private PostTarget target;
	private UploadParam param;
	/**
	 * Set only by getOutputStream, and uploadFile reads it, so it is null until that call has run.
	 */
	HttpURLConnection conn;

	public HTTPFileUploadClientEx(PostTarget target, UploadParam param) {
		this.target = target;
		this.param = param;
	}

	/**
	 * Returns null for a missing target or param, and uploadFile then does nothing. A failure to
	 * connect is printed and thrown.
	 */
	private OutputStream getOutputStream() throws Exception {
		if (null == target || null == param) {
			return null;
		}
		System.out.println("filename:" + param.getLocFileName() + " ;dir:" + param.getDir() + " ;position:"
			+ param.getPosition());
		target.setExtraURL("post");

		try {
			conn = ProtocolConfig.addProtocolByProtocolConfig(target);
			conn.setConnectTimeout(HTTPClientDef.CONNECT_TIMEOUT);
			conn.setReadTimeout(HTTPClientDef.READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false); // do not use cache
			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				e.printStackTrace();
				return null;
			}
			// Chunked mode sends the body in pieces of 2048 bytes without a Content-Length, so the
			// file size need not be known here.
			conn.setChunkedStreamingMode(2048);
			// Send header information
			conn.setRequestProperty(HTTPClientDef.HEADER_AGENT, HTTPClientDef.AGENT_SERVER);
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty(HTTPClientDef.HEADER_ACTION, HTTPClientDef.action_upload_ex);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");
			conn.setRequestProperty(HTTPClientDef.HEADER_UPLOAD_FILE_POSITION, param.getPosition() + "");
			// Built by string joining: dir cinfin and name a.rar give cinfin/a.rar, and a null dir
			// gives null/a.rar.
			conn.setRequestProperty(HTTPClientDef.HEADER_UPLOAD_FILE, param.getDir() + "/" + param.getLocFileName());
			conn.setRequestProperty(HTTPClientDef.HEADER_PARAMS,
				Base64Tool.encode(ParamEncodeTool.encode(param.toXml())));
			System.out.println(param.toXml());
			conn.connect();
			return conn.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	public void uploadFile(String filePath) throws Exception {
		OutputStream out = getOutputStream();
		if (null != out) {
			File file = new File(filePath);
			// A missing local file returns without writing a byte.
			if (file.exists()) {
				long position = param.getPosition();
				// Only the bytes after position are sent, so a 5000-byte file at position 2000
				// sends 3000 bytes. A position at or past the end sends nothing and leaves the
				// stream unclosed. An answer other than CODE_OK is thrown.
				if (file.length() > position) {
					RandomAccessFile randomAccessFile = null;
					try {
						randomAccessFile = new RandomAccessFile(file, "r");
						randomAccessFile.seek(position);
						byte[] bufferOut = new byte[2048];
						int bytes = 0;
						while ((bytes = randomAccessFile.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
						}
						// Each pause is ten seconds, so an upload that reaches the response check
						// takes at least twenty seconds beyond the copy.
						Thread.sleep(10 * 1000);
						out.flush();
						out.close();
						Thread.sleep(10 * 1000);
						if (conn.getResponseCode() != HTTPClientDef.CODE_OK) {
							throw new IOException("upload failed, response code " + conn.getResponseCode());
						}
					} catch (IOException e) {
						throw e;
					} catch (Exception e) {
						throw e;
					} finally {
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
					}
				}
			}
		}
	}
}
