/*
 * Downloads a URL to an .apk file under external storage and records its progress in fields that
 * report() hands to a DownloadListener. download() runs synchronously and updates status,
 * errorMessage, downloadedBytes, totalSize and file as it goes. report() may be called from
 * another thread, such as the ProgressTimer's, to read those fields mid-transfer. installApk()
 * then opens the saved file with the system package installer.
 */
package cn.evvatec.ns.android.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载
 *
 */
public class FileDownloader {

    //下载状态 0:下载中 1:下载完成 2:下载失败
    private int status = 0;
    /**
     * Holds the failure reason for status 2 and stays empty otherwise.
     */
    private String errorMessage = "";

    private File file = null;
    /**
     * Bytes written so far; compared with totalSize to compute progress.
     */
    private int downloadedBytes;
    private int totalSize;
    private String downloadDir = "AdEvvatecDownload/download";
    private String fileName = "";


    /**
     * 下载文件
     * @param urlString url地址
     * @return 文件
     */
    public File download(String urlString) {
        // A millisecond timestamp gives each call a distinct file name, which getFileName()
        // exposes for the notification text.
        fileName = "Evvatec" + System.currentTimeMillis() + ".apk";

        /* 判断SD卡是否已挂载 */
        String storageState = Environment.getExternalStorageState();
        // Without mounted external storage there is nowhere to save, so the call fails with status
        // 2 and the storage state as its message.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 构造URL
                URL url = new URL(urlString);
                // 打开连接
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(5 * 1000);

                // Content-Length is -1 when the server sends none, so such downloads fail here
                // instead of running without a known size; an empty body (0) fails too.
                totalSize = conn.getContentLength();
                if (totalSize <= 0) {
                    errorMessage = "total size is " + totalSize;
                    status = 2;
                    return null;
                }
                // Reset before copying so that progress starts at 0 percent.
                downloadedBytes = 0;
                // 获取输入流
                InputStream is = conn.getInputStream();

                // 获取app目录
                String apkDir = Environment.getExternalStorageDirectory() + "/" + downloadDir;
                File dirPath = new File(apkDir);
                // If mkdirs() fails, the later FileOutputStream throws and the IOException branch
                // records the failure.
                if (!dirPath.exists()) {
                    if (dirPath.mkdirs()) {
                        Log.d("test", "Directory  Created -->" + dirPath);
                    }
                }
                file = new File(apkDir, fileName);

                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks, and each chunk raises downloadedBytes for the timer to
                // report; for example, 512 KB of 2048 KB gives 25 percent.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    downloadedBytes += len;
                }
                fos.flush();
                // 关闭流
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                errorMessage = e.toString();
                status = 2;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.toString();
                status = 2;
                return null;
            }
        } else {
            errorMessage = "external storage is " + storageState;
            status = 2;
            return null;
        }
        // Status 1 is set only after the whole stream is copied, and the listener still checks the
        // file length before treating the download as done.
        status = 1;
        return file;
    }

    public String getFileName() {
        return fileName;
    }


    /**
     * 安装apk文件
     */
    public void installApk(Context context, File updatePackageFile) {

        // A missing file is ignored silently, so no install screen appears.
        if (!updatePackageFile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + updatePackageFile.toString()),
                "application/vnd.android.package-archive");
        // Needed because the context passed here may be a service rather than an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }


    /**
     * Passes the current field values, so a call made mid-download sees status 0 with partial byte
     * counts.
     */
    public void report(DownloadListener listener) {
        listener.onStatus(status, errorMessage, downloadedBytes, totalSize, file);
    }
}
