/*
 * Builds a server health report as a QueryServerResponse and sends it back as UTF-8 XML.
 * getServerInfo walks the whole tree under Bootstrap.WEB_PATH with countDir to total the used
 * bytes, reads free space from the same volume, and takes the HTTP thread count. It then copies
 * the HTTP thread limit and the FTP settings from Config. countDir adds into the static size
 * field, so getServerInfo is synchronized and zeroes size before each walk. getFreeSpace gives
 * uploads a cheaper check that skips the walk.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.ftp.FtpFileServer;
import com.dralero.system.fileserver.http.HttpFileServer;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.util.ThreadCountUtil;
import com.dralero.system.fileserverbean.QueryServerResponse;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求服务器信息，列如磁盘空间、已用空间，用来检测服务器运行状况
 * 
 *
 */
public class QueryServerAction implements IAction {
	
	/**
	 * Running byte total shared by countDir and getServerInfo; it only holds a meaningful value
	 * between the reset and the read inside the synchronized method.
	 */
	private static long size = 0;
	
	
	
	/**
	 * 递归方式计算目录所占磁盘空间
	 * @param file
	 */
	private static void countDir(File file){
		// Only non-directory entries add their length, so a tree holding files of 10 and 20 bytes
		// adds 30 however deeply they are nested.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(File tmp : files){
				countDir(tmp);
			}
		}else{
			size += file.length();
		}
	}
	
	
	public static synchronized QueryServerResponse getServerInfo(){
		QueryServerResponse res = new QueryServerResponse();
		
		File file=new File(Bootstrap.WEB_PATH);
		// The reset is needed because size is static and would otherwise still hold the previous
		// call's total.
		size = 0;
		countDir(file);
		
		res.setUseSpace(size);
		res.setRemainSpace(file.getFreeSpace());
		
		// 当前连接
		try {
			// Any Throwable while reaching the HTTP server's thread pool falls back to
			// ThreadCountUtil's count instead of failing the whole query.
			res.setCurrentConnections(HttpFileServer.INSTANCE.getServer().getThreadPool().getThreads());
		} catch (Throwable e) {
			res.setCurrentConnections(ThreadCountUtil.countThreads());
		}
		
		// 配置信息
		Config config = Config.INSTANCE;
		int maxThread = config.getInteger(ConfigDef.HTTP_MAX_THREAD);
		res.setMaxConnections(maxThread);
		//设置ftp服务器状态
		if(FtpFileServer.INSTANCE.isRunning()){
			res.setFtpServerStatus(QueryServerResponse.FTPSERVER_STATUS_RUNNING);
		}else{
			res.setFtpServerStatus(QueryServerResponse.FTPSERVER_STATUS_CLOSED);
		}
		res.setFtpPort(config.getInteger(ConfigDef.FTP_SERVER_PORT));
		res.setFtpUserName(config.getString(ConfigDef.FTP_USERNAME));
		res.setFtpPwd(config.getString(ConfigDef.FTP_PASSWORD));
		return res;
	}
	
	
	/*
	 * @see com.dralero.system.fileserver.http.action.IAction#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception{
		QueryServerResponse res = getServerInfo();
		resp.getOutputStream().write(res.toXml().getBytes("UTF-8"));
		resp.getOutputStream().flush();
		resp.getOutputStream().close();
	}



	public static long getFreeSpace() {
		File file=new File(Bootstrap.WEB_PATH);
		return file.getFreeSpace();
	}
	
	

}
