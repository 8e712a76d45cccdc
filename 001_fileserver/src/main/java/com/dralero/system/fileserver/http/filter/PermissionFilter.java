/*
 * Checks the user-name and password headers against the configured FTP account before letting a
 * request continue. When validate mode is 0 and both headers are empty, the check is skipped.
 * Otherwise the name must match ignoring case and the MD5 of the password must match the stored
 * value. If either fails, the request gets a password-error stop code and is forwarded to the
 * error path.
 */
package com.dralero.system.fileserver.http.filter;

import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.http.HttpFileServer;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.tools.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.ftpserver.usermanager.Md5PasswordEncryptor;
import org.apache.log4j.Logger;

public class PermissionFilter implements Filter {
	Logger log = Logger.getLogger(PermissionFilter.class);
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		log.debug("PermissionFilter");
		
		HttpServletRequest hsr = (HttpServletRequest) request;
		
		
	
		//获取用户名
		String userName = hsr.getHeader(HTTPClientDef.HEADER_USER_NAME);
		log.debug("PermissionFilter-doFilter userName="+userName);
		
		String pwd = hsr.getHeader(HTTPClientDef.HEADER_PWD);
		// The password itself is not logged; only whether it was present.
		log.debug("pwd:"+(pwd == null ? null : "******"));
		
		Config config = Config.INSTANCE;
		
		//如果配置功能没有打开，则不进行用户的密码、用户名判断
		if(config.getInteger(ConfigDef.HTTP_VALIDATE_MODE)==0 && StringUtil.isEmpty(userName) && StringUtil.isEmpty(pwd) ) {
			chain.doFilter(request, response);
			return;
		}
		
		Md5PasswordEncryptor md5 = new Md5PasswordEncryptor();
		
		if(config.getString(ConfigDef.FTP_USERNAME).equalsIgnoreCase(userName) && pwd != null &&
				md5.encrypt(pwd).equalsIgnoreCase(config.getString(ConfigDef.FTP_PASSWORD))){
			//密码没有问题，使用下一个过滤
			chain.doFilter(request, response);
		}else{
			//密码有问题，使用终止
			request.setAttribute(HTTPClientDef.HEADER_STOP_CODE,HTTPClientDef.CODE_PWD_ERROR);
			
			RequestDispatcher rd = hsr.getRequestDispatcher(HttpFileServer.ERROR_PATH);
			rd.forward(request, response);
		}
		
		
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
