/*
 * Deletes a file, or a directory with everything in it, named by a dir and a name relative to the
 * web root, and refuses paths that resolve outside that root.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.DeleteParam;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteAction implements IAction {

	static Logger log = Logger.getLogger(DeleteAction.class);

	/**
	 * Depth first: children go before their parent, since File.delete only removes an empty
	 * directory.
	 */
	private static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}

	private static boolean isUnderWebPath(File file) throws IOException {
		String base = new File(Bootstrap.WEB_PATH).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {

		log.debug("DeleteAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("DeleteAction,param:" + decode_params);
		DeleteParam param = new DeleteParam();
		param = (DeleteParam) param.toObj(decode_params);

		if (param == null) {
			log.debug("DeleteAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		String webapp = Bootstrap.WEB_PATH;
		{
			String dir = DirParseUtil.parse(param.getDir());
			String path = webapp;
			if (dir != null && dir.length() > 0) {
				path = path + File.separator + dir;
			}
			if (param.getName() != null && param.getName().length() > 0) {
				path = path + File.separator + param.getName();
			}
			// With both dir and name empty the target becomes WEB_PATH/DEFAULT_DIR, so a request
			// never names the root itself.
			if (path.equals(webapp)) {
				path = path + File.separator + HTTPClientDef.DEFAULT_DIR;
			}
			log.debug("DeleteAction,path:" + path);
			File file = new File(path);
			// Runs after the default-dir step; the root itself would fail here anyway, as
			// isUnderWebPath needs a trailing separator.
			if (!isUnderWebPath(file)) {
				resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
				return;
			}
			// A missing target is not an error; the handler returns without setting a status.
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else {
					deleteDir(file);
				}
			}
		}
	}
}
