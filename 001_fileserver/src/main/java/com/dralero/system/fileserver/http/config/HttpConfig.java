/*
 * Builds, once at class load, the shared list of servlet filters and the table that maps each
 * action string from HTTPClientDef to a single action instance. Both are public static mutable
 * collections. Request handling looks an action up by its string and walks the filter list. Each
 * action object is created once and shared by every request that looks it up, so any state it
 * keeps is shared too.
 */
package com.dralero.system.fileserver.http.config;

import com.dralero.system.fileserver.http.action.IAction;
import com.dralero.system.fileserver.http.action.impl.BackupAction;
import com.dralero.system.fileserver.http.action.impl.DeleteAction;
import com.dralero.system.fileserver.http.action.impl.DownloadAction;
import com.dralero.system.fileserver.http.action.impl.ListAction;
import com.dralero.system.fileserver.http.action.impl.QueryServerAction;
import com.dralero.system.fileserver.http.action.impl.QueryStatusAction;
import com.dralero.system.fileserver.http.action.impl.QueryfileAction;
import com.dralero.system.fileserver.http.action.impl.SyncAction;
import com.dralero.system.fileserver.http.action.impl.SyncResultQueryAction;
import com.dralero.system.fileserver.http.action.impl.UploadAction;
import com.dralero.system.fileserver.http.action.impl.UploadExAction;
import com.dralero.system.fileserver.http.def.HTTPClientDef;
import com.dralero.system.fileserver.http.filter.AgentFilter;
import com.dralero.system.fileserver.http.filter.Base64Filter;
import com.dralero.system.fileserver.http.filter.LogFilter;
import com.dralero.system.fileserver.http.filter.PermissionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

/**
 *@ClassName: HttpConfig.java
 *@Description: http过滤器及action配置
 */
public class HttpConfig {
	public static List<Filter> filters = new ArrayList<Filter>();	// 过滤器
	public static Map<String, IAction> map = new HashMap<String, IAction>();	
	static{
		// The list keeps insertion order, so anything that walks it sees the agent, Base64, log
		// and permission filters in this sequence.
		filters.add(new AgentFilter());		// 代理过滤器
		filters.add(new Base64Filter());	// Base64过滤器
		filters.add(new LogFilter());		// 日志过滤器
		filters.add(new PermissionFilter());// 权限过滤器
		// Each of the eleven keys is a distinct string, so no put replaces another. A lookup with
		// an action string not listed here returns null, as HashMap does for absent keys.
		map.put(HTTPClientDef.action_download, new DownloadAction());
		map.put(HTTPClientDef.action_upload, new UploadAction());
		map.put(HTTPClientDef.action_upload_ex, new UploadExAction());
		map.put(HTTPClientDef.action_queryfile, new QueryfileAction());
		map.put(HTTPClientDef.action_queryserver, new QueryServerAction());
		map.put(HTTPClientDef.action_querystatus, new QueryStatusAction());
		map.put(HTTPClientDef.action_list, new ListAction());
		map.put(HTTPClientDef.action_delete, new DeleteAction());
		map.put(HTTPClientDef.action_sync, new SyncAction());
		map.put(HTTPClientDef.action_backup, new BackupAction());
		map.put(HTTPClientDef.action_syncresultquery, new SyncResultQueryAction());
	}
}
