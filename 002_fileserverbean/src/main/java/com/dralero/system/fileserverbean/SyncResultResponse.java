/*
 * Holds a sync status code and a list of server ids, and converts them to and from XML nested as
 * Root/SyncResultResponse, with a Status element and a Servers list of Id elements. The status
 * codes are the public static constants below, and a new instance starts with status 0, the
 * executing code.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class SyncResultResponse extends BaseResponse {

    public static Integer status_notfound = -1;

    public static Integer status_executing = 0;

    public static Integer status_success = 1;

    public static Integer status_failue = 2;

    private Integer sync_status = 0;
    private List<Long> ids = new LinkedList<Long>();

    public Integer getSync_status() {
        return sync_status;
    }

    public void setSync_status(Integer sync_status) {
        this.sync_status = sync_status;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public String toXml() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>";
        xml += "<SyncResultResponse>";
        xml += "<Status>" + this.sync_status + "</Status>";
        xml += "<Servers>";
        // Ids are written in list order; an empty list still yields an empty Servers element.
        for (Long id : this.ids) {
            xml += "<Id>" + id + "</Id>";
        }
        xml += "</Servers>";
        xml += "</SyncResultResponse>";
        xml += "</Root>";
        return xml;
    }

    @Override
    public IPostParam toObj(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        SyncResultResponse res = new SyncResultResponse();
        Document doc;
        try {
            doc = Dom4jTool.xmlString2Doc(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Node status = Dom4jTool.selectSingleNode(doc,
                "/Root/SyncResultResponse/Status");
        if (status != null) {
            // Integer.valueOf throws NumberFormatException on non-numeric Status text, which
            // escapes this method; a missing Status keeps the default 0.
            res.setSync_status(Integer.valueOf(status.getText()));
        }
        List<Node> nodes = Dom4jTool.selectNodes(doc,
                "/Root/SyncResultResponse/Servers/Id");
        for (Node node : nodes) {
            // Ids are appended to the fresh instance's list in document order; Long.valueOf
            // likewise throws on non-numeric text.
            res.getIds().add(Long.valueOf(node.getText()));
        }
        return res;
    }

}
