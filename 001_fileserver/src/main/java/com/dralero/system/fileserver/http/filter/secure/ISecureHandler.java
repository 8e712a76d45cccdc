/*
 * Contract for one request check: verify returns false to reject the request.
 */
package com.dralero.system.fileserver.http.filter.secure;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求安全检查类的接口
 */
public interface ISecureHandler {

	public boolean verify(HttpServletRequest request);

}
