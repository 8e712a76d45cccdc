/*
 * Sends one POST request per call to the file server and turns the reply into a response object
 * chosen by the action. handle checks the target, opens the connection through ProtocolConfig, and
 * sends the action, credentials and encoded parameters as headers. It then reads the whole body as
 * text and hands it to the response's toObj. A not-found or password-error status returns the
 * empty typed response holding only its status code, and an IOException returns null.
 */
package com.dralero.system.httpfileserverclient.service.http;

import com.dralero.system.fileserverbean.BaseResponse;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.ListResponse;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.QueryFileResponse;
import com.dralero.system.fileserverbean.QueryServerResponse;
import com.dralero.system.fileserverbean.SyncResultResponse;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Base64Tool;
import com.dralero.system.fileserverbean.util.ParamEncodeTool;
import com.dralero.system.httpfileserverclient.service.IBaseHttpClient;
import com.dralero.system.httpfileserverclient.service.ProtocolConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class URLPostHttpClient implements IBaseHttpClient {
    private static final Logger logger = Logger.getLogger(URLPostHttpClient.class);

    /**
     * Picks the response subtype from the action, e.g. action_list gives a ListResponse; an action
     * matching none of the four gets a plain BaseResponse, and null gives null.
     */
    private BaseResponse createResponse(final String action) {
        BaseResponse response = new BaseResponse();
        if(action == null)
            return null;
        if (action.equals(HTTPClientDef.action_queryfile)) {
            response = new QueryFileResponse();
        } else if (action.equals(HTTPClientDef.action_queryserver)) {
            response = new QueryServerResponse();
        } else if (action.equals(HTTPClientDef.action_list)) {
            response = new ListResponse();
        } else if (action.equals(HTTPClientDef.action_syncresurtquery)) {
            response = new SyncResultResponse();
        }
        return response;
    }

    @Override
    public BaseResponse handle(final PostTarget target, final String action,
                               final IPostParam param) throws Exception {
        if (target == null || action == null) {
            throw new IllegalAccessException("target:" + target + " ;action:" + action);
        }
        // Created before the request so that status-only replies and empty bodies still come back
        // as the right subtype.
        BaseResponse res = createResponse(action);
        URL url;
        // The URL is built here only to reject a malformed target early and to log it; the
        // connection itself comes from ProtocolConfig below.
        try {
            url = new URL(target.toUrl());
        } catch (MalformedURLException e) {
            throw new IllegalAccessException("target url is Illegal:" + target.toUrl());
        }

        // 打开和URL之间的连接
        logDebug("URLPostHttpClient,url:" + url);
        HttpURLConnection connection = null;
        try {
            // Sets the extra URL on the caller's own target object before ProtocolConfig builds
            // the connection from it.
            target.setExtraURL("post");
            connection = ProtocolConfig.addProtocolByProtocolConfig(target);
            // No body is ever written: the request carries all its data in headers, so the form
            // content type labels an empty body.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            // 设置通用的请求属性
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty(HTTPClientDef.HEADER_AGENT,
                    HTTPClientDef.AGENT_SERVER);
            connection.setRequestProperty(HTTPClientDef.HEADER_ACTION, action);
            connection.setRequestProperty(HTTPClientDef.HEADER_PWD, target.getPassword());
            connection.setRequestProperty(HTTPClientDef.HEADER_USER_NAME, target.getUserName());
            if (param != null) {
                logDebug("URLPostHttpClient,param:" + param.toXml());
                // Parameters travel as XML, passed through ParamEncodeTool.encode and then Base64,
                // in a header; without a param the header is left out.
                connection.setRequestProperty(
                        HTTPClientDef.HEADER_PARAMS, Base64Tool.encode(ParamEncodeTool.encode(param.toXml())));
            }
            connection.setConnectTimeout(HTTPClientDef.CONNECT_TIMEOUT);
            connection.setReadTimeout(HTTPClientDef.READ_TIMEOUT);
            connection.connect();
            // For these two statuses the body is not read, and the returned object holds only the
            // status code.
            if (HTTPClientDef.CODE_NOT_FOUND == connection.getResponseCode() ||
                    HTTPClientDef.CODE_PWD_ERROR == connection.getResponseCode()) {
                res.setStatus_code(connection.getResponseCode());
                return res;
            }
            // 定义 BufferedReader输入流来读取URL的响应
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            String response = "";
            while ((line = reader.readLine()) != null) {
                response += line;
            }
            logDebug("response code:" + connection.getResponseCode() + " ;response msg:" + connection.getResponseMessage());
            logDebug("response xml:" + response);
            response = ParamEncodeTool.encode(response);
            // An empty body skips toObj, leaving the pre-created response, which still gets the
            // status code below.
            if (response.length() > 0) {
                res = (BaseResponse) res.toObj(response);
            }
            // Guards against a null result from toObj before setting the status.
            if (res != null) {
                res.setStatus_code(connection.getResponseCode());
            }
        } catch (IOException e) {
            logError("handle error", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return res;
    }

    public static void logDebug(final String msg) {
        logger.debug(msg);
    }

    /**
     * Writes the message and the throwable's message to standard output rather than to the log4j
     * logger, without a stack trace.
     */
    public static void logError(final String msg, final Throwable throwable) {
        System.out.println(msg);
        System.out.println(throwable.getMessage());
    }

    /**
     * Manual check against the host given by cinfin.fileserver.ip and cinfin.fileserver.port; the
     * status is tested before the body is printed, and a failed request, already reported by
     * handle, prints nothing more.
     */
    public static void main(final String[] args) {
        URLPostHttpClient client = new URLPostHttpClient();
        try {
            PostTarget target = new PostTarget(System.getProperty("cinfin.fileserver.ip", "192.168.13.129"),
                    Integer.getInteger("cinfin.fileserver.port", 8099));
            target.setExtraURL("post");
            // With a null param no params header is sent.
            QueryFileResponse res = (QueryFileResponse) client.handle(target,
                    HTTPClientDef.action_queryfile, null);

            if (res != null && HTTPClientDef.CODE_NOT_FOUND != res.getStatus_code()) {
                System.out.println("queryserver:" + res.toXml());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
