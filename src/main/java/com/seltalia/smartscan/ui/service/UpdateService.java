/*
 * Downloads an update package into the app cache while a notification shows progress, then
 * launches the system installer. Binding starts the work: onBind reads the URL and name extras,
 * confines the target file to the cache directory, posts the notification and starts a worker
 * thread. The thread streams the response to disk and reports to a Handler with message codes 3
 * for progress, 1 for success and 2 for failure. Success triggers installation, and codes 1 and 2
 * both end in stopService. appName and apkFile are static, so every instance shares them.
 */
package com.seltalia.smartscan.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.seltalia.smartscan.R;
import com.seltalia.smartscan.ui.activitys.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {


    /**
     * Optional callback set by a bound client and read only inside the Handler.
     */
    private DownloadListener downloadListener;
    static String appName = "position_Android";
    static File apkFile;
    RemoteViews notificationView;
    NotificationManager notificationManager;
    PendingIntent pendingIntent;
    Notification notification;
    Intent mainIntent;

    NotificationCompat.Builder notificationBuilder;
    String downloadUrl = null;
    /**
     * The same id is used for notify and cancel, so every update replaces one notification.
     */
    int notificationId = 11;

    public interface DownloadListener {
        void onProgress(int progress);

        void onFinish();
    }


    // 安装APK
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Android7.0兼容 使用FileProvider
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(FileProvider.getUriForFile(this.getApplicationContext(), "com.seltalia.smartscan.fileprovider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // NEW_TASK is needed to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without extras the service only schedules stopService.
        if(intent != null && intent.getExtras() != null) {
            downloadUrl = intent.getExtras().getString("path");
            appName = intent.getExtras().getString("app_name");
            File cacheDir = getCacheDir();
            File target = new File(cacheDir.getPath() + "/" + appName + ".apk");
            // A name that resolves outside the cache directory, such as one containing ../, stops
            // the service at once with no download.
            if (!isInsideDir(cacheDir, target)) {
                stopSelf();
                return new LocalBinder();
            }
            apkFile = target;
            showNotification();
            startDownload();
        } else {
            stopService();
        }
        return new LocalBinder();
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator keeps
     * a sibling such as cache2 from passing as inside cache. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private long downloadFile(Handler handler, String url, String path) throws Exception {
        long total = 0L;
        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        int contentLength = connection.getContentLength();
        // Only 404 is handled here. Other error codes make getInputStream throw, and that
        // exception reaches the caller's error path.
        if (connection.getResponseCode() == 404) {
            throw new Exception("fail!");
        } else {
            InputStream inputStream = connection.getInputStream();
            // Overwrites any earlier file at this path.
            OutputStream outputStream = new FileOutputStream(path, false);
            byte[] buffer = new byte[1024];
            int read = 0;
            int progress = 0;

            while ((read = inputStream.read(buffer)) != -1) {
                total += read;
                outputStream.write(buffer, 0, read);
                // report each time the percentage passes the last reported step
                if (progress == 0 || (int) (total * 100 / contentLength) - 1 >= progress) {
                    ++progress;
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }
            }

            connection.disconnect();
            inputStream.close();
            outputStream.close();
            return total;
        }
    }


    private void stopService() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(notificationId);
                stopSelf();
            }
        }, 3000L);
    }

    public void showNotification() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        notificationBuilder.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(true).setDefaults(64).setSmallIcon(R.mipmap.ic_launcher_main);
        notificationView = new RemoteViews(this.getPackageName(), R.layout.notification_item);
        notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_main);
        notificationView.setTextViewText(R.id.notificationTitle, this.getString(R.string.update_load));
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notificationBuilder.setTicker(this.getString(R.string.update_app));
        notification = notificationBuilder.build();
        // The custom RemoteViews layout replaces the built content. Later updates change
        // notificationView and re-notify with this same notification object.
        notification.contentView = notificationView;
        notificationManager.notify(notificationId, notification);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void startDownload() {
        // The no-argument Handler binds to the calling thread's Looper, so its updates run on that
        // thread and not on the download thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (downloadListener != null) {
                            downloadListener.onFinish();
                        }
                        installApk(apkFile);
                        break;
                    case 2:
                        notificationView.setTextViewText(R.id.notificationPercent, "下载错误");
                        notificationView.setProgressBar(R.id.notificationProgress, 0, 0, false);
                        notificationManager.notify(notificationId, notification);
                        break;
                    case 3:
                        notificationView.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
                        notificationView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
                        notificationManager.notify(notificationId, notification);
                        if (downloadListener != null) {
                            downloadListener.onProgress(msg.arg1);
                        }
                        // Progress returns without stopping. Success and error fall through to
                        // stopService.
                        return;
                }

                stopService();
            }
        };
        // One Message object serves both outcomes, since only one of them is sent.
        final Message message = new Message();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long downloaded = downloadFile(handler, downloadUrl, apkFile.toString());
                    // An empty download sends no message, so the service neither installs nor
                    // stops itself.
                    if (downloaded > 0L) {
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                    handler.sendMessage(message);
                }

            }
        });
        thread.start();
    }

    /**
     * Gives a bound client the service instance, for example to call setDownloadListener.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

}
