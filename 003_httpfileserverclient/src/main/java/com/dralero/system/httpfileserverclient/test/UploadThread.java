/*
 * Uploads one local file a number of times in a background thread under numbered remote names,
 * printing how long each upload took and whether it succeeded.
 */
package com.dralero.system.httpfileserverclient.test;

import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileUploadClientEx;

class UploadThread extends Thread {
    String locFile;
    String remoteFile;
    PostTarget target;
    int times = 1;
    long flag = 0;

    public UploadThread(final String locFile, final String remoteFile, final PostTarget target, final int times, final long flag) {
        this.locFile = locFile;
        this.remoteFile = remoteFile;
        this.target = target;
        // Counts below 2 leave a single upload.
        if (times > 1) {
            this.times = times;
        }
        this.flag = flag;
    }

    @Override
    public void run() {
        for (int i = 0; i < times; i++) {
            // E.g. remoteFile "flash_.ear" with two runs gives "flash_.ear_0" and "flash_.ear_1";
            // the local source is the same file every time.
            String tmp_RemoteFile = remoteFile + "_" + i;
            HTTPFileUploadClientEx client = null;
            try {
                UploadParam param = new UploadParam();
                param.setDir("cinfin/");
                // The remote name goes into the param's LocFileName, and replaceForce is false for
                // every upload.
                param.setLocFileName(tmp_RemoteFile);
                param.setReplaceForce(false);
                long curTime = System.currentTimeMillis();
                client = new HTTPFileUploadClientEx(target, param);
                client.uploadFile(locFile);

                // Elapsed milliseconds, measured from before the client is built, so the figure
                // includes its setup as well as the upload.
                System.out.println(System.currentTimeMillis() - curTime);
                System.out.println("上传成功，文件名：" + tmp_RemoteFile);
            } catch (Exception e) {
                System.out.println("文件上传失败，文件名：" + tmp_RemoteFile);
                e.printStackTrace();
            }

        }
    }
}
