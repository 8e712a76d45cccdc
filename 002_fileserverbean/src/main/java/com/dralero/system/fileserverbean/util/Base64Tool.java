/*
 * Converts text to and from Base64 with Commons Codec, using the platform default charset for the
 * conversion between strings and bytes in both directions.
 */
package com.dralero.system.fileserverbean.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 encode decode
 *
 */
public class Base64Tool {
    /**
     * decode param
     */
    public static String decode(String param){
        return new String(Base64.decodeBase64(param));
    }

    /**
     * 编码
     */
    public static String encode(String param){
        if(param == null)
            return null;
        return new String(Base64.encodeBase64(param.getBytes()));
    }
}
