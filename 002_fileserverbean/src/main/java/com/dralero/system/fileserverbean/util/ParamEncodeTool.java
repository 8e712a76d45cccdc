/*
 * Converts parameter text and bytes with the charset named by HTTPClientDef.PARAM_ENCODE.
 */
package com.dralero.system.fileserverbean.util;

import com.dralero.system.fileserverbean.def.HTTPClientDef;

import java.io.UnsupportedEncodingException;

/**
 *   参数编码转换
 *
 */
public class ParamEncodeTool {
    /**
     * 编码
     */
    public static String encode(String param){
        if(param == null)
            return null;
        try {
            // The bytes come from the platform default charset and are read back as PARAM_ENCODE,
            // so the text is unchanged only when the two charsets agree.
            return new String(param.getBytes(),HTTPClientDef.PARAM_ENCODE);
        } catch (UnsupportedEncodingException e) {
            return param;
        }
    }

    public static String decode(byte[] bytes){
        if(bytes == null)
            return null;
        try {
            return new String(bytes,HTTPClientDef.PARAM_ENCODE);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
