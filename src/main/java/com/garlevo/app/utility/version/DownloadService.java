/*
 * Downloads a new version's apk on a background thread and then either posts an update-dialog
 * event or installs it, depending on the network type seen when the download starts. onStart reads
 * the VersionNew extra and runs one DownloadThread at a time. A broadcast with action
 * ACTION_STOP_DOWNLOAD, which a tap on the progress notification also sends, cancels that thread.
 * On "phone" networks a Handler polls the thread's volatile counters each second to update
 * notification 999999, which both onDestroy and the end of the thread cancel.
 */
package com.garlevo.app.utility.version;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.garlevo.app.AppContext;
import com.garlevo.app.core.entity.VersionNew;

import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.EventManager;
import com.garlevo.app.utility.manager.lib.EventParams;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.MediaUtil;
import com.garlevo.app.util.ToastUtils;
import com.tianmao.hlcd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class DownloadService extends Service {

  private DownloadThread downloadThread;

  //接收停止下载广播
  private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Acts only when a thread exists; the thread stops at its next loop check, see
      // cancelDownload.
      if (TextUtils.equals(intent.getAction(), "ACTION_STOP_DOWNLOAD")
          && downloadThread != null) {
        downloadThread.cancelDownload();
      }
    }
  };


  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * The receiver is registered here and unregistered in onDestroy, so it lives as long as the
   * service.
   */
  @Override
  public void onCreate() {
    // 注册停止下载广播
    this.registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_DOWNLOAD"));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling here ends the read loop if the service is destroyed mid-download, and the thread
    // then skips renaming the temp file.
    if (downloadThread != null) {
      downloadThread.cancelDownload();
    }

    //取消通知
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancel(999999);
    }

    unregisterReceiver(stopReceiver);
  }


  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // A null intent carries no version, so nothing starts.
    if (intent == null) return;
    if (!DeviceUtils.isSdCardAvailable()) {
      Toast.makeText(this, R.string.sdcard_error, Toast.LENGTH_LONG).show();
      stopService(new Intent(this, DownloadService.class));
      return;
    }

    //检测当前状态 是否正在下载中
    if (downloadThread != null && downloadThread.isAlive()) {
      ToastUtils.showToastCentered("正在下载中请稍等...", this);
      return;
    }

    VersionNew version = intent.getParcelableExtra("versionNew");
    // The thread is built on the service's thread, which matters because its constructor creates
    // the Handler that runs progressRunnable there.
    downloadThread = new DownloadThread(this,version);
    downloadThread.start();
  }


  /**
   * The download loop on this thread and progressRunnable on the Handler's thread share state
   * through the volatile fields; stopped marks the end and is set by run when it finishes or by
   * cancelDownload.
   */
  private static class DownloadThread extends Thread {

    private final Context context;
    private final VersionNew version;
    private final NotificationManager notificationManager;

    private final String apkPath;
    private final boolean forceUpdate;
    private final String networkType;

    private volatile boolean failed;
    private volatile boolean downloaded;

    private File tempFile;
    private volatile int downloadedBytes = 0;
    /**
     * Holds getContentLength, which is -1 when the server reports no length; progressRunnable
     * treats a negative value as nothing to show.
     */
    private volatile int totalBytes = 0;
    private FileOutputStream fileOutput = null;
    private InputStream inputStream = null;
    private HttpURLConnection connection = null;
    private NotificationCompat.Builder notificationBuilder;
    private volatile boolean stopped = false;
    private Handler handler;

    public DownloadThread(Context context,VersionNew version) {
      this.context = context;
      this.version=version;

      this.apkPath = UpdateHelper.getApkPath(version);
      // When this is true, run installs the apk at apkPath directly, and no download or progress
      // polling happens.
      this.forceUpdate = UpdateHelper.isApkDownloaded(version);

      // Read once, so later network changes do not alter what happens after the download.
      this.networkType = DeviceUtils.getNetworkKind(AppContext.getContext());

      //通知
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // notification channel
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_DOWNLOAD", "下载", NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(channel);
      }

      // Progress is polled only on "phone". progressRunnable is a field initializer and already
      // exists here, and removeCallbacks clears any earlier posting before the first post.
      if ("phone".equals(networkType)) {
        handler = new Handler();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
      }
    }


    @Override
    public void run() {
      try {
        //安装
        if (forceUpdate) {
          DeviceUtils.installApkFromPath(context, apkPath);
          return;
        } else {
          //下载
          if (download()) {
            downloaded = true;
            //下载完成后提示或安装
            if (networkType.equals("wifi")) {
              EventManager.getInstance().sendEvent("MODULE_COMMON_EVENT_NEW_VERSION_SHOW_DIALOG", EventParams.create("INTENT_EXTRA_VERSION_UP", version));
            } else if (networkType.equals("phone") && totalBytes < 0) {
              DeviceUtils.installApkFromPath(context, apkPath);
            }
          }
        }
      } catch (Exception e) {
        // Any failure sets failed, which makes progressRunnable cancel the notification, and
        // removes the partial temp file.
        failed = true;
        if (tempFile != null) tempFile.delete();
        LoggerTool.e("DownloadApk", "APK下载失败:" + e.getMessage());
      } finally {
        try {
          if (fileOutput != null) fileOutput.close();
          if (inputStream != null) inputStream.close();
          if (connection != null) connection.disconnect();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // stopped is set only after cleanup, so the last branch of progressRunnable sees a finished
      // thread.
      stopped = true;
      notificationManager.cancel(999999);
    }

    //下载
    private boolean download() throws IOException, NoSuchAlgorithmException, KeyManagementException {
      if (!DeviceUtils.isSdCardAvailable()) {
        ToastUtils.showToastCentered("请插入SD卡", context);
        return false;
      }
      //路径
      String downloadPath = MediaUtil.getDownloadPath();
      File f = new File(downloadPath);
      if (!f.exists() || !f.isDirectory()) {
        f.mkdirs();
      }
      //临时文件
      tempFile = new File(apkPath + ".tmp");
      if (tempFile.exists()) {
        tempFile.delete();
      }

      //网络连接
      URL url = new URL(version.url);
      connection =(HttpURLConnection) url.openConnection();

      fileOutput = new FileOutputStream(tempFile, false);
      connection.setRequestProperty(
          "User-Agent",
          "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
      // Asking for identity encoding keeps the body uncompressed, so getContentLength matches the
      // bytes actually read.
      connection.setRequestProperty("Accept-Encoding", "identity");
      inputStream = connection.getInputStream();
      totalBytes = connection.getContentLength();

      int bytesRead = 0;
      byte[] buffer = new byte[8192];
      // The loop ends at end of stream (-1) or when the thread is interrupted; each chunk of up to
      // 8192 bytes advances downloadedBytes, which progressRunnable reads.
      while (bytesRead != -1 && !isInterrupted()) {
        bytesRead = inputStream.read(buffer);
        if (bytesRead > 0) {
          fileOutput.write(buffer, 0, bytesRead);
          downloadedBytes += bytesRead;
        }
      }
      //重命名文件
      boolean success = !stopped && tempFile.renameTo(new File(apkPath));

      return success;
    }

    /**
     * The interrupt makes the read loop exit at its next check, and stopped keeps download from
     * renaming the file and tells progressRunnable to finish.
     */
    public void cancelDownload() {
      if (!isInterrupted()) {
        LoggerTool.v("DownloadApk", "download thread interrupted");
        this.interrupt();
        this.stopped = true;
      }
    }

    /**
     * 构建通知供显示进度
     */
    private Notification buildNotification(int progress) {
      String title = "正在下载" + version.versionName + "版本";
      // The builder is created once and reused, so each tick only updates the progress bar. A tap
      // broadcasts ACTION_STOP_DOWNLOAD, which the service's receiver turns into cancelDownload.
      if (notificationBuilder == null) {
        notificationBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID_DOWNLOAD").setTicker(title)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(PendingIntent.getBroadcast(context,999999,
                new Intent("ACTION_STOP_DOWNLOAD"),
                PendingIntent .FLAG_UPDATE_CURRENT))
            .setPriority(Notification.PRIORITY_MIN);
      }
      return notificationBuilder.setProgress(100, progress, false).build();
    }


    /**
     * Runs each second on the Handler's thread. It stops on failure, on direct install or on an
     * unknown length; otherwise it turns the byte counts into a percent, for example 4096 of 8192
     * bytes gives 50.
     */
    Runnable progressRunnable = new Runnable() {
      @Override
      public void run() {
        if (failed || forceUpdate || totalBytes < 0) {
          notificationManager.cancel(999999);
          handler.removeCallbacks(progressRunnable);
          return;
        }

        int progress = 0;
        if (downloadedBytes > 0 && totalBytes > 0) {
          // Float division keeps fractions and avoids the int overflow that downloadedBytes * 100
          // could reach; the result is capped at 100 below.
          progress = (int) ((((float) downloadedBytes) / totalBytes) * 100);
        }
        if (progress > 100) {
          progress = 100;
        }

        if (progress < 100) {
          if(!stopped) {
            notificationManager.notify(999999, buildNotification(progress));
            handler.postDelayed(progressRunnable, 1000);
          }else{
            notificationManager.cancel(999999);
            handler.removeCallbacks(progressRunnable);
          }
        } else if (!stopped) {
          handler.postDelayed(progressRunnable, 1000);
        } else {
          // Once the thread has finished, a completed download leads to the dialog event on "wifi"
          // or to an install on "phone", and then polling ends.
          if (downloaded && networkType.equals("wifi")) {
            EventManager.getInstance().sendEvent("MODULE_COMMON_EVENT_NEW_VERSION_SHOW_DIALOG", EventParams.create("INTENT_EXTRA_VERSION_UP", version));
          } else if (downloaded && networkType.equals("phone")) {
            DeviceUtils.installApkFromPath(context, apkPath);
          }
          notificationManager.cancel(999999);
          handler.removeCallbacks(progressRunnable);
        }
      }
    };
  }

}
