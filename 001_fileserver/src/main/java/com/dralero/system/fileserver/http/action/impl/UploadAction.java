/*
 * Handles multipart file uploads. handle decodes an UploadParam and refuses the request when free
 * disk space is below the configured reserve. It resolves the target path under
 * Bootstrap.WEB_PATH, rejects paths that escape it, and checks the position field against any
 * existing file. Only after these checks does it hand the param, with the resolved absolute path
 * stored in it, to DirectDiskFileUpload_param, whose parseRequest consumes the request body. Each
 * rejection sets a status code and returns before the body is read.
 */
package com.dralero.system.fileserver.http.action.impl;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.http.exception.FileOccupyException;
import com.dralero.system.fileserver.http.service.upload.DirectDiskFileUpload_param;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.UploadParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * 文件上传
 *
 */
public class UploadAction implements IAction {

	static Logger log = Logger.getLogger(UploadAction.class);

	/**
	 * Canonical prefix test with a trailing separator: with root /data/web, a dir of "../x"
	 * resolves to /data/x and is refused, and so is a sibling such as /data/webx.
	 */
	private static boolean isInsideWebPath(String path) throws IOException {
		String base = new File(Bootstrap.WEB_PATH + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return new File(path).getCanonicalPath().startsWith(prefix);
	}

	private void readFormField(FileItem fileItem) throws Exception{

		// 该方法读取请求字段（普通字段，非文件域）
		String name = fileItem.getFieldName();
		// 将流对象转换为reader
		BufferedReader br = new BufferedReader(new InputStreamReader(
				fileItem.getInputStream()));
		if (name.equals("filename")) {
			String contents = "";
			String str = null;

			// 逐行读取字段内容
			while ((str = br.readLine()) != null) {
				contents += str;
				System.out.println("str:" + contents);
			}
			System.out.println("filename:" + contents);
		}
	}

	/*
	 * @see com.dralero.system.fileserver.http.action.IAction#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		log.debug("UploadAction");
		String decode_params = (String) req.getAttribute(HTTPClientDef.ATTR_DECODE_PARAMS);
		log.debug("UploadAction,params:"+decode_params);
		UploadParam param = new UploadParam();
		param = (UploadParam) param.toObj(decode_params);
		if(param == null){
			log.debug("UploadAction,参数解析错误，params:"+decode_params);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		
		//先判断剩余空间
		long freeSpace = QueryServerAction.getFreeSpace();
		log.debug("freeSpace:"+freeSpace);
		// The free byte count is compared directly with the configured integer; no unit conversion
		// is done here.
		if(freeSpace < Config.INSTANCE.getInteger(ConfigDef.RESERVE_SPACE)){
			resp.setStatus(HTTPClientDef.CODE_SPACE_NOT_ENOUGH);
			log.debug("UploadAction,not enough space:"+freeSpace);
			return;
		}
		
		
		String dir = param.getDir();
		dir = DirParseUtil.parse(dir);
		
		String filePath = Bootstrap.WEB_PATH + File.separatorChar+ param.getLocFileName();
		if(dir != null && dir.length() != 0){
			filePath = Bootstrap.WEB_PATH+File.separator + dir + File.separator + param.getLocFileName();
		}
		log.debug("UploadAction,filePath:"+filePath);
		if(!isInsideWebPath(filePath)){
			log.debug("UploadAction,路径不在文件目录内，filePath:"+filePath);
			resp.setStatus(HTTPClientDef.CODE_PARAMS_ERROR);
			return;
		}
		//将路径封装到原来参数对象中
		param.setAbsoultFileName(filePath);
		
		// Position -2 asks for a new file only, so an existing target returns CODE_FILE_EXISTS.
		if(param.getPosition() == -2){
			String filename = param.getAbsoultFileName();
			File file = new File(filename);
			if(file.exists()){
				log.debug("UploadAction,文件已存在，直接返回600");
				resp.setStatus(HTTPClientDef.CODE_FILE_EXISTS);
				return;
			}
		
		}
		
		// A positive position is a resume offset, so the file must exist and be at least that
		// long: offset 500 against a 300-byte file returns CODE_POSITION_ERROR. Positions 0 and -1
		// skip both checks.
		if(param.getPosition() > 0){
			String filename = param.getAbsoultFileName();
			File file = new File(filename);
			if(!file.exists()){
				log.debug("UploadAction,指定断点上传，但文件不存在");
				resp.setStatus(HTTPClientDef.CODE_NOT_FOUND);
				return;
			}
			if(file.length() < param.getPosition()){
				log.debug("UploadAction,指定断点上传，但总长度小于偏移量，文件长度："+file.length()
						 +"  ;偏移量:"+param.getPosition());
				resp.setStatus(HTTPClientDef.CODE_POSITION_ERROR);
				return;
			}
		}
		
		
		// The param carries the absolute path set above, and that is how the upload object learns
		// where to write. The size threshold is 4096 bytes, and the repository is the servlet
		// context's /tmp directory.
		DirectDiskFileUpload_param du = new DirectDiskFileUpload_param(param);
		du.setSizeThreshold(1024*4);
		du.setRepositoryPath(req.getSession().getServletContext().getRealPath("/tmp"));
		try{
			List<FileItem> list = du.parseRequest(req);
			Iterator<FileItem> it = list.iterator();
			while (it.hasNext()) {
				FileItem fileItem = it.next();
				// Plain form fields are skipped; only file items are logged.
				if (fileItem.isFormField()) { // 是否是普通表单字段
					continue;
				} else { // 文件域
					String fileName = fileItem.getName();
					log.debug("文件上传成功，文件名："+fileName);
				}
			}
		}catch (Exception e) {
			log.error("文件上传出现异常",e);
			// A lock conflict is recognized by an exception message equal to
			// FileOccupyException.OCCUPY_EXCEPTION and mapped to CODE_FILE_USING; any other
			// exception propagates to the caller.
			if(e.getMessage()!=null && e.getMessage().equals(FileOccupyException.OCCUPY_EXCEPTION)){
				resp.setStatus(HTTPClientDef.CODE_FILE_USING);
			}else{
				throw e;
			}
		}
		
		
	}
}
