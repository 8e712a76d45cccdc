/*
 * Looks up settings in JVM system properties; CINFIN_FILESERVER_HOME names one such key.
 */
package com.dralero.system.fileserver.util;

import java.util.Hashtable;

public class PropertyContainer
{
	static Hashtable<String, Object> propertyHt = new Hashtable<String, Object>();
	
	public static final String CINFIN_FILESERVER_HOME = "cinfin.fileserver.home";
	
	public static Object getProperty(String key)
	{
		// Returns null when the property is unset.
		return System.getProperty(key);
	}
}
