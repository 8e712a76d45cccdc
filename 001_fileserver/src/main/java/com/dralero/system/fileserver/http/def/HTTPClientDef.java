/*
 * Holds the shared constants of the HTTP file protocol: custom header names, the action strings
 * that key HttpConfig's action table, timeouts, response codes and default account values. Every
 * field is public static and not final, so any code can reassign one at runtime and every later
 * reader sees the change.
 */
package com.dralero.system.fileserver.http.def;

/**
 *@ClassName: HTTPClientDef.java
 *@Description: 定义http action
 */
public class HTTPClientDef {
	public static String PWD = "<PASSWORD>";
	public static String DEFAULT_DIR = "cinfin";	// 默认目录
	/**
	 * Action carries one of the action_ values below. Params carries the request parameters, whose
	 * decoded form goes under the attribute name in ATTR_DECODE_PARAMS.
	 */
	public static String HEADER_ACTION = "Action";	// 自定义请求头 指定动作
	public static String HEADER_PWD = "Pwd";		// 密码
	public static String HEADER_PARAMS = "Params";	// 参数请求头
	public static String HEADER_AGENT = "User-Agent"; // 用户代理
	public static String HEADER_STOP_CODE = "Stop-Code";  // 终止代码
	public static String HEADER_RANGE = "Range";
	public static String HEADER_USER_NAME = "UserName"; //用户名
	// action的值
	public static String action_upload = "upload";
	/**
	 * Each value must stay unique, because HttpConfig uses these strings as map keys and a
	 * duplicate would make one action replace another.
	 */
	public static String action_upload_ex = "uploadEx";//扩展上传方式
	public static String action_download = "download";
	public static String action_queryfile = "queryfile";
	public static String action_queryserver = "queryserver";
	public static String action_delete = "delete";
	public static String action_list = "list";
	public static String action_sync = "sync";
	public static String action_syncresultquery = "syncresultquery";
	public static String action_querystatus = "querystatus";
	public static String action_backup = "backup";//备份
	public static String ATTR_DECODE_PARAMS = "Decode-Params"; // 解码后的参数
	
	public static String AGENT_UNIFRAME = "UniFrame";
	public static String AGENT_SERVER = "ManagerServer";
	
	public static int CONNECT_TIMEOUT = 10000;
	public static int READ_TIMEOUT = 50000;
	//返回代码
	public static int CODE_OK = 200;
	public static int CODE_NOT_FOUND = 404;
	public static int CODE_SERVER_EXCEPTION = 500;
	/**
	 * Codes 600 to 608 are protocol-specific outcomes beyond the standard HTTP codes 200, 404 and
	 * 500 above.
	 */
	public static int CODE_FILE_EXISTS = 600;
	public static int CODE_FILE_USING = 601;
	public static int CODE_PWD_ERROR = 602;
	public static int CODE_AGENT_ERROR = 603;
	public static int CODE_POSITION_ERROR = 604;
	public static int CODE_ACTION_NOT_SUPPORT = 605;
	public static int CODE_PARAMS_ERROR = 606;
	public static int CODE_SERVER_BUSY = 607;
	public static int CODE_SPACE_NOT_ENOUGH = 608;
	public static String NOT_ENOUGH_DISK_SPACE_MSG="磁盘空间不足";
	public static int DEFAULT_FTP_PORT = 11021;
	public static String DEFAULT_FTP_USER_NAME = "admin";
	public static String DEFAULT_FTP_PASSWORD = "<FTP_PASSWORD>";
	/**
	 * UTF-8 is a standard charset name, so it can be passed to the JDK's charset-taking encode and
	 * decode methods.
	 */
	public static String PARAM_ENCODE = "UTF-8";
}
