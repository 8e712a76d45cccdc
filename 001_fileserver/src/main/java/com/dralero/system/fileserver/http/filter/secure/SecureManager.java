/*
 * Holds a static map from regular expression to handler. verify runs each handler whose expression
 * fully matches the given string and fails on the first rejection.
 */
package com.dralero.system.fileserver.http.filter.secure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 *  统一管理请求的安全检查业务类
 */
public class SecureManager {
	static Logger log = Logger.getLogger(SecureManager.class);
	private static List<ISecureHandler> secureHandlers; 
	private static Map<String,ISecureHandler> secureHandlerMap = new HashMap<String,ISecureHandler>();
	
	public static boolean verify(String str, HttpServletRequest request){
		// HashMap order is unspecified, so which rejecting handler is logged may vary; no match or
		// an empty map returns true.
		for(String regex : secureHandlerMap.keySet()){
			if(Pattern.matches(regex, str)){
				if(!secureHandlerMap.get(regex).verify(request)){
					log.info("Secure verify fail : " + secureHandlerMap.get(regex).getClass());
					return false;
				}
			}
		}
		return true;
	}

	public static List<ISecureHandler> getSecureHandlers() {
		return secureHandlers;
	}

	public static void setSecureHandlers(List<ISecureHandler> secureHandlers) {
		SecureManager.secureHandlers = secureHandlers;
	}

	/**
	 * An instance setter that replaces the map shared by all static verify calls.
	 */
	public void setSecureHandlerMap(Map<String,ISecureHandler> secureHandlerMap) {
		SecureManager.secureHandlerMap = secureHandlerMap;
	}
	
	
}
