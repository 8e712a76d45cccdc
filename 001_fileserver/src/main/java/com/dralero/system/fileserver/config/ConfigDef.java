/*
 * Names the configuration keys, each both an element name under /config in conf.xml and a key of
 * Config's map, plus the three boot-mode values that Bootstrap compares.
 */
package com.dralero.system.fileserver.config;

public class ConfigDef {

	/**
	 * The system keys contain dots, which XPath allows in element names, so conf.xml must name its
	 * elements exactly as written here.
	 */
	public static final String BOOT_MODE = "system.boot_mode";
	public static final String STOP_PORT = "system.stop.port";
	public static final String RESERVE_SPACE = "system.reserve_space";

	/**
	 * Values for BOOT_MODE; Config falls back to BOOT_ALL when the node is absent.
	 */
	public static final int BOOT_ONLY_HTTP = 1;
	public static final int BOOT_ONLY_FTP = 2;
	public static final int BOOT_ALL = 3;

	public static final String FTP_SERVER_PORT = "ftp_server_port";
	public static final String FTP_USERNAME = "ftp_username";
	public static final String FTP_PASSWORD = "ftp_password";
	public static final String FTP_ROOT_PATH = "ftp_root_path";
	public static final String FTP_DOWNLOAD_SPEED_LIMIT = "ftp_download_speed_limit";
	public static final String FTP_UPLOAD_SPEED_LIMIT = "ftp_upload_speed_limit";
	public static final String FTP_MAX_THREAD = "ftp_max_thread";
	public static final String FTP_MAX_CONCURRENT_LOGINS_PER_IP = "ftp_max_concurrent_logins_per_IP";

	/**
	 * FtpFileServer uses this both as the listener's bind address and as the address it advertises
	 * for passive data connections.
	 */
	public static final String FTP_PASV_IP = "ftp_server_pasv_ip";
	public static final String FTP_PASV_MIN_PORT = "ftp_server_pasv_port_min";
	public static final String FTP_PASV_MAX_PORT = "ftp_server_pasv_port_max";

	public static final String HTTP_MAX_THREAD = "http_max_thread";
	public static final String HTTP_MIN_THREAD = "http_min_thread";
	public static final String HTTP_SERVER_ACCEPTOR_NUM = "http_server_acceptor_num";
	public static final String HTTP_ROOT_PATH = "http_root_path";
	public static final String HTTP_DOWNLOAD_SPEED_LIMIT = "http_download_speed_limit";
	public static final String HTTP_UPLOAD_SPEED_LIMIT = "http_upload_speed_limit";
	public static final String HTTP_VALIDATE_MODE = "http_validate_mode";
	public static final String HTTP_SERVER_PORT = "http_server_port";
}
