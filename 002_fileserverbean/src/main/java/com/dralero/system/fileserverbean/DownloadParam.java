/*
 * Describes a download of a file in a directory, from a start offset for a length, and converts it
 * to and from XML. toXml requires a non-empty file name and always writes both numbers. toObj
 * parses them back with Long.valueOf into a new instance, keeping defaults for any element that is
 * absent.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 下载文件指令操作参数接口
 *
 */
public class DownloadParam implements IPostParam {
    String filename;
    /**
     * Starts as the default directory, so an instance that never calls setDir still sends it;
     * startPosition and length start at 0.
     */
    String dir = HTTPClientDef.DEFAULT_DIR;
    long startPosition;
    long length;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * 封装成协议协谏
     */
    @Override
    public String toXml() {
        String res = null;
        if ((getFilename() != null && getFilename().length() != 0)
                ) {
            res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            res += "<Root>";
            if (getFilename() != null && getFilename().length() > 0) {
                res += "<LocFileName>" + Dom4jTool.escape(getFilename()) + "</LocFileName>";
            }

            // Reached only after setDir(null); an empty string instead writes no Dir element.
            if (getDir() == null) {
                res += "<Dir>" + HTTPClientDef.DEFAULT_DIR + "</Dir>";
            }

            if (getDir() != null && getDir().length() > 0) {
                res += "<Dir>" + Dom4jTool.escape(getDir()) + "</Dir>";
            }

            // Zero values are written too, so a request built without setting them carries 0 and
            // 0.
            res += "<StartPosition>" + getStartPosition() + "</StartPosition>";
            res += "<Length>" + getLength() + "</Length>";

            res += "</Root>";
        }

        return res;
    }

    /**
     * 从协议中解析出对象
     */
    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        // Only null is rejected here; an empty string goes on to xmlString2Doc, and a null
        // document from it yields null.
        if (xml == null) {
            return res;
        }
        DownloadParam downloadFileParam = new DownloadParam();
        Document doc = Dom4jTool.xmlString2Doc(xml);
        if (doc == null) {
            return res;
        }
        Node node = doc.selectSingleNode("/Root/LocFileName");
        if (node != null) {
            downloadFileParam.setFilename(node.getText());
        }
        node = doc.selectSingleNode("/Root/Dir");
        if (node != null) {
            downloadFileParam.setDir(node.getText());
        }
        node = doc.selectSingleNode("/Root/StartPosition");
        if (node != null) {
            // Long.valueOf throws NumberFormatException if the element text is not a decimal long,
            // such as "" or "12.5". It is not caught here.
            downloadFileParam.setStartPosition(Long.valueOf(node.getText()));
        }
        node = doc.selectSingleNode("/Root/Length");
        if (node != null) {
            downloadFileParam.setLength(Long.valueOf(node.getText()));
        }
        // Missing elements keep the defaults: DEFAULT_DIR for the directory and 0 for both
        // numbers.
        res = downloadFileParam;
        return res;
    }

    /**
     * 校验类的合法性
     */
    @Override
    public boolean validate() {
        return false;
    }
}
