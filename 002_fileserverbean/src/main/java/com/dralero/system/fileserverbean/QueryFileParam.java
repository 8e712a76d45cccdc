/*
 * Describes a query about one file, by name and optional directory, and converts it to and from
 * XML with LocFileName and Dir elements under Root. toXml needs a non-empty file name and
 * otherwise returns null. toObj reads the elements that are present into a new instance.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 查询文件参数
 *
 */
public class QueryFileParam implements IPostParam {
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 查询路径
     */
    private String dir;


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * 导出协议
     *
     * @return 取得导出协议
     */
    @Override
    public String toXml() {
        String res = null;
        if ((getFileName() != null && getFileName().length() != 0)
        ) {
            res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<Root>" +
            "<LocFileName>" + Dom4jTool.escape(getFileName()) + "</LocFileName>";
            // A null directory falls back to HTTPClientDef.DEFAULT_DIR, while an empty string
            // writes no Dir element, so "" and null are sent differently.
            if (getDir() == null) {
                res += "<Dir>" + HTTPClientDef.DEFAULT_DIR + "</Dir>";
            }

            if (getDir() != null && getDir().length() > 0) {
                res += "<Dir>" + Dom4jTool.escape(getDir()) + "</Dir>";
            }

            res += "</Root>";
        }
        return res;
    }


    /**
     * 从协议转换成对象
     */
    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            // A new object is returned and this one is left as it was. A missing element leaves
            // that field null, and null or empty xml returns null.
            QueryFileParam queryFileParam = new QueryFileParam();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node fileNameNode = doc.selectSingleNode("/Root/LocFileName");
            if (fileNameNode != null) {
                queryFileParam.setFileName(fileNameNode.getText());
            }
            Node dir = doc.selectSingleNode("/Root/Dir");
            if (dir != null) {
                queryFileParam.setDir(dir.getText());
            }
            res = queryFileParam;
        }
        return res;
    }

    /**
     * 检验参数合法性
     *
     * @return 合法返回true
     */
    @Override
    public boolean validate() {
        return false;
    }
}
