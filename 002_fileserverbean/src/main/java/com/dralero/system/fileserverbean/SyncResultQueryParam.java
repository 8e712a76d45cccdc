/*
 * Wraps a single id in an XML document of the form Root/Id and parses it back. toXml returns null
 * when no id is set, and toObj returns null for null, empty or unparsable input, leaving id null
 * if the Id element is absent.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.util.Dom4jTool;

import org.dom4j.Document;
import org.dom4j.Node;

public class SyncResultQueryParam implements IPostParam {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toXml() {
        if (id == null) {
            return null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>";
        xml += "<Id>" + Dom4jTool.escape(id) + "</Id>";
        xml += "</Root>";
        return xml;
    }

    @Override
    public IPostParam toObj(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        SyncResultQueryParam res = new SyncResultQueryParam();
        Document doc;
        try {
            // Parse errors are printed and reported as a null result.
            doc = Dom4jTool.xmlString2Doc(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Node idNode = doc.selectSingleNode("/Root/Id");
        if (idNode != null) {
            res.setId(idNode.getText());
        }
        return res;
    }

    @Override
    public boolean validate() {
        return false;
    }
}
