/*
 * Starts one download thread for "flash_.ear_0", the name FileUploadTest's upload produces, from
 * the endpoint given by system properties; main returns while the non-daemon thread keeps running.
 */
package com.dralero.system.httpfileserverclient.test;

import com.dralero.system.fileserverbean.PostTarget;

import java.io.IOException;

public class FileDownloadTest {
    public static void main(final String[] args) throws IOException {
        String locFile = "D:\\log";
        String remoteFile = "flash_.ear_0";
        PostTarget target = new PostTarget();
        target.setIp(System.getProperty("cinfin.fileserver.ip", "192.168.13.62"));
        target.setPort(Integer.getInteger("cinfin.fileserver.port", 443));
        long flag = System.currentTimeMillis();
        DownloadThread thread = new DownloadThread(locFile, remoteFile, target, 1, flag);
        thread.start();
    }
}
