/*
 * Answers status probes with an empty body, so the caller learns the server's state only from the
 * HTTP response code: handle writes nothing and just flushes and closes the output stream.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.http.action.IAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 服务器状态查询，在发送头部信息获取到http response code表明服务器状态
 */
public class QueryStatusAction implements IAction {
static Logger log = Logger.getLogger(QueryStatusAction.class);

	/*
	 * @see com.dralero.system.fileserver.http.action.IAction#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("QueryStatusAction");
		resp.getOutputStream().flush();
		resp.getOutputStream().close();
	}

}
