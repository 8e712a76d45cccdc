/*
 * Thin helpers over dom4j: parse text into a document, escape text before it goes into markup, and
 * read nodes or node text by XPath.
 */
package com.dralero.system.fileserverbean.util;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * dom4j工具类
 *
 */
public class Dom4jTool {
    /**
     * 字符串转成文档，无法解析时返回null
     */
    public static Document xmlString2Doc(String xml) {
        try {
            return DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            // Malformed XML yields null rather than an exception, so callers must check the
            // result.
            return null;
        }
    }

    /**
     * 转义元素文本与属性值中的XML标记字符，null原样返回
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added after it are not escaped again:
        // <a> becomes &lt;a&gt;, not &amp;lt;a&amp;gt;. Single quotes pass unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static Node selectSingleNode(Node node, String xpath) {
        return node.selectSingleNode(xpath);
    }

    public static List<Node> selectNodes(Node node, String xpath) {
        return node.selectNodes(xpath);
    }

    /**
     * 节点下xpath所指节点的文本，没有该节点时返回null
     */
    public static String getNodeText(Node node, String xpath) {
        Node tmp = node.selectSingleNode(xpath);
        return tmp == null ? null : tmp.getText();
    }
}
