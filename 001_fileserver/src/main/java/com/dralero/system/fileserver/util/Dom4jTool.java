/*
 * Adds stream reading, file reading and pretty-printed file writing to the inherited dom4j
 * helpers. The read and write errors these methods catch are logged, not thrown. Callers of the
 * readers must check for null, and callers of doc2File get no sign that a write failed.
 */
package com.dralero.system.fileserver.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * dom4j工具类：在bean的Dom4jTool之上增加流和文件的读写
 */
public class Dom4jTool extends com.dralero.system.fileserverbean.util.Dom4jTool {
	static Logger logger = Logger.getLogger(Dom4jTool.class);

	/**
	 * 从输入流读取文档，无法读取时返回null
	 */
	public static Document stream2Doc(InputStream inputStream) {
		try {
			// A new SAXReader is made for each call, so no reader is shared between calls.
			return new SAXReader().read(inputStream);
		} catch (DocumentException e) {
			logger.error("read xml from stream failed", e);
			return null;
		}
	}

	/**
	 * 从文件读取文档，无法读取时返回null
	 */
	public static Document readXmlFromFile(String filePath) {
		try {
			return new SAXReader().read(new File(filePath));
		} catch (DocumentException e) {
			logger.error("read xml from file failed:" + filePath, e);
			return null;
		}
	}

	/**
	 * 将文档写入文件
	 */
	public static void doc2File(Document doc, String filePath) {
		XMLWriter writer = null;
		try {
			// An existing file at filePath is overwritten from the start, and the output is
			// indented by the pretty-print format.
			writer = new XMLWriter(new FileOutputStream(filePath), OutputFormat.createPrettyPrint());
			writer.write(doc);
		} catch (IOException e) {
			logger.error("write xml to file failed:" + filePath, e);
		} finally {
			// writer stays null when opening the file failed; closing the XMLWriter also closes
			// the file stream it wraps.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					logger.error("close writer failed", e);
				}
			}
		}
	}
}
