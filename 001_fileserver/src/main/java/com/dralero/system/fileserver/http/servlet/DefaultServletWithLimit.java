package com.dralero.system.fileserver.http.servlet;

import org.eclipse.jetty.servlet.DefaultServlet;

/**
 * 限速时代替默认servlet处理文件路径。
 * 
 * RangeFilter is mapped to this servlet as to the default one: it turns every GET of a file path
 * into a download param and forwards it to /post, where DownloadAction reads the file through
 * FlowControlInputStream while http_download_speed_limit is above 0.
 */
public class DefaultServletWithLimit extends DefaultServlet {
	private static final long serialVersionUID = 1L;
}
