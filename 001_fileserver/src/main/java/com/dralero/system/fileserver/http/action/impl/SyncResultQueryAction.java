/*
 * Answers a sync result query by looking up the parsed id in SyncGlobal and writing the stored
 * SyncResultResponse as UTF-8 XML. An unknown id still gets an XML body with status notfound, so a
 * caller can tell it apart from a bad request.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.bean.sync.SyncGlobal;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserverbean.SyncResultQueryParam;
import com.dralero.system.fileserverbean.SyncResultResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 按id查询同步任务结果，以xml返回同步状态
 * 
 */
public class SyncResultQueryAction implements IAction {
Logger log = Logger.getLogger(SyncResultQueryAction.class);
	/* 
	 * @see com.dralero.system.fileserver.http.action.IAction#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("SyncResultQueryAction");
		// The parameter text comes from a request attribute, so this action only works after
		// something earlier in the request has stored the decoded Params under ATTR_DECODE_PARAMS.
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("SyncResultQueryAction,param:"+decode_params);
		
		SyncResultQueryParam param = new SyncResultQueryParam();
		// toObj returns the parsed object; the instance made on the line above only serves to call
		// it.
		param = (SyncResultQueryParam) param.toObj(decode_params);
		// Unparsable text or a missing id gets the params-error status and no body.
		if(param == null || param.getId() == null){
			log.debug("SyncResultQueryAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		SyncResultResponse res = SyncGlobal.get(param.getId());
		// A null result means no result was ever put under this id, or it was removed.
		if(res == null){
			res = new SyncResultResponse();
			res.setSync_status(SyncResultResponse.status_notfound);
		}
		resp.getOutputStream().write(res.toXml().getBytes("UTF-8"));
		resp.getOutputStream().flush();
		resp.getOutputStream().close();
	}

	
}
