/*
 * Describes a backup from a source file and directory to a destination, and converts it to and
 * from a small XML document with Source and Destination sections under Root. toXml needs a
 * non-empty source name and directory, plus at least one non-empty destination field. A missing
 * destination field is filled from the source before the XML is built. toObj reads the four values
 * back by XPath into a fresh instance, so a round trip through toXml and toObj gives the completed
 * destination values.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 备份操作
 *
 */
public class BackupParam implements IPostParam {

    /**
     * Source file name; together with srcDir it must be non-empty, or toXml returns null.
     */
    private String srcFileName;
    private String srcDir;
    /**
     * Destination name and directory. Either may be left empty but not both, because toXml copies
     * the missing one from the source.
     */
    private String dstFileName;
    private String dstDir;

    /**
     * @return the srcFileName
     */
    public String getSrcFileName() {
        return srcFileName;
    }

    /**
     * @param srcFileName the srcFileName to set
     */
    public void setSrcFileName(String srcFileName) {
        this.srcFileName = srcFileName;
    }

    /**
     * @return the srcDir
     */
    public String getSrcDir() {
        return srcDir;
    }

    /**
     * @param srcDir the srcDir to set
     */
    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    /**
     * @return the dstFileName
     */
    public String getDstFileName() {
        return dstFileName;
    }

    /**
     * @param dstFileName the dstFileName to set
     */
    public void setDstFileName(String dstFileName) {
        this.dstFileName = dstFileName;
    }

    /**
     * @return the dstDir
     */
    public String getDstDir() {
        return dstDir;
    }

    /**
     * @param dstDir the dstDir to set
     */
    public void setDstDir(String dstDir) {
        this.dstDir = dstDir;
    }

    @Override
    public String toXml() {
        String res = null;
        if ((srcFileName != null && srcFileName.length() != 0) &&
                (srcDir != null && srcDir.length() != 0) &&
                ((dstFileName != null && dstFileName.length() != 0) ||
                (dstDir != null && dstDir.length() != 0))) {
            // These assignments change this object, so the getters return the filled-in
            // destination after toXml. For example, "a.txt" in "/d1" with dstDir "/d2" and no
            // dstFileName ends with dstFileName "a.txt".
            if (dstFileName == null || dstFileName.length() == 0) {
                dstFileName = srcFileName;
            }
            if (dstDir == null || dstDir.length() == 0) {
                dstDir = srcDir;
            }

            // 源与目标相同时不生成备份请求
            if ((srcDir + srcFileName).equals(dstDir + dstFileName)) {
                return res;
            }

            res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            res += "<Root>";
            res += "<Source>";
            res += "<LocFileName>" + Dom4jTool.escape(srcFileName) + "</LocFileName>";
            res += "<Dir>" + Dom4jTool.escape(srcDir) + "</Dir>";
            res += "</Source>";
            res += "<Destination>";
            res += "<LocFileName>" + Dom4jTool.escape(dstFileName) + "</LocFileName>";
            res += "<Dir>" + Dom4jTool.escape(dstDir) + "</Dir>";
            res += "</Destination>";
            res += "</Root>";
        }
        return res;
    }

    @Override
    public IPostParam toObj(String xml) {
        // Builds a new BackupParam and leaves this one untouched; a missing element leaves its
        // field null, and null or empty xml returns null.
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            BackupParam backupParam = new BackupParam();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node node = Dom4jTool.selectSingleNode(doc, "/Root/Source/LocFileName");
            if (node != null) {
                backupParam.setSrcFileName(node.getText());
            }

            node = Dom4jTool.selectSingleNode(doc, "/Root/Source/Dir");
            if (node != null) {
                backupParam.setSrcDir(node.getText());
            }

            node = Dom4jTool.selectSingleNode(doc, "/Root/Destination/LocFileName");
            if (node != null) {
                backupParam.setDstFileName(node.getText());
            }

            node = Dom4jTool.selectSingleNode(doc, "/Root/Destination/Dir");
            if (node != null) {
                backupParam.setDstDir(node.getText());
            }

            res = backupParam;

        }

        return res;
    }

    @Override
    public boolean validate() {
        return false;
    }
}
