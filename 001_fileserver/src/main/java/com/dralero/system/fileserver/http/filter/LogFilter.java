/*
 * Writes debug log lines for each incoming request: the client address and port, the action and
 * params headers, and the params header after Base64 and ParamEncodeTool decoding. It then always
 * passes the request on unchanged.
 */
package com.dralero.system.fileserver.http.filter;

import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.ParamEncodeTool;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class LogFilter implements Filter {
	Logger log = Logger.getLogger(LogFilter.class);
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest hsr = (HttpServletRequest) request;
		
		log.debug("a new client connected,time:"+new Date());
		
		// getRemoteHost may give the IP address when the container does not resolve host names.
		log.debug("Client ip:"+request.getRemoteHost() +" ;Client port:"+request.getRemotePort());
		
		log.debug("action:"+hsr.getHeader(HTTPClientDef.HEADER_ACTION)+"  ;params:"+hsr.getHeader(HTTPClientDef.HEADER_PARAMS));
		
		String params = hsr.getHeader(HTTPClientDef.HEADER_PARAMS);
		// Unlike Base64Filter, only null is skipped here, so an empty header is still decoded; the
		// decoded text is logged and not stored on the request.
		if(params != null)
		{
			byte[] bytes = Base64.decodeBase64(params);
			
			String decode_params = ParamEncodeTool.decode(bytes);
			
			log.debug("decoded_params:"+decode_params);
		}
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
