/*
 * Keeps sync results keyed by request id in one shared, insertion-ordered map, and every access
 * method is synchronized on the class. update() puts the ids already recorded for that request in
 * front of the new response's ids before storing it.
 */
package com.dralero.system.fileserver.http.bean.sync;

import com.dralero.system.fileserverbean.SyncResultResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 *@ClassName: SyncGlobal.java
 *@Description: 同步结果记录
 */
public class SyncGlobal {
	public static HashMap<String, SyncResultResponse> sync = new LinkedHashMap<>();
	public static synchronized void put(String id, SyncResultResponse response){
		// Null ids are dropped, so a request without an id never gets a stored result.
		if(id != null){
			sync.put(id, response);
		}
	}
	public static synchronized void remove(String id){
		sync.remove(id);
	}
	public static synchronized SyncResultResponse get(String id){
		return sync.get(id);
	}
	public static synchronized void update(String id, SyncResultResponse response){
		SyncResultResponse tmp = get(id);
		if(tmp != null && tmp.getIds().size() > 0){
			response.getIds().addAll(0, tmp.getIds());
		}
		put(id, response);
	}
}
