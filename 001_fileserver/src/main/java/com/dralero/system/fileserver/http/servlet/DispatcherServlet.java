/*
 * Routes every GET, POST and PUT to an IAction looked up in HttpConfig.map by the action name,
 * taken from a header or else a request attribute. Before dispatching it fills the decoded-params
 * attribute from the raw header when no earlier step set it. Failures from an action are logged
 * and turned into status codes, and the output stream is flushed in every case.
 */
package com.dralero.system.fileserver.http.servlet;

import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.config.HttpConfig;
import com.dralero.system.fileserver.http.def.HTTPClientDef;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DispatcherServlet extends HttpServlet {
	static Logger log = Logger.getLogger(DispatcherServlet.class);
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		service(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		service(req, resp);
	}
	@Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        service(req, resp);
    }
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String params = req.getHeader(HTTPClientDef.HEADER_PARAMS);
		String decode_params = (String)req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug(decode_params);
		// 尚无解码后的参数时，使用请求头中的原始参数
		if(decode_params == null){
			req.setAttribute(HTTPClientDef.ATTR_DECODE_PARAMS, params);
		}
		
		try{
			dispatch(req, resp);
		}catch(Exception e){
			log.error("action处理异常",e);
			handleException(req, resp, e);
		}finally{
			try {
				// Flushes even after an exception so the status and anything already written reach
				// the client.
				OutputStream os = resp.getOutputStream();
				if(os != null){
					os.flush();
				}
			} catch (IOException e) {
				log.error(e,e);
			}
		}
		
	}

	private void handleException(HttpServletRequest req,
			HttpServletResponse resp, Exception e) {
		// Every failure first gets the server-exception code; a message containing the disk-space
		// text replaces it with the space-not-enough code.
		resp.setStatus(HTTPClientDef.CODE_SERVER_EXCEPTION, e.getMessage());
		if (e.getMessage() != null && e.getMessage().contains(HTTPClientDef.NOT_ENOUGH_DISK_SPACE_MSG)) {
			resp.setStatus(HTTPClientDef.CODE_SPACE_NOT_ENOUGH, e.getMessage());
			return;
		}
	}
	@SuppressWarnings("static-access")
	private void dispatch(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		resp.setHeader("Server", "HttpFileServer");

		// The header wins over a request attribute of the same name.
		String action = req.getHeader(HTTPClientDef.HEADER_ACTION);
		log.debug("action="+action);
		if(action == null){
			action = (String) req.getAttribute(HTTPClientDef.HEADER_ACTION);
		}
		// A missing or unmapped action yields the not-supported code with no body.
		if (action == null) {
			resp.setStatus(HTTPClientDef.CODE_ACTION_NOT_SUPPORT);
			return;
		}
		IAction actionHandle = HttpConfig.map.get(action);
		if(actionHandle == null){
			resp.setStatus(HTTPClientDef.CODE_ACTION_NOT_SUPPORT);
			return;
		}
		log.debug("actionHandle="+actionHandle.getClass().getCanonicalName());
		try{
			actionHandle.handle(req, resp);
		}catch (Exception e) {
			// Rethrown so service logs it and maps it to a status code.
			throw e;
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
}
