/*
 * Describes a directory listing with a case-sensitivity flag and converts it to and from XML
 * holding Dir and Case elements. LIST_ALL is a shared preset for the default directory without
 * case matching. toXml needs a non-empty directory, and toObj fills a new instance from whatever
 * elements are present.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 列举文件参数
 *
 */
public class ListParam implements IPostParam {

    /**
     * 带大小写查询
     */
    public static final int CASED_QUERY = 0;
    /**
     * 不带大小写查询
     */
    public static final int NO_CASED_QUERY = 1;

    /**
     * A single static instance, so calling its setters changes it for every holder of the
     * reference. The static block below sets its values when the class loads.
     */
    public static ListParam LIST_ALL = new ListParam();

    static {
        LIST_ALL.setCase_list(NO_CASED_QUERY);
        LIST_ALL.setDir(HTTPClientDef.DEFAULT_DIR);
    }

    /**
     * 查询路径
     */
    String dir;
    /**
     * 是否大小写控制查询
     */
    int case_list;


    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getCase_list() {
        return case_list;
    }

    public void setCase_list(int case_list) {
        this.case_list = case_list;
    }

    /**
     * 封装协议数据
     */
    @Override
    public String toXml() {
        String res = null;
        // With a null or empty dir no XML is built and null is returned, so a listing must name a
        // directory.
        if ((getDir() != null && getDir().length() != 0)
        ) {
            res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            res += "<Root>";

            if (getDir() == null) {
                res += "<Dir>" + HTTPClientDef.DEFAULT_DIR + "</Dir>";
            }

            if (getDir() != null && getDir().length() > 0) {
                res += "<Dir>" + Dom4jTool.escape(getDir()) + "</Dir>";
            }
            // The flag is written as its int value, 0 for CASED_QUERY and 1 for NO_CASED_QUERY;
            // any other int is written unchanged.
            res += "<Case>" + getCase_list() + "</Case>";

            res += "</Root>";
        }
        return res;
    }

    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;
        if (xml != null && xml.length() != 0) {
            ListParam listFileParam = new ListParam();
            Document doc = Dom4jTool.xmlString2Doc(xml);
            Node caseNode = doc.selectSingleNode("/Root/Case");
            if (caseNode != null) {
                // Integer.valueOf throws NumberFormatException on non-integer text. A missing Case
                // element leaves case_list at 0, which equals CASED_QUERY.
                listFileParam.setCase_list(Integer.valueOf(caseNode.getText()));
            }
            Node dir = doc.selectSingleNode("/Root/Dir");
            if (dir != null) {
                listFileParam.setDir(dir.getText());
            }
            res = listFileParam;
        }
        return res;
    }

    @Override
    public boolean validate() {
        return false;
    }
}
