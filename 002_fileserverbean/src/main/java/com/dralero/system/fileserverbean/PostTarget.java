/*
 * Describes one server a client posts to, with address, credentials, protocol and path, and builds
 * URLs from them. toUrl gives the request URL with the path after the port, while
 * toUrlWithUserInfo puts the credentials in front of the host and leaves the path out.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;

/**
 * 服务器地址，所有客户端请求的目标
 *
 */
public class PostTarget {
    private String ip;
    private int port;
    private String userName;
    private String password;
    /**
     * Starts as http so that toUrl is a valid URL before ProtocolConfig sets the protocol.
     */
    private String protocolName = HTTPClientDef.Protocol.HTTP.toString();
    /**
     * 端口后的路径，例如 post
     */
    private String extraURL;

    public PostTarget() {
    }

    public PostTarget(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getExtraURL() {
        return extraURL;
    }

    public void setExtraURL(String extraURL) {
        this.extraURL = extraURL;
    }

    /**
     * protocol://ip:port/extraURL
     */
    public String toUrl() {
        return protocolName + "://" + ip + ":" + port + "/" + (extraURL == null ? "" : extraURL);
    }

    /**
     * protocol://userName:password@ip:port, without user info when there is no user name; read
     * back by SyncParam.
     */
    public String toUrlWithUserInfo() {
        String userInfo = "";
        // A null or empty user name adds nothing; a user with a null password gives root:@ before
        // the host, and both values are joined as they stand.
        if (userName != null && userName.length() > 0) {
            userInfo = userName + ":" + (password == null ? "" : password) + "@";
        }
        return protocolName + "://" + userInfo + ip + ":" + port;
    }
}
