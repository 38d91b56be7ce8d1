package com.galnero.tickets.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.galnero.common.network.DownlaodListener;
import com.galnero.tickets.network.UrlHttpManager;

import java.io.File;

/**
 * Downloads a file (the app update) in the background through UrlHttpManager.download into a
 * folder, named after the last segment of its URL. Each start downloads one file; the service stops
 * when the last one started has finished.
 */
public class DownloadService extends Service {

    private static final String KEY_URL = "url";
    private static final String KEY_DIR = "dir";

    /**
     * @param type what the file is (2: the app update); every kind is downloaded alike
     */
    public static void startDownloadService(Context context, String url, String dir, int type) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_DIR, dir);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra(KEY_URL);
        String dir = intent.getStringExtra(KEY_DIR);
        String target = new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath();
        UrlHttpManager.getInstance().download(url, target, true, new DownlaodListener() {
            @Override
            public void onSuccess(File file) {
                stopSelf(startId);
            }

            @Override
            public void onFailure(String msg) {
                stopSelf(startId);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
