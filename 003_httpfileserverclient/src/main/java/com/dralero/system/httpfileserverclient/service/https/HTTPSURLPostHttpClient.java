/*
 * Wraps URLPostHttpClient: handle makes a new URLPostHttpClient for each call and passes the
 * target, action and param through unchanged, so results, nulls and exceptions are the same as
 * there. main sends one queryserver request to the endpoint in the static field and prints its
 * XML.
 */
package com.dralero.system.httpfileserverclient.service.https;

import com.dralero.system.fileserverbean.BaseResponse;
import com.dralero.system.fileserverbean.IPostParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.QueryServerResponse;
import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.httpfileserverclient.service.IBaseHttpClient;
import com.dralero.system.httpfileserverclient.service.http.URLPostHttpClient;

@Deprecated
public class HTTPSURLPostHttpClient implements IBaseHttpClient {
    /**
     * Endpoint used only by main, set by the system properties cinfin.fileserver.ip and
     * cinfin.fileserver.port; inside handle the parameter of the same name hides it.
     */
    private static PostTarget target = new PostTarget(System.getProperty("cinfin.fileserver.ip", "192.168.13.62"),
            Integer.getInteger("cinfin.fileserver.port", 443));

    public static void main(String[] args) {
        HTTPSURLPostHttpClient client = new HTTPSURLPostHttpClient();
        try {
            QueryServerResponse res = (QueryServerResponse) client.handle(target, HTTPClientDef.action_queryserver, null);
            System.out.println("queryserver:" + res.toXml());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseResponse handle(PostTarget target, String action, IPostParam param) throws Exception {
       // No HTTPS-specific setup is done here; a fresh instance per call is harmless since
       // URLPostHttpClient has no instance fields.
       return new URLPostHttpClient().handle(target, action, param);
    }
}
