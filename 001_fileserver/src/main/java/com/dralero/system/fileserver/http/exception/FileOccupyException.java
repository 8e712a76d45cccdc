/*
 * Checked exception that carries a public static string matching its class name.
 */
package com.dralero.system.fileserver.http.exception;

public class FileOccupyException extends Exception {

	private static final long serialVersionUID = 7678532467650978010L;
	
	public static String OCCUPY_EXCEPTION = "FileOccupyException";
}
