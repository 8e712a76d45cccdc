/*
 * Holds the server's answer about one file: its name, size and last-modified value, converted to
 * and from XML. toXml always produces a document and always writes Size. It writes the name only
 * when non-empty and LastModified only when positive. toObj parses the elements present into a new
 * instance using Long.valueOf.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 查询文件指令服务端返回
 *
 */
public class QueryFileResponse extends BaseResponse {
    /**
     * 查询文件指令 本地文件名称
     */
    private String LocFileName;
    /**
     * 查询文件指令 文件大小
     */
    private long size;
    /**
     * 查询文件指令 文件最后修改时间
     */
    private long LastModified;

    public String getLocFileName() {
        return LocFileName;
    }

    public void setLocFileName(String locFileName) {
        LocFileName = locFileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return LastModified;
    }

    public void setLastModified(long lastModified) {
        LastModified = lastModified;
    }

    @Override
    public String toXml() {
        String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        res += "<Root>";
        if (getLocFileName() != null && getLocFileName().length() > 0) {
            res += "<LocFileName>" + Dom4jTool.escape(getLocFileName()) + "</LocFileName>";
        }

        // Always written, so a zero-byte file still reports 0 explicitly.
        res += "<Size>" + getSize() + "</Size>";

        // A value of 0 or less is left out, and parsing then keeps the new instance's 0.
        if (getLastModified() > 0) {
            res += "<LastModified>" + getLastModified() + "</LastModified>";
        }

        res += "</Root>";

        return res;
    }

    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            QueryFileResponse queryFileResponse = new QueryFileResponse();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node name = doc.selectSingleNode("/Root/LocFileName");
            if (name != null) {
                queryFileResponse.setLocFileName(name.getText());
            }

            Node size = doc.selectSingleNode("/Root/Size");
            if (size != null) {
                // Long.valueOf throws NumberFormatException on non-numeric text, and the exception
                // reaches the caller.
                queryFileResponse.setSize(Long.valueOf(size.getText()));
            }

            Node lastModified = doc.selectSingleNode("/Root/LastModified");
            if (lastModified != null) {
                queryFileResponse.setLastModified(Long.valueOf(lastModified.getText()));
            }

            // Null or empty xml skips parsing and returns null.
            res = queryFileResponse;

        }

        return res;
    }
}
