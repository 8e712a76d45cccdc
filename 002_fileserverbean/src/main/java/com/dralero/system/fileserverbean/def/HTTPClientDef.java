/*
 * Holds the shared constants of the file-server HTTP exchange: header names, action names, status
 * codes (standard 200, 404 and 500 plus custom codes 600 to 608), timeouts, default storage and
 * FTP settings, and the parameter charset. All fields are public static but not final, so any code
 * can reassign them at run time. PWD and DEFAULT_FTP_PASSWORD are read from system properties
 * once, when the class is initialized, so a later System.setProperty does not change them.
 */
package com.dralero.system.fileserverbean.def;

/**
 * 客户端定义类
 *
 */
public class HTTPClientDef {
    /**
     * 密码，取自系统属性cinfin.fileserver.pwd，未设置时为null
     */
    public static String PWD = System.getProperty("cinfin.fileserver.pwd");
    /**
     * 文件保存的根目录
     */
    public static String DEFAULT_DIR = "cinfin";
    /**
     * 请求头--操作行为
     */
    public static String HEADER_ACTION = "Action";
    /**
     * 请求头--密码
     */
    public static String HEADER_PWD = "Pwd";
    /**
     * 请求头--参数
     */
    public static String HEADER_PARAMS = "Params";
    /**
     * 请求头--请求端
     */
    public static String HEADER_AGENT = "User-Agent";
    /**
     * 请求头--停止请求的状态码
     */
    public static String HEADER_STOP_CODE = "Stop-Code";
    /**
     * 请求头--Range
     */
    public static String HEADER_RANGE = "Range";
    /**
     * 请求头--上传续传
     */
    public static String HEADER_UPLOAD_FILE_POSITION = "Upload File Position";
    /**
     * 请求头--上传文件
     */
    public static String HEADER_UPLOAD_FILE = "Upload File";
    /**
     * 请求头--用户名
     */
    public static String HEADER_USER_NAME = "UserName";
    /**
     * 操作行为--文件上传
     */
    public static String action_upload = "upload";
    /**
     * 操作行为--扩展上传方式，请求体为从断点开始的文件内容
     */
    public static String action_upload_ex = "uploadEx";
    /**
     * 操作行为--文件下载
     */
    public static String action_download = "download";
    /**
     * 操作行为--文件查询
     */
    public static String action_queryfile = "queryfile";
    /**
     * 操作行为--服务查询
     */
    public static String action_queryserver = "queryserver";
    /**
     * 操作行为--文件删除
     */
    public static String action_delete = "delete";
    /**
     * 操作行为--文件夹遍历
     */
    public static String action_list = "list";
    /**
     * 操作行为--文件同步
     */
    public static String action_sync = "sync";
    /**
     * 操作行为--文件同步结果查询
     */
    public static String action_syncresurtquery = "syncresultquery";
    /**
     * 操作行为--状态查询
     */
    public static String action_querystatus = "querystatus";
    /**
     * 操作行为--文件备份
     */
    public static String action_backup = "backup";
    /**
     * 属性--解码后的参数
     */
    public static String ATTR_DECODE_PARAMS = "Decode-Params";
    /**
     * 请求来源--UniFrame
     */
    public static String AGENT_UNIFRAME = "UniFrame";
    /**
     * 请求来源--ManagerServer
     */
    public static String AGENT_SERVER = "ManagerServer";
    /**
     * 连接超时
     */
    public static int CONNECT_TIMEOUT = 3000;
    /**
     * 读超时
     */
    public static int READ_TIMEOUT = 50000;
    /**
     * 返回值--请求成功
     */
    public static int CODE_OK = 200;
    /**
     * 返回值--资源未找到
     */
    public static int CODE_NOT_FOUND = 404;
    /**
     * 返回值--服务端异常
     */
    public static int CODE_SERVER_EXCEPTION = 500;
    /**
     * 返回值--上传失败，文件已存在
     */
    public static int CODE_FILE_EXISTS = 600;
    /**
     * 返回值--文件正在使用中
     */
    public static int CODE_FILE_USING = 601;
    /**
     * 返回值--密码错误
     */
    public static int CODE_PWD_ERROR = 602;
    /**
     * 返回值--客户端错误
     */
    public static int CODE_AGENT_ERROR = 603;
    /**
     * 返回值--上传续传位置错误
     */
    public static int CODE_POSITION_ERROR = 604;
    /**
     * 返回值--操作行为不支持
     */
    public static int CODE_ACTION_NOT_SUPPORT = 605;
    /**
     * 返回值--参数错误
     */
    public static int CODE_PARAMS_ERROR = 606;
    /**
     * 返回值--服务器繁忙
     */
    public static int CODE_SERVER_BUSY = 607;

    /**
     * 返回值--空间不足
     */
    public static int CODE_SPACE_NOTE_NOUGH = 608;

    /**
     * Message text that matches the meaning of CODE_SPACE_NOTE_NOUGH (608) and reads as "not
     * enough disk space".
     */
    public static String NOT_ENOUGH_DISK_SPACE_MSG = "磁盘空间不足";

    /**
     * The default FTP port is kept as a String rather than an int, so callers must parse it before
     * using it as a number.
     */
    public static String DEFAULT_FTP_PORT = "11021";

    /**
     * Default FTP account. The user name and the password below are used together; the password
     * comes from the system property cinfin.fileserver.ftp_password and is null when it is unset.
     */
    public static String DEFAULT_FTP_USER_NAME = "admin";

    public static String DEFAULT_FTP_PASSWORD = System.getProperty("cinfin.fileserver.ftp_password");

    /**
     * ParamEncodeTool uses this charset name for every parameter conversion; if the name is not
     * supported, its methods fall back instead of throwing.
     */
    public static String PARAM_ENCODE = "UTF-8";

    /**
     * Gives each protocol its lowercase scheme name; toString returns that name instead of the
     * constant name, so HTTPS prints as "https".
     */
    public enum Protocol {
        HTTP("http"), HTTPS("https");
        private String protocolName;

        Protocol(String protocolName) {
            this.protocolName = protocolName;
        }

        @Override
        public String toString() {
            return protocolName;
        }
    }
}
