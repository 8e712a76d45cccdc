/*
 * Reads and updates text values in conf.xml under its /config root. The document is parsed on
 * first use and kept in memory, and if loading fails, each later call tries again. setValue writes
 * the whole document back to the file after changing one node.
 */
package com.dralero.system.fileserver.util;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

public class SystemPropertyUtil
{
	static Logger logger = Logger.getLogger(SystemPropertyUtil.class);

	final static String CONFIG_FILE_PATH = "conf.xml";
	
	private static Document doc = null;

	private static void init()
	{
		doc = Dom4jTool.readXmlFromFile(CONFIG_FILE_PATH);

		if (doc == null)
		{
			logger.error("无法读取系统配置文件");
		}
	}

	public static String getValue(String key)
	{
		if (doc == null)
		{
			init();
		}

		if (doc == null)
		{
			return null;
		}

		// The key is appended to an XPath, so "a/b" selects a nested element.
		Node node = doc.selectSingleNode("/config/" + key);

		if (node == null)
		{
			logger.info("无法找到相应的节点:" + key);

			return null;
		}

		return node.getText();
	}

	public static void setValue(String key, String value)
	{
		if (doc == null)
		{
			init();
		}

		if (doc == null)
		{
			return;
		}
		
		Node node = doc.selectSingleNode("/config/" + key);

		if (node == null)
		{
			logger.info("无法找到相应的节点:" + key);

			return;
		}
		
		node.setText(value);
		
		Dom4jTool.doc2File(doc, CONFIG_FILE_PATH);
	}
}
