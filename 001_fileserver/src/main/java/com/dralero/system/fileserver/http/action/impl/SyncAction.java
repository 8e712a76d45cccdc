/*
 * Accepts a file synchronization request. handle decodes the request attribute into a SyncParam
 * and requires a non-empty local file name. It then wraps the param in a SyncThread and queues it
 * on SyncExeThreadPool. The response is closed as soon as the task is queued, so a success status
 * does not show whether the sync itself finished.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.bean.sync.SyncThread;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.SyncExeThreadPool;
import com.dralero.system.fileserverbean.SyncParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  提交文件同步任务到同步线程池
 */
public class SyncAction implements IAction {
	static Logger log = Logger.getLogger(SyncAction.class);
	/* 
	 * @see com.dralero.system.fileserver.http.action.IAction#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("SyncAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("SyncAction,param:"+decode_params);
		SyncParam param = new SyncParam();
		param = (SyncParam) param.toObj(decode_params);
		if(param == null){
			log.debug("SyncAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		// Null and empty names are both rejected before any task is created.
		if(param.getLocFileName() == null || param.getLocFileName().length() == 0){
			log.debug("SyncAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"locfilename is null");
			return;
		}
		SyncThread runn = new SyncThread(param);
		SyncExeThreadPool.addThread(runn);
		resp.getOutputStream().flush();
		resp.getOutputStream().close();
	}

}
