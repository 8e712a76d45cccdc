/*
 * Lists the files under a directory of the web root and returns them as XML. list resolves the dir
 * and returns nothing when that dir leaves the root or is not a directory. It adds one entry per
 * file and, when case_list is 0, recurses into subdirectories so their files join the same flat
 * list; directories themselves never appear. ListResponse turns that list into the XML body and
 * parses it back.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserver.util.Dom4jTool;
import com.dralero.system.fileserverbean.BaseResponse;
import com.dralero.system.fileserverbean.HTTPFileInfo;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.ListParam;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

public class ListAction implements IAction {

	static Logger log = Logger.getLogger(ListAction.class);

	/**
	 * Each entry records the dir string as it was requested, not the resolved path.
	 */
	public static List<HTTPFileInfo> list(ListParam param) {

		String path = Bootstrap.WEB_PATH;
		String dir = DirParseUtil.parse(param.getDir());
		List<HTTPFileInfo> res = new LinkedList<HTTPFileInfo>();
		if (dir != null && dir.length() > 0) {
			path = path + File.separator + dir;
		}
		File file = new File(path);
		// Unlike the other actions, this check lets the root itself pass, so an empty dir lists
		// the whole web root.
		if (!isWithinWebPath(file)) {
			return res;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File tmp : files) {
				if (tmp.isFile()) {
					HTTPFileInfo info = new HTTPFileInfo();
					info.setFile(true);
					info.setName(tmp.getName());
					info.setDir(param.getDir());
					info.setSize(tmp.length());
					info.setLastModified(tmp.lastModified());
					res.add(info);
				} else {
					// Any other case_list value skips subdirectories; for example, dir a with
					// subdirectory b recurses with a + DIR_SPLIT + b and the same case_list.
					if (param.getCase_list() == 0) {
						ListParam param_tmp = new ListParam();
						param_tmp.setCase_list(param.getCase_list());
						param_tmp.setDir(param.getDir() + DirParseUtil.DIR_SPLIT + tmp.getName());

						res.addAll(list(param_tmp));
					}
				}
			}
		}
		return res;
	}

	/**
	 * An IOException while resolving counts as outside, so list returns an empty result.
	 */
	private static boolean isWithinWebPath(File file) {
		try {
			String base = new File(Bootstrap.WEB_PATH).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("ListAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("ListAction,param:" + decode_params);
		ListParam param = new ListParam();
		param = (ListParam) param.toObj(decode_params);
		if (param == null) {
			log.debug("ListAction,参数解析失败，param:" + decode_params);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
		} else {
			// An empty result still produces a body: the XML header with an empty List element.
			ListResponse res = new ListResponse();
			List<HTTPFileInfo> files = list(param);

			res.setFileList(files);
			log.debug("ListAction,response:" + res.toXml());
			// Encoded as UTF-8 to match the encoding named in the XML declaration.
			resp.getOutputStream().write(res.toXml().getBytes("UTF-8"));
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
		}
	}

	class ListResponse extends BaseResponse {
		List<HTTPFileInfo> fileList = new LinkedList<HTTPFileInfo>();

		public List<HTTPFileInfo> getFileList() {
			return fileList;
		}

		public void setFileList(List<HTTPFileInfo> fileList) {
			this.fileList = fileList;
		}

		@Override
		public String toXml() {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>";
			xml += "<List>";
			if (fileList != null && fileList.size() > 0) {
				for (HTTPFileInfo info : fileList) {
					xml += "<File>";
					xml += "<Name>" + Dom4jTool.escape(info.getName()) + "</Name>";
					xml += "<IsFile>" + info.isFile() + "</IsFile>";
					if (info.getDir() != null && info.getDir().length() > 0) {
						xml += "<Dir>" + Dom4jTool.escape(info.getDir()) + "</Dir>";
					}
					if (info.getSize() > 0) {
						xml += "<Size>" + info.getSize() + "</Size>";
					}

					if (info.getLastModified() > 0) {
						xml += "<LastModified>" + info.getLastModified() + "</LastModified>";
					}
					xml += "</File>";
				}
			}
			xml += "</List>";
			xml += "</Root>";
			return xml;
		}

		@Override
		public IPostParam toObj(String xml) {

			if (xml == null || xml.length() == 0) {
				return null;
			}
			ListResponse res = new ListResponse();

			List<HTTPFileInfo> fileList = res.getFileList();
			Document doc = Dom4jTool.xmlString2Doc(xml);
			List<Node> files = Dom4jTool.selectNodes(doc, "/Root/List/File");
			for (Node node : files) {
				HTTPFileInfo file = new HTTPFileInfo();
				String value = Dom4jTool.getNodeText(node, "./Name");
				if (value != null) {
					file.setName(value);
				}
				value = Dom4jTool.getNodeText(node, "./Dir");
				if (value != null) {
					file.setDir(value);
				}
				value = Dom4jTool.getNodeText(node, "./IsFile");
				if (value != null) {
					if (value.equals("true")) {
						file.setFile(true);
					} else {
						file.setFile(false);
					}
				}
				value = Dom4jTool.getNodeText(node, "./LastModified");
				if (value != null) {
					file.setLastModified(Long.valueOf(value));
				}

				value = Dom4jTool.getNodeText(node, "./Size");
				if (value != null) {
					file.setSize(Long.valueOf(value));
				}
				fileList.add(file);
			}
			return res;
		}

	}
}
