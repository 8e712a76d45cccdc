/*
 * Runs one file-sync request. It resolves the local file under the web root from the request's
 * directory and file name, uploads that file to each target, and records progress in SyncGlobal
 * under the request id. The result starts as executing and gains each target id whose upload
 * throws no exception. It ends as success if at least one target succeeded, otherwise as failure.
 * Bad parameters end the run before anything is recorded.
 */
package com.dralero.system.fileserver.http.bean.sync;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.SyncParam;
import com.dralero.system.fileserverbean.SyncResultResponse;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *@ClassName: SyncThread.java
 *@Description: 执行同步
 */
public class SyncThread implements Runnable {
	static Logger log = Logger.getLogger(SyncThread.class);
	SyncParam param;
	public SyncThread(SyncParam param){
		this.param = param;
	}
	
	@Override
	public void run() {
		// With no param, nothing is recorded in SyncGlobal, so a query finds no result.
		if(param == null){
			log.debug("SyncAction,参数转换错误");
			return;
		}
		String syncfile = Bootstrap.WEB_PATH;
		String dir = DirParseUtil.parse(param.getDir());
		if(dir != null && dir.length() > 0){
			syncfile += (File.separator + dir);
		}
		if(param.getLocFileName() == null || param.getLocFileName().length() == 0){
			log.debug("SyncAction,参数转换错误");
			return;
		}
		String syncdir = syncfile;
		syncfile += (File.separator + param.getLocFileName());
		// Comparing canonical paths rejects file names, such as ones with parent-directory
		// segments, that would resolve outside the target directory.
		if(!isInsideDir(syncdir, syncfile)){
			log.debug("SyncAction,参数转换错误");
			return;
		}
		SyncResultResponse res = new SyncResultResponse();
		res.setSync_status(SyncResultResponse.status_executing);
		SyncGlobal.put(param.getId(), res);
		Map<Long, PostTarget> targets = param.getTargets();
		Set<Long> ids = targets.keySet();
		HTTPFileUploadClient client = null;
		PostTarget target = null;
		UploadParam uploadParam = new UploadParam();
		uploadParam.setDir(param.getDir());
		uploadParam.setLocFileName(param.getLocFileName());
		// Targets are tried one after another. A failure is logged and skipped so the rest still
		// run, and the client's output stream is closed in every case.
		for(Long id : ids){
			target = targets.get(id);
			client = new HTTPFileUploadClient(target);
			try{
				client.setParam(uploadParam);
				client.upload(syncfile);
				res.getIds().add(id);
				// Storing again after each success lets a result query see partial progress while
				// the loop continues.
				SyncGlobal.put(param.getId(), res);
			} catch(Exception e){
				log.error("同步失败", e);
			} finally{
				try {
					client.closeOutputStream();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(res.getIds().size() > 0){	//成功
			res.setSync_status(SyncResultResponse.status_success);
		} else{
			res.setSync_status(SyncResultResponse.status_failue);
		}
		SyncGlobal.put(param.getId(), res);
	}

	private static boolean isInsideDir(String dir, String path){
		try{
			// The trailing separator keeps a sibling such as dir2 from passing a prefix test
			// against dir. An IOException during canonicalization counts as outside.
			String dirPath = new File(dir + File.separator).getCanonicalPath();
			if(!dirPath.endsWith(File.separator)){
				dirPath += File.separator;
			}
			String filePath = new File(path).getCanonicalPath();
			return filePath.startsWith(dirPath);
		} catch(IOException e){
			return false;
		}
	}
}
