/*
 * Serves as the forward target for requests that a filter has stopped. It answers with the status
 * code stored in the Stop-Code request attribute and writes no body.
 */
package com.dralero.system.fileserver.http.servlet;

import com.dralero.system.fileserver.http.def.HTTPClientDef;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 错误页：过滤器转发到这里时，以请求属性Stop-Code作为返回状态码
 */
public class ErrorServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static Logger log = Logger.getLogger(ErrorServlet.class);

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The attribute must hold an Integer. When it is absent, no status is set and the response
		// keeps its default.
		Integer code = (Integer) req.getAttribute(HTTPClientDef.HEADER_STOP_CODE);
		log.debug("ErrorServlet,stop code:" + code);
		if (code != null) {
			resp.setStatus(code);
		}
	}
}
