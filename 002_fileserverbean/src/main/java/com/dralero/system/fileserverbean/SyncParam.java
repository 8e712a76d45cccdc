/*
 * Carries a sync request (an id, a local file name, a target directory and a set of numbered
 * targets) and converts it to and from a flat XML document under Root. toXml builds the string by
 * concatenation, escaping text values through Dom4jTool, and writes each target as a URL element
 * whose id attribute is the map key. toObj parses such a document back, turning each URL text into
 * a PostTarget via URLToPostTarget. Targets keep insertion order while the default LinkedHashMap
 * is in place, so a round trip preserves their order.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Node;

public class SyncParam implements IPostParam {

    private String id;

    private String locFileName;

    /**
     * When left null, toXml writes HTTPClientDef.DEFAULT_DIR in its place, without escaping.
     */
    private String dir;
    //<url_id,PostTarget>
    private Map<Long, PostTarget> targets = new LinkedHashMap<Long, PostTarget>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocFileName() {
        return locFileName;
    }

    public void setLocFileName(String locFileName) {
        this.locFileName = locFileName;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public Map<Long, PostTarget> getTargets() {
        return targets;
    }

    public void setTargets(Map<Long, PostTarget> targets) {
        this.targets = targets;
    }

    @Override
    public String toXml() {
        // If any of these is missing the result is null instead of XML, so callers must set id,
        // locFileName and at least one target first; dir is optional.
        if (this.id == null || this.locFileName == null
                || this.targets.size() == 0) {
            return null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>";
        xml += "<Id>" + Dom4jTool.escape(this.id) + "</Id>";
        xml += "<LocFileName>" + Dom4jTool.escape(this.locFileName) + "</LocFileName>";
        if (this.getDir() == null) {
            xml += "<Dir>" + HTTPClientDef.DEFAULT_DIR + "</Dir>";
        } else {
            xml += "<Dir>" + Dom4jTool.escape(this.dir) + "</Dir>";
        }
        xml += "<Targets>";
        Set<Long> ids = this.targets.keySet();
        // Each key becomes the id attribute, e.g. key 2 gives <URL id="2">...</URL>, which toObj
        // later reads back with Long.valueOf.
        for (Long id : ids) {
            xml += "<URL id=\"" + id + "\">"
                    + Dom4jTool.escape(this.targets.get(id).toUrlWithUserInfo()) + "</URL>";
        }
        xml += "</Targets>";
        xml += "</Root>";
        return xml;
    }

    @Override
    public IPostParam toObj(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        SyncParam res = new SyncParam();
        Document doc;
        // A parse failure is printed and turned into a null result rather than thrown.
        try {
            doc = Dom4jTool.xmlString2Doc(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Node idNode = doc.selectSingleNode("/Root/Id");
        if (idNode != null) {
            res.setId(idNode.getText());
        }
        Node fileNameNode = doc.selectSingleNode("/Root/LocFileName");
        if (fileNameNode != null) {
            res.setLocFileName(fileNameNode.getText());
        }
        Node dir = doc.selectSingleNode("/Root/Dir");
        if (dir != null) {
            res.setDir(dir.getText());
        }
        List<Node> targets = Dom4jTool.selectNodes(doc, "/Root/Targets/URL");
        // Entries whose URL text cannot be parsed are dropped silently, a non-numeric id attribute
        // makes Long.valueOf throw NumberFormatException, and a repeated id overwrites the earlier
        // entry.
        for (Node node : targets) {
            String id = Dom4jTool.getNodeText(node, "./@id");
            String url = node.getText();
            PostTarget target = URLToPostTarget(url);
            if (target != null) {
                res.getTargets().put(Long.valueOf(id), target);
            }
        }
        return res;
    }

    private PostTarget URLToPostTarget(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return null;
        }
        PostTarget res = new PostTarget();
        res.setIp(url.getHost());
        // URL.getPort returns -1 when the URL text has no explicit port, and that value is stored
        // as is.
        res.setPort(url.getPort());
        String userInfo = url.getUserInfo();
        // User info without a colon, such as "admin", sets no credentials; "admin:a:b" splits into
        // user "admin" and password "a:b".
        if (StringUtils.isNotBlank(userInfo) && userInfo.indexOf(":") != -1) {
            // split only at the first colon: the password may be empty or contain colons
            String[] userInfoArr = userInfo.split(":", 2);
            res.setUserName(userInfoArr[0]);
            res.setPassword(userInfoArr[1]);
        }
        return res;
    }

    /**
     * Prints a sample request as XML, then parses that XML into a new instance and prints it again
     * to show the round trip.
     */
    public static void main(String[] args) {
        SyncParam param = new SyncParam();
        param.setId("1");
        param.setDir("cinfi");
        param.setLocFileName("test.dds");
        param.getTargets().put(1L, new PostTarget("192.168.13.109", 83));
        param.getTargets().put(2L, new PostTarget("192.168.13.1110", 83));
        System.out.println(param.toXml());
        SyncParam tmp = new SyncParam();
        tmp = (SyncParam) tmp.toObj(param.toXml());
        System.out.println(tmp.toXml());
    }

    @Override
    public boolean validate() {
        return false;
    }

}
