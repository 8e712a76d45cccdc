/*
 * Contract for one request handler: it reads the servlet request, writes a status or body to the
 * response, and may throw any exception.
 */
package com.dralero.system.fileserver.http.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAction {
	void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception;
}
