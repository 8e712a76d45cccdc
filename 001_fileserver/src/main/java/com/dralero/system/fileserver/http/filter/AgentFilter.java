/*
 * Servlet filter that lets a request continue down the chain only when its user-agent header
 * equals one of two accepted values, it carries a debug parameter, or its servlet path is the
 * debug path. Any other request gets a stop code attribute and is forwarded to the server's error
 * path instead.
 */
package com.dralero.system.fileserver.http.filter;

import com.dralero.system.fileserver.http.HttpFileServer;
import com.dralero.system.fileserver.http.def.HTTPClientDef;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AgentFilter implements Filter {
	Logger log = Logger.getLogger(AgentFilter.class);
	/**
	 * Only the presence of this request parameter matters, so an empty value such as ?debug= still
	 * counts.
	 */
	private String DEBUG_FLAG = "debug";

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		log.debug("AgentFilter");

		HttpServletRequest hsr = (HttpServletRequest) request;

		String agent = hsr.getHeader(HTTPClientDef.HEADER_AGENT);

		log.debug("user-agent:" + agent);
		// 来源不合法且不在忽略列表中时转到错误页
		if (!checkAgent(hsr) && !checkIgnore(hsr)) {
			log.debug("非合法来源,agent:" + agent);

			request.setAttribute(HTTPClientDef.HEADER_STOP_CODE,
					HTTPClientDef.CODE_AGENT_ERROR);
			RequestDispatcher rd = hsr.getRequestDispatcher(HttpFileServer.ERROR_PATH);
			// Forwarding ends the filter here: chain.doFilter is not called, so later filters and
			// the original target servlet never see this request.
			rd.forward(request, response);
		} else {
			chain.doFilter(request, response);
		}

	}

	/**
	 * 返回值表示不需要检查的servlet
	 * 
	 * @param hsr
	 * @return
	 */
	private boolean checkIgnore(HttpServletRequest hsr) {
		// This is an exact, case-sensitive match on the servlet path, so sub-paths under the debug
		// path are not ignored.
		if (hsr.getServletPath().equals(HttpFileServer.DEBUG_PATH)) {
			return true;
		}
		return false;
	}

	/**
	 * 检查来源 true-合法来源 false-不合法的来源
	 * 
	 * @param hsr
	 * @return
	 */
	private boolean checkAgent(HttpServletRequest hsr) {
		String agent = hsr.getHeader(HTTPClientDef.HEADER_AGENT);
		if (hsr.getParameter(DEBUG_FLAG) != null) {
			return true;
		}
		if (agent == null) {
			return false;
		}
		// 检查来自uniframe的agent
		if (agent.equals(HTTPClientDef.AGENT_UNIFRAME)) {
			return true;
		}

		// 检查来自服务器内部的agent
		if (agent.equals(HTTPClientDef.AGENT_SERVER)) {
			return true;
		}
		return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

}
