/*
 * Converts request parameter text using the charset in HTTPClientDef.PARAM_ENCODE. encode
 * reinterprets the string's platform-default bytes in that charset and keeps the original if the
 * charset is unknown; decode builds a string from raw bytes and falls back to the default charset.
 */
package com.dralero.system.fileserver.util;

import com.dralero.system.fileserver.http.def.HTTPClientDef;

import java.io.UnsupportedEncodingException;

public class ParamEncodeTool {
	
	public static String encode(String param){
		if(param == null){
			return null;
		}
		String value = param;
		try {
			value = new String(param.getBytes(), HTTPClientDef.PARAM_ENCODE);
		} catch (UnsupportedEncodingException e) {
		}
		
		return value;
	}
	
	public static String decode(byte[] bytes){
		if(bytes == null){
			return null;
		}
		String value;
		try {
			value = new String(bytes, HTTPClientDef.PARAM_ENCODE);
		} catch (UnsupportedEncodingException e) {
			value = new String(bytes);
		}
		
		return value;
	}

}
