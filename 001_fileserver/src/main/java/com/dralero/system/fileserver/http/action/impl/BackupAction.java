/*
 * Copies one file to another path inside the web root. handle builds both paths from
 * Bootstrap.WEB_PATH, the dir returned by DirParseUtil.parse and a file name. It then refuses
 * empty names, paths outside the root, a missing or directory source, and a target that is the
 * source, before copy does the byte transfer.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.BackupParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class BackupAction implements IAction{

	Logger log=Logger.getLogger(BackupAction.class);
	
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		log.debug("backupaction");
		// Parameters come decoded from a request attribute set earlier in the chain; a null from
		// toObj means they could not be read as a BackupParam.
		String decode_params=(String)req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("backupaction,param:"+decode_params);
		BackupParam param=new BackupParam();
		param=(BackupParam) param.toObj(decode_params);
		if(param==null){
			log.debug("BackupAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		String webapp=Bootstrap.WEB_PATH;
		String src=webapp;
		if(param.getSrcDir()!=null && param.getSrcDir().length()>0){
			String dir=DirParseUtil.parse(param.getSrcDir());
			// For example, WEB_PATH /data/Files, parsed dir a/b and name x.txt give
			// /data/Files/a/b/x.txt on Unix; an empty dir puts the file directly under the root.
			src=src+File.separator+dir;
		}
		if(param.getSrcFileName()==null || param.getSrcFileName().length()==0){
			log.debug("BackupAction,参数转换错误");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"源文件名为空");
			return;
		}
		src=src+File.separator+param.getSrcFileName();
		File srcFile=new File(src);
		// Checked on the canonical path after the name is added, so a dir or name that climbs out
		// with .. is refused.
		if(!isUnderWebPath(srcFile)){
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"拒绝访问路径");
			return;
		}
		if(!srcFile.exists()||srcFile.isDirectory()){
			log.debug("BackupAction,参数错误，源文件名为空");
			resp.setStatus(HTTPClientDef.CODE_NOT_FOUND,src+"文件不存在");
			return;
		}
		String dst=webapp;
		if(param.getDstDir()!=null && param.getDstDir().length()>0){
			String dir=DirParseUtil.parse(param.getDstDir());
			dst=dst+File.separator+dir;
		}
		if(param.getDstFileName()==null || param.getDstFileName().length()==0){
			log.debug("BackupAction,参数错误，目标文件名为空");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"目标文件名为空");
			return;			
		}
		dst=dst+File.separator+param.getDstFileName();
		// Compared as canonical paths, so "cinfin" and "./cinfin" name the same file.
		if(srcFile.getCanonicalPath().equals(new File(dst).getCanonicalPath())){
			log.debug("BackupAction,参数错误,源文件与目标文件相同");
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"源文件与目标文件相同");
			return;		
		}
		File dstFile=new File(dst);
		if(!isUnderWebPath(dstFile)){
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR,"拒绝访问路径");
			return;
		}
		copy(srcFile,dstFile);		
	}
	
	/**
	 * The separator is appended so a sibling such as /data/Files2 does not match /data/Files; the
	 * root itself fails too, since its canonical path lacks the trailing separator.
	 */
	private static boolean isUnderWebPath(File file) throws IOException{
		String base=new File(Bootstrap.WEB_PATH).getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base=base+File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * FileOutputStream creates or truncates the target, and its parent directory must already
	 * exist; each stream is closed on its own, so a failed close of one still closes the other.
	 */
	private void copy(File srcFile,File dstFile) throws Exception{
		if(srcFile==null || dstFile==null){ throw new NullPointerException();}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		byte[] bytes = new byte[8192];
		int size = 0;
		try{
			fis=new FileInputStream(srcFile);
			fos=new FileOutputStream(dstFile);
			while ((size = fis.read(bytes)) != -1) {
				fos.write(bytes, 0, size);
			}
		}catch(Exception e){
			log.error("文件备份失败",e);
			throw e;
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
