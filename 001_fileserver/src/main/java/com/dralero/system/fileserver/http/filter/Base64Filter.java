/*
 * Decodes the Base64 params header of each request with ParamEncodeTool and stores the result as a
 * request attribute for later handlers, then always passes the request on.
 */
package com.dralero.system.fileserver.http.filter;

import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.ParamEncodeTool;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class Base64Filter implements Filter {
	Logger log = Logger.getLogger(Base64Filter.class);
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		log.debug("base64 decode");
		
		HttpServletRequest hsr = (HttpServletRequest) request;
		
		String params = hsr.getHeader(HTTPClientDef.HEADER_PARAMS);
		
		log.debug("src_params:"+params);
		
		// A missing or empty header leaves the attribute unset, so code that reads it must handle
		// null.
		if(params != null && params.length() != 0)
		{
			byte[] bytes = Base64.decodeBase64(params);
			
			String decode_params = ParamEncodeTool.decode(bytes);
			
			log.debug("decoded_params:"+decode_params);
			
			// The result is stored as an attribute because request headers cannot be rewritten;
			// later code reads the decoded text from here.
			hsr.setAttribute(HTTPClientDef.ATTR_DECODE_PARAMS, decode_params);
		}
		
		chain.doFilter(request, response);
	}


	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
