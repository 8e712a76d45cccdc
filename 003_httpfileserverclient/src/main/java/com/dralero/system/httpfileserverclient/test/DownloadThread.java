/*
 * Downloads one remote file from the dir "cinfin" a number of times in a background thread, each
 * run to its own local file, and prints whether each run succeeded.
 */
package com.dralero.system.httpfileserverclient.test;

import com.dralero.system.fileserverbean.DownloadParam;
import com.dralero.system.fileserverbean.PostTarget;
import com.dralero.system.httpfileserverclient.service.http.HTTPFileDownloadClient;

class DownloadThread extends Thread {
    String locFile;
    String remoteFile;
    PostTarget target;
    int times = 1;
    long flag = 0;

    public DownloadThread(final String locFile, final String remoteFile, final PostTarget target, final int times, final long flag) {
        this.locFile = locFile;
        this.remoteFile = remoteFile;
        this.target = target;
        // Counts below 2, including zero or negative ones, leave the default of one run.
        if (times > 1) {
            this.times = times;
        }
        this.flag = flag;
    }

    @Override
    public void run() {
        for (int i = 0; i < times; i++) {
            // Each run gets its own file, e.g. locFile "D:\\log" with three runs writes
            // "D:\\log_0", "D:\\log_1" and "D:\\log_2".
            String tmp_locFile = locFile + "_" + i;
            HTTPFileDownloadClient client = null;
            try {
                DownloadParam param = new DownloadParam();
                param.setDir("cinfin");
                param.setFilename(remoteFile);
                // Each run starts from byte zero with a new client, so nothing carries over from
                // an earlier run.
                param.setStartPosition(0);
                client = new HTTPFileDownloadClient(target, param);

                client.download(tmp_locFile);
                System.out.println("文件下载成功，文件名：" + tmp_locFile);

            } catch (Exception e) {
                System.out.println("文件下载失败，文件名：" + tmp_locFile);
                e.printStackTrace();
            } finally {
                try {
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
