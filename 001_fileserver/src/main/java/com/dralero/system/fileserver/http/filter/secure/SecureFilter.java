/*
 * Rejects HTTP requests that SecureManager fails for their servlet path with a 403 response and an
 * info log of the URL, URI, masked session, cookie paths and names, and referer. Other requests,
 * including non-HTTP ones, continue down the chain.
 */
package com.dralero.system.fileserver.http.filter.secure;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 请求安全检查，不合法时返回 403 并记录请求信息
 */
public class SecureFilter implements Filter {
	Logger log = Logger.getLogger(SecureFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		if (request instanceof HttpServletRequest) {
			boolean result = SecureManager.verify(
					((HttpServletRequest) request).getServletPath(),
					(HttpServletRequest) request);
			if (result == false) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);

				HttpServletRequest req = (HttpServletRequest) request;
				StringBuffer sbuf = new StringBuffer();
				// Segments are appended with no separator between them.
				sbuf.append("request Url : " + req.getRequestURL());
				sbuf.append("request Uri : " + req.getRequestURI());
				// getSession() without arguments creates a session when none exists, so this line
				// can start one; the id itself is masked.
				sbuf.append("request session : " + (req.getSession().getId() != null ? "******" : null));
				sbuf.append("request cookie : ");
				Cookie[] cookies = req.getCookies();
				if (cookies != null) {
					for (Cookie cookie : cookies) {
						sbuf.append("[Path: " + cookie.getPath() + "; Name: "
								+ cookie.getName() + "]");
					}
				}
				sbuf.append("request referer : " + req.getHeader("Referer"));

				log.info("Secure forbidder: " + sbuf.toString());
				return;
			}
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}

}
