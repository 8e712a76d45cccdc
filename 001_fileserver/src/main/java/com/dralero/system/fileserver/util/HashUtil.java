/*
 * Computes a file's MD5 as lowercase hex by streaming its content through commons-codec
 * DigestUtils. It returns null instead of throwing when the file cannot be opened or read.
 */
package com.dralero.system.fileserver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public class HashUtil {
	static Logger logger = Logger.getLogger(HashUtil.class);

	/**
	 * 文件的MD5（十六进制），文件无法读取时返回null
	 */
	public static String getMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return DigestUtils.md5Hex(in);
		} catch (IOException e) {
			logger.error("md5 failed:" + file, e);
			return null;
		}
	}
}
