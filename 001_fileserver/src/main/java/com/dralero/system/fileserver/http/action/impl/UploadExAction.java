/*
 * Handles raw-body uploads with resume support. handleUpload decodes an UploadParam, resolves the
 * target path and keeps it inside Bootstrap.WEB_PATH, and applies the same position checks as the
 * multipart upload. It then opens the file, takes an exclusive lock without waiting, seeks to the
 * start offset and copies the request body into the file. After copying, the file length is set to
 * the final write position, so resuming at an offset discards whatever followed it.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.exception.FileOccupyException;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 文件上传
 * 
 * 
 */
public class UploadExAction implements IAction {

	static Logger logger = Logger.getLogger(UploadExAction.class);

	/**
	 * Same canonical prefix test as the other actions: root /data/web accepts /data/web/a but not
	 * /data/web/../b or /data/webx/a.
	 */
	private static boolean isInsideWebPath(String path) throws IOException {
		String base = new File(Bootstrap.WEB_PATH + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return new File(path).getCanonicalPath().startsWith(prefix);
	}

	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		logger.debug("UploadExAction");
		handleUpload(req,resp);
	}
	
	
	public void handleUpload(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		logger.debug("UploadExAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		logger.debug("UploadExAction,params:" + decode_params);
		UploadParam param = new UploadParam();
		param = (UploadParam) param.toObj(decode_params);

		if (param == null) {
			logger.debug("UploadExAction,参数解析错误，params:" + decode_params);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}

		String dir = param.getDir();
		dir = DirParseUtil.parse(dir);

		String filePath = Bootstrap.WEB_PATH + File.separatorChar
				+ param.getLocFileName();
		if (dir != null && dir.length() != 0) {
			filePath = Bootstrap.WEB_PATH + File.separator + dir
					+ File.separator + param.getLocFileName();
		}
		logger.debug("UploadExAction,filePath:" + filePath);
		if (!isInsideWebPath(filePath)) {
			logger.debug("UploadExAction,路径不在文件目录内，filePath:" + filePath);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		// 将路径封装到原来参数对象中
		param.setAbsoultFileName(filePath);

		// -2 means create only, so an existing file is answered with CODE_FILE_EXISTS before
		// anything is opened.
		if (param.getPosition() == -2) {
			String filename = param.getAbsoultFileName();
			File file = new File(filename);
			if (file.exists()) {
				logger.debug("UploadExAction,文件已存在，直接返回600");
				resp.setStatus(HTTPClientDef.CODE_FILE_EXISTS);
				return;
			}

		}

		// Positive offsets must not exceed the current length: 500 on a 300-byte file gives
		// CODE_POSITION_ERROR.
		if (param.getPosition() > 0) {
			String filename = param.getAbsoultFileName();
			File file = new File(filename);
			if (!file.exists()) {
				logger.debug("UploadExAction,指定断点上传，但文件不存在");
				resp.setStatus(HTTPClientDef.CODE_NOT_FOUND);
				return;
			}
			if (file.length() < param.getPosition()) {
				logger.debug("UploadExAction,指定断点上传，但总长度小于偏移量，文件长度："
						+ file.length() + "  ;偏移量:" + param.getPosition());
				resp.setStatus(HTTPClientDef.CODE_POSITION_ERROR);
				return;
			}
		}

		// 判断断点位置是否为空
		filePath = param.getAbsoultFileName();
		String positionStr = param.getPosition() + "";
		if (StringUtils.isNotBlank(positionStr)) {
			// 断点开始位置
			long length = Long.valueOf(positionStr);
			// 确保文件存在
            File sfile = new File(filePath);
            if (!sfile.exists()) {
            	sfile.createNewFile();
            }
			// -1 续写、-2 新建文件：从文件末尾开始写
			if (length < 0) {
				length = sfile.length();
			}
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
			FileChannel channel = file.getChannel();
			FileLock lock = null;
			try {
				// tryLock returns null when another process holds the lock. That becomes a
				// FileUploadException with the occupy message, which the IOException handler below
				// does not catch, so it leaves handle.
				lock = channel.tryLock(); // 试着锁住
				if (lock == null) {
					throw new FileUploadException(FileOccupyException.OCCUPY_EXCEPTION);
				}
				file.seek(length);
				ServletInputStream inputStream = req.getInputStream();
				byte[] b = new byte[1024 * 8];
				int n;
				// length tracks the end of what has been written: starting at 40 and reading 30
				// bytes leaves it at 70.
				while ((n = inputStream.read(b)) != -1) {
					length += n;
					file.write(b, 0, n);
				}
				logger.debug("文件上传成功，文件名：" + length);
			} catch (IOException e) {
				logger.error(e,e);
				resp.setStatus(HTTPClientDef.CODE_SERVER_EXCEPTION);
			} finally {
				// The lock is released before the length is set and the file is closed.
				if (null != lock) {
					try {
						lock.release();
					} catch (IOException e1) {
						logger.error(e1,e1);
					}
				}
				
				// setLength cuts the file to the last written position, so resuming at 40 on a
				// 100-byte file and writing 30 bytes leaves a 70-byte file.
				try {
					// 按实际写入的位置设置文件长度
					file.setLength(length);
					resp.getOutputStream().flush();
				} catch (Exception e) {
					logger.error(e,e);
				}
				if (null != file) {
					try {
						file.close();
					} catch (IOException e) {
						logger.error(e,e);
					}
				}
			}
		}

	}
}
