/*
 * Holds the server's status reply: disk space used and remaining, current and maximum connections,
 * and an FTP service's status, port, user name and password, converted to and from XML under Root.
 * toXml always writes UsedSpace and FtpServerStatus. It writes the other numbers only when
 * positive and the strings only when non-empty. toObj reads each element back into a new instance,
 * parsing numbers with Long.valueOf or Integer.valueOf. An omitted element leaves its field at the
 * default of 0 or null.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 查询服务器信息指令服务端返回
 *
 */
public class QueryServerResponse extends BaseResponse {


    /**
     * Status codes for the int held in ftpServerStatus; a new instance holds 0, the same as
     * FTPSERVER_STATUS_RUNNING.
     */
    public static int FTPSERVER_STATUS_RUNNING = 0;
    public static int FTPSERVER_STATUS_CLOSED = 1;
    /**
     * 查询服务器指令 已用空间
     */
    private long useSpace;
    /**
     * 查询服务器指令 剩余空间
     */
    private long remainSpace;
    /**
     * 查询服务器指令 当前链接数
     */
    private int currentConnections;
    /**
     * 查询服务器指令 最大链接数
     */
    private int maxConnections;

    /**
     * ftp服务器状态
     */
    private int ftpServerStatus;
    /**
     * ftp服务端口
     */
    private int ftpPort;
    /**
     * ftp服务用户名
     */
    private String ftpUserName;
    /**
     * ftp服务密码
     */
    private String ftpPwd;


    public long getUseSpace() {
        return useSpace;
    }

    public void setUseSpace(long useSpace) {
        this.useSpace = useSpace;
    }

    public long getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(long remainSpace) {
        this.remainSpace = remainSpace;
    }

    public int getCurrentConnections() {
        return currentConnections;
    }

    public void setCurrentConnections(int currentConnections) {
        this.currentConnections = currentConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public void setFtpUserName(String ftpUserName) {
        this.ftpUserName = ftpUserName;
    }

    public String getFtpPwd() {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }

    public int getFtpServerStatus() {
        return ftpServerStatus;
    }

    public void setFtpServerStatus(int ftpServerStatus) {
        this.ftpServerStatus = ftpServerStatus;
    }

    @Override
    public String toXml() {
        String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        res += "<Root>";
        // The element is named UsedSpace, and toObj reads the same /Root/UsedSpace path, so both
        // sides must change together.
        res += "<UsedSpace>" + getUseSpace() + "</UsedSpace>";
        // Zero and negative values are skipped. For example, a server with 0 current connections
        // sends no CurrentConnections element, and the parsed object holds 0 anyway.
        if (getRemainSpace() > 0) {
            res += "<RemainSpace>" + getRemainSpace() + "</RemainSpace>";
        }

        if (getCurrentConnections() > 0) {
            res += "<CurrentConnections>" + getCurrentConnections() + "</CurrentConnections>";
        }

        if (getMaxConnections() > 0) {
            res += "<MaxConnections>" + getMaxConnections() + "</MaxConnections>";
        }


        // Reads the fields directly, which gives the same values as the getters.
        if (ftpPort > 0) {
            res += "<FtpPort>" + ftpPort + "</FtpPort>";
        }

        if (ftpUserName != null && ftpUserName.length() > 0) {
            res += "<FtpUserName>" + Dom4jTool.escape(ftpUserName) + "</FtpUserName>";
        }

        // The password goes in as escaped text like the user name, and only when non-empty.
        if (ftpPwd != null && ftpPwd.length() > 0) {
            res += "<FtpPwd>" + Dom4jTool.escape(ftpPwd) + "</FtpPwd>";
        }

        // Written even when 0, so the receiver always gets an explicit status; if the element were
        // absent, parsing would leave 0, equal to FTPSERVER_STATUS_RUNNING.
        res += "<FtpServerStatus>" + ftpServerStatus + "</FtpServerStatus>";

        res += "</Root>";

        return res;
    }

    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            QueryServerResponse queryServerResponse = new QueryServerResponse();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node node = doc.selectSingleNode("/Root/UsedSpace");
            if (node != null) {
                // Long.valueOf throws NumberFormatException on non-numeric text. It is not caught,
                // so one bad element stops the whole parse.
                queryServerResponse.setUseSpace(Long.valueOf(node.getText()));
            }
            node = doc.selectSingleNode("/Root/RemainSpace");
            if (node != null) {
                queryServerResponse.setRemainSpace(Long.valueOf(node.getText()));
            }
            node = doc.selectSingleNode("/Root/CurrentConnections");
            if (node != null) {
                // Integer.valueOf also throws for text beyond the int range, such as "3000000000".
                queryServerResponse.setCurrentConnections(Integer.valueOf(node.getText()));
            }
            node = doc.selectSingleNode("/Root/MaxConnections");
            if (node != null) {
                queryServerResponse.setMaxConnections(Integer.valueOf(node.getText()));
            }
            node = doc.selectSingleNode("/Root/FtpPort");
            if (node != null) {
                queryServerResponse.setFtpPort(Integer.valueOf(node.getText()));
            }

            node = doc.selectSingleNode("/Root/FtpUserName");
            if (node != null) {
                queryServerResponse.setFtpUserName(node.getText());
            }

            node = doc.selectSingleNode("/Root/FtpPwd");
            if (node != null) {
                queryServerResponse.setFtpPwd(node.getText());
            }

            node = doc.selectSingleNode("/Root/FtpServerStatus");
            if (node != null) {
                queryServerResponse.setFtpServerStatus(Integer.valueOf(node.getText()));
            }

            // Null or empty xml skips all of the parsing and returns null.
            res = queryServerResponse;
        }

        return res;
    }
}
