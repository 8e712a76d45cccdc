/*
 * Streams a byte range of one file under the web root to the response. handle resolves the path
 * and checks that it stays inside the root and names an existing regular file, then validates the
 * range against the file size. It takes a read lock through FileLockUtil and copies from the
 * seeked position, optionally through a FlowControlInputStream. In finally it releases the lock
 * and decrements the shared connection count.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.bean.FlowControlInputStream;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.http.exception.FileOccupyException;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserver.util.FileLockUtil;
import com.dralero.system.fileserverbean.DownloadParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.log4j.Logger;

public class DownloadAction implements IAction {
	static Logger log = Logger.getLogger(DownloadAction.class);

	private static boolean isUnderWebPath(File file) throws IOException {
		String base = new File(Bootstrap.WEB_PATH).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@SuppressWarnings({ "resource", "unused" })
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("DownloadAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("DownloadAction,params:" + decode_params);
		DownloadParam param = new DownloadParam();
		param = (DownloadParam) param.toObj(decode_params);

		if (param == null) {
			log.debug("DownloadAction,参数解析错误，params:" + decode_params);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		} else {
			String dir = param.getDir();
			dir = DirParseUtil.parse(dir);
			log.info("param dir=" + dir);
			String filePath = "";
			if (dir != null && dir.length() != 0) {
				filePath = Bootstrap.WEB_PATH + File.separator + dir + File.separator + param.getFilename();
			} else {
				// Without a dir the file is read from DEFAULT_DIR under the root, for example
				// WEB_PATH/DEFAULT_DIR/report.bin.
				filePath = Bootstrap.WEB_PATH + File.separatorChar + HTTPClientDef.DEFAULT_DIR + File.separatorChar + param.getFilename();
			}
			// Identifies this request as the lock holder; the same string must reach both
			// checkReadLock and releaseReadLock.
			String threadName = Thread.currentThread().getName() + "_" + new Date();
			log.debug("DownloadAction,filePath:" + filePath);
			File file = new File(filePath);
			if (!isUnderWebPath(file)) {
				resp.setStatus(HTTPClientDef.CODE_NOT_FOUND, "拒绝访问路径");
				return;
			}
			if (!file.exists()) {
				resp.setStatus(HTTPClientDef.CODE_NOT_FOUND);
				return;
			} else if (file.isDirectory()) {
				resp.setStatus(HTTPClientDef.CODE_NOT_FOUND, "拒绝访问路径");
				return;
			}
			// For a 1000-byte file, start 900 with length 200 asks for 1100 bytes and is refused;
			// a length of zero or less means read to the end, so it becomes Long.MAX_VALUE.
			if (file.length() < param.getStartPosition() + param.getLength()) {
				resp.setStatus(HTTPClientDef.CODE_POSITION_ERROR, "超过文件长度，文件实际大小：" + file.length());
				return;
			} else {
				if (param.getLength() <= 0) {
					param.setLength(Long.MAX_VALUE);
				}
			}


			RandomAccessFile rf = new RandomAccessFile(filePath, "r");
			boolean lock = FileLockUtil.UNLOCKED;
			String lockFile = null;
			try {

				// Counted before any step that can throw, and finally decrements only while the
				// count is positive, so it cannot go below zero.
				FlowControlInputStream.DOWNLOAD_CONNECTION.incrementAndGet();
				long length = 0;
				if (param.getStartPosition() > 0) {
					rf.seek(param.getStartPosition());
				}
				lockFile = filePath;
				// Lowercased so paths that differ only by letter case share one lock entry.
				lockFile = lockFile.toLowerCase();
				lock = FileLockUtil.checkReadLock(threadName, lockFile);
				if (lock == FileLockUtil.LOCKED) {
					throw new FileUploadException(FileOccupyException.OCCUPY_EXCEPTION);
				}
				InputStream in = Channels.newInputStream(rf.getChannel());
				Integer speedLimit = Config.INSTANCE.getInteger(ConfigDef.HTTP_DOWNLOAD_SPEED_LIMIT);
				// The same limit setting that enables the limited servlet also decides here
				// whether this stream is throttled.
				if (speedLimit != null && speedLimit > 0) {
					in = new FlowControlInputStream(in, FlowControlInputStream.DOWNLOAD_FLAG);
				}
				byte[] bytes = new byte[8192];
				int size = 0;
				long maxLength = param.getLength();
				long tranSize = 0;
				while ((size = in.read(bytes)) != -1 && length < maxLength) {
					// Clips the last chunk so no more than maxLength bytes are written. For
					// example, 8192 bytes read with 100 remaining writes 100.
					int realsize = (int) Math.min(size, maxLength - length);
					resp.getOutputStream().write(bytes, 0, realsize);
					length += size;
					tranSize += realsize;
				}
				log.debug("download filename:" + lockFile + " ;startPosition:" + param.getStartPosition() + " ;tranSize:" + tranSize);
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					// Flushed in finally so bytes written before an error are still pushed out.
					resp.getOutputStream().flush();
				} catch (Exception e) {

					e.printStackTrace();
				}
				// lock starts as UNLOCKED and changes only through checkReadLock, so the release
				// runs unless that call reported LOCKED.
				if (lock == FileLockUtil.UNLOCKED) {
					try {
						FileLockUtil.releaseReadLock(threadName, lockFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (FlowControlInputStream.DOWNLOAD_CONNECTION.get() > 0) {
					FlowControlInputStream.DOWNLOAD_CONNECTION.decrementAndGet();
				}
				if (rf != null) {
					try {
						rf.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}

	}

}
