package com.dralero.system.httpfileserverclient.tools;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * 字符串处理工具.
 */
public abstract class StringUtil {
    /**
     * log实例.
     */
    private static final Logger logger = Logger.getLogger(StringUtil.class);

    /**
     * utf-8编码的标准名称.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 判断字符串是否为空.
     *
     * @param string 字符串值
     * @return 是否为空
     */
    public static final boolean isEmpty(String string) {
        // Whitespace-only strings count as empty, e.g. "  ".
        return null == string || string.trim().isEmpty();
    }

    /**
     * 判断字符串是否不为空.
     *
     * @param string 字符串值
     * @return 不为空、即存在则返回true
     */
    public static final boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * 判断字符串编码后的字节长度是否超过最大长度.
     *
     * @param string    字符串值
     * @param maxLength 最大字节长度
     * @return false-未超过， true-超过.
     */
    public static final boolean isOverLength(String string, final int maxLength) {
        try {
            // Counts UTF-8 bytes, not characters: "é" takes 2 bytes, so it exceeds a maxLength of
            // 1. A null string throws NullPointerException.
            return string.getBytes(CHARSET).length > maxLength;
        } catch (UnsupportedEncodingException e) {
            logger.error("Ecoding string failed", e);
            // An encoding failure reports the string as not over length.
            return false;
        }
    }
}
