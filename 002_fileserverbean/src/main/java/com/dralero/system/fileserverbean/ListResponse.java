/*
 * Holds the server's reply to a listing as a list of HTTPFileInfo entries, and converts it to and
 * from XML with one File element per entry inside Root/List. toXml always produces a document,
 * with an empty List when there are no entries. It writes Dir, Size and LastModified only when
 * they are set. toObj walks each File node with relative XPath and appends a filled HTTPFileInfo
 * to a new response's list, in document order.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 列举查询文件指令服务器端返还
 *
 */
public class ListResponse extends BaseResponse {

    /**
     * Starts as an empty LinkedList, so toObj can append without a null check. If setFileList
     * stores null, toXml writes an empty List.
     */
    List<HTTPFileInfo> fileList = new LinkedList<HTTPFileInfo>();

    public List<HTTPFileInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<HTTPFileInfo> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toXml() {
        String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        res += "<Root>";
        res += "<List>";
        if (fileList != null && fileList.size() > 0) {
            for (HTTPFileInfo info : fileList) {
                res += "<File>";
                res += "<Name>" + Dom4jTool.escape(info.getName()) + "</Name>";
                res += "<IsFile>" + info.isFile() + "</IsFile>";

                if (info.getDir() != null
                        && info.getDir().length() > 0
                        ) {
                    res += "<Dir>" + Dom4jTool.escape(info.getDir()) + "</Dir>";
                }

                // Sizes and times of 0 or less are left out, so when such an entry is parsed,
                // setSize or setLastModified is not called.
                if (info.getSize() > 0) {
                    res += "<Size>" + info.getSize() + "</Size>";
                }

                if (info.getLastModified() > 0) {
                    res += "<LastModified>" + info.getLastModified() + "</LastModified>";
                }

                res += "</File>";
            }
        }
        res += "</List>";
        res += "</Root>";

        return res;
    }

    @Override
    public IPostParam toObj(String xml) {
        IPostParam res = null;

        if (xml != null && xml.length() != 0) {
            ListResponse listResponse = new ListResponse();
            // Takes the new response's own list, so adding to it fills the returned object
            // directly.
            List<HTTPFileInfo> fileList = listResponse.getFileList();

            Document doc = Dom4jTool.xmlString2Doc(xml);
            List<Node> files = Dom4jTool.selectNodes(doc, "/Root/List/File");
            for (Node node : files) {
                HTTPFileInfo file = new HTTPFileInfo();
                String value = Dom4jTool.getNodeText(node, "./Name");
                if (value != null) {
                    file.setName(value);
                }

                value = Dom4jTool.getNodeText(node, "./Dir");
                if (value != null) {
                    file.setDir(value);
                }

                value = Dom4jTool.getNodeText(node, "./IsFile");
                if (value != null) {
                    // Only the exact text "true" gives true; "TRUE" or "1" gives false, and a
                    // missing IsFile element leaves the flag untouched.
                    if (value.equals("true")) {
                        file.setFile(true);
                    } else {
                        file.setFile(false);
                    }
                }

                value = Dom4jTool.getNodeText(node, "./LastModified");
                if (value != null) {
                    // Long.valueOf throws NumberFormatException on text that is not a decimal
                    // long, which ends the whole parse with no partial result.
                    file.setLastModified(Long.valueOf(value));
                }

                value = Dom4jTool.getNodeText(node, "./Size");
                if (value != null) {
                    file.setSize(Long.valueOf(value));
                }

                fileList.add(file);

            }
            res = listResponse;
        }


        return res;
    }
}
