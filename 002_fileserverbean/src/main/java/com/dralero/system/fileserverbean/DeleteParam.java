/*
 * Describes a delete request for a file name, a directory or both, and converts it to and from XML
 * with optional Name and Dir elements under Root. toXml produces XML when either value is
 * non-empty, and toObj reads whichever elements are present into a new instance.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 删除文件操作参数接口
 *
 */
public class DeleteParam implements IPostParam {
    String name;
    String dir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    @Override
    public String toXml() {
        String res = null;
        // Either a name or a directory is enough; when both are null or empty the result is null.
        if ((getName() != null && getName().length() != 0)
                || (getDir() != null && getDir().length() != 0)
                ) {
            res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            res += "<Root>";
            if (getName() != null && getName().length() > 0) {
                res += "<Name>" + Dom4jTool.escape(getName()) + "</Name>";
            }

            // A null dir is replaced by HTTPClientDef.DEFAULT_DIR, while an empty dir writes no
            // Dir element at all. For example, name "x" with dir "" gives only a Name element.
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

    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            // A new object is returned and this one is not changed; elements absent from the XML
            // leave their fields null.
            DeleteParam deleteFileParam = new DeleteParam();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node fileNameNode = doc.selectSingleNode("/Root/Name");
            if (fileNameNode != null) {
                deleteFileParam.setName(fileNameNode.getText());
            }
            Node dir = doc.selectSingleNode("/Root/Dir");
            if (dir != null) {
                deleteFileParam.setDir(dir.getText());
            }
            res = deleteFileParam;
        }
        return res;
    }

    @Override
    public boolean validate() {
        return false;
    }
}
