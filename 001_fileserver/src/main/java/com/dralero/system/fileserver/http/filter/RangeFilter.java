/*
 * Turns a plain GET for a file path into the server's internal download request. It splits the
 * decoded URI into directory and file name, and reads an optional Range header into a start
 * position and length. It stores these as DownloadParam XML, together with the download action and
 * server agent, as request attributes and forwards to the post path.
 */
package com.dralero.system.fileserver.http.filter;

import com.dralero.system.fileserver.http.HttpFileServer;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserverbean.DownloadParam;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 断点续传过滤器
 */
public class RangeFilter implements Filter {

	Logger log = Logger.getLogger(RangeFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		log.debug("RangeFilter");

		HttpServletRequest hsr = (HttpServletRequest) request;
		
		String range = hsr.getHeader(HTTPClientDef.HEADER_RANGE);
		
		log.debug("range:"+range);
		
		DownloadParam param = new DownloadParam();
		
		param.setStartPosition(0L);
		param.setLength(0L);
		
		String path = hsr.getRequestURI();
		
		path = URLDecoder.decode(path,"utf-8");
		
		int position = path.lastIndexOf("/");
		
		// For "/docs/a.txt" position is 5, so the file name is "a.txt" and the directory is
		// "/docs"; for "/a.txt" the directory is empty.
		param.setFilename(path.substring(position+1));
		
		//描述为空的情况，不做界定也没有问题
		param.setDir(path.substring(0,position));

		if(range != null && range.length() > 0)
		{
			log.debug("断点下载,range:"+range);
			String[] tmps = range.split("=");
			
			String realRange = null;
			
			// "bytes=100-199" gives "100-199"; a value without '=' is used whole.
			if(tmps.length > 1)
			{
				realRange = tmps[1];
			}else{
				realRange = tmps[0];
			}
			
			String[] s = realRange.split("-");
			
			param.setStartPosition(Long.valueOf(s[0]));
			if(s.length > 1)
			{
				// Both ends are inclusive, so 100-199 gives length 100. "100-" splits to one
				// element and keeps length 0, and non-numeric bounds throw NumberFormatException.
				param.setLength(Long.valueOf(s[1]) - Long.valueOf(s[0])+1);
			}else{
				//这样设定length在下载的时候可以根据0值来判定结束位置
				param.setLength(0L);
			}
		}
		
		hsr.setAttribute(HTTPClientDef.HEADER_AGENT, HTTPClientDef.AGENT_SERVER);
		
		
		hsr.setAttribute(HTTPClientDef.ATTR_DECODE_PARAMS, param.toXml());
		
		hsr.setAttribute(HTTPClientDef.HEADER_ACTION, HTTPClientDef.action_download);
		
		RequestDispatcher rd = hsr.getRequestDispatcher(HttpFileServer.POST_PATH);
		rd.forward(request, response);
	}


	@Override
	public void destroy() {

	}

}
