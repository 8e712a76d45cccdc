/*
 * Starts one upload thread for a local jar under the remote name "flash_.ear", which UploadThread
 * turns into "flash_.ear_0"; main sleeps one millisecond and returns, and the non-daemon thread
 * keeps the JVM alive until the upload ends.
 */
package com.dralero.system.httpfileserverclient.test;

import com.dralero.system.fileserverbean.PostTarget;

public class FileUploadTest {
    public static void main(final String[] args) {
        String locFile = "d:\\fileserver-1.0.0-SNAPSHOT.jar";
        PostTarget target = new PostTarget(System.getProperty("cinfin.fileserver.ip", "192.168.13.62"),
                Integer.getInteger("cinfin.fileserver.port", 8080));

        long flag = System.currentTimeMillis();
        String remoteFile = "flash_";
        UploadThread thread = new UploadThread(locFile, remoteFile + ".ear", target, 1, flag);
        thread.start();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
