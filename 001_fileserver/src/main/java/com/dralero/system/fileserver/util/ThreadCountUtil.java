/*
 * Counts the JVM's live threads via the size of Thread.getAllStackTraces.
 */
package com.dralero.system.fileserver.util;

import java.util.Map;

public class ThreadCountUtil {
	
	public static int countThreads(){
		
		Map<Thread,StackTraceElement[]> map = Thread.getAllStackTraces();
		
		return map.entrySet().size();
	}

}
