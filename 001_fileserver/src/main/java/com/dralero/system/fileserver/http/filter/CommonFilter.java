/*
 * Sets one character encoding on every request and response before passing them on, using the
 * Charset init parameter when it is configured and UTF-8 otherwise.
 */
package com.dralero.system.fileserver.http.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** 
 * 通用过滤器，进行全局设置。包括字符集编码转换
 */
public class CommonFilter implements Filter {
	private FilterConfig config = null;
	private String defaultEncode="UTF-8";
	private static final String CHARSET_ENCODE_PARAM_NAME = "Charset";
	
    public void init(FilterConfig config) throws ServletException {
        this.config = config;
        
        // A missing init parameter keeps the UTF-8 default, but an empty value would still replace
        // it.
        if(this.config.getInitParameter(CHARSET_ENCODE_PARAM_NAME)!=null){
        	this.defaultEncode=config.getInitParameter(CHARSET_ENCODE_PARAM_NAME);
        }
    }

    public void doFilter( ServletRequest request,  ServletResponse response,  FilterChain chain) throws IOException, ServletException {
        // 设配请求和响应字符集
        
    	request.setCharacterEncoding(defaultEncode);
        response.setCharacterEncoding(defaultEncode);
       
        // 传递控制到下一个过滤器 
        chain.doFilter(request, response);
    }

    public void destroy() {
       this.config = null;
    }

}
