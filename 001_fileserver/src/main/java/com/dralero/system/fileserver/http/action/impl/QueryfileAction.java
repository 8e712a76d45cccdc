/*
 * Reports the metadata of one stored file. handle decodes the request attribute into a
 * QueryFileParam and builds a path under Bootstrap.WEB_PATH from the normalized dir and the file
 * name. It rejects any path that canonicalizes outside that root, and otherwise returns the name,
 * size and last-modified time as UTF-8 XML. Each failure sets a status code, closes the stream
 * without a body and returns.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.QueryFileParam;
import com.dralero.system.fileserverbean.QueryFileResponse;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class QueryfileAction implements IAction {
static Logger log = Logger.getLogger(QueryfileAction.class);

	/**
	 * Compares canonical paths against the root plus a trailing separator. With root /data/web,
	 * /data/web/../etc/x (canonical /data/etc/x) fails, /data/webx/a fails, and the root itself
	 * fails because it lacks the trailing separator.
	 */
	private static boolean isInsideWebPath(String path) throws IOException {
		String base = new File(Bootstrap.WEB_PATH + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return new File(path).getCanonicalPath().startsWith(prefix);
	}
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		log.debug("QueryfileAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("QueryfileAction,params:"+decode_params);
		
		QueryFileParam param = new QueryFileParam();
		param = (QueryFileParam) param.toObj(decode_params);
		if(param == null){
			log.debug("QueryfileAction,参数解析失败，params:"+decode_params);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
			return;
		}
		String dir = param.getDir();
		dir = DirParseUtil.parse(dir);
		
		String fileName = param.getFileName();
		// With no dir the file sits directly under the root; a non-empty parsed dir is placed
		// between the root and the name.
		String filepath = Bootstrap.WEB_PATH+File.separatorChar+ fileName;
		
		if(dir != null && dir.length() != 0){
			filepath = Bootstrap.WEB_PATH+File.separator + dir + File.separator + fileName;
		}
		log.debug("QueryfileAction,filepath:"+filepath);
		// Checked before any filesystem lookup, so names containing ".." cannot probe for files
		// outside the root.
		if(!isInsideWebPath(filepath)){
			log.debug("QueryfileAction,路径不在文件目录内，filepath:"+filepath);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
			return;
		}
		
		File file = new File(filepath);
		// Directories are answered as not found, so only regular file entries get a metadata
		// response.
		if(!file.exists() || file.isDirectory()){
			log.debug("QueryfileAction,file.isDirectory():"+file.isDirectory() +"  ;file.exists():"+file.exists());
			resp.setStatus(HTTPClientDef.CODE_NOT_FOUND);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
			return;
		}
		QueryFileResponse res = new QueryFileResponse();
		res.setLocFileName(file.getName());
		res.setSize(file.length());
		res.setLastModified(file.lastModified());
		
		String xml = res.toXml();
		log.debug("QueryfileAction,response:"+xml);
		if(xml != null){
			resp.getOutputStream().write(xml.getBytes("UTF-8"));
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
		}
	}

}
