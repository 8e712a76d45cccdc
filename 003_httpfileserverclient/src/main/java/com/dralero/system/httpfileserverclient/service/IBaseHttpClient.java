package com.dralero.system.httpfileserverclient.service;

import com.dralero.system.fileserverbean.BaseResponse;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.PostTarget;

/**
 * Sends one action with its parameters to a server target and returns the server's parsed
 * response.
 */
public interface IBaseHttpClient {
	/**
	 * @param target server to send the request to
	 * @param action action to perform
	 * @param param parameters for the action
	 * @return the server response
	 * @throws Exception
	 */
	BaseResponse handle(PostTarget target, String action, IPostParam param) throws Exception;

}
