/*
 * Application subclass that, when the process starts, builds the HTTP user agent, installs a crash
 * handler that writes under LOG_DIR, prepares preference and string-cache storage and records the
 * screen size in Global. It keeps a static reference to itself and a static in-memory copy of the
 * signed-in user, loaded lazily from UserInfoDB and written through on save. Other classes reach
 * it through instance() or getContext(), which only hold values once the framework has built the
 * object and run onCreate.
 */
package com.galnero.tickets;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.CrashHandler;
import com.galnero.tickets.utils.FileUtil;
import com.galnero.tickets.utils.LogUtil;
import com.galnero.tickets.utils.Utils;
import com.galnero.tickets.data.db.UserInfoDB;
import com.galnero.tickets.entity.UserInfo;
import com.galnero.tickets.network.HttpContext;

import java.io.File;

public class GApp extends Application implements Thread.UncaughtExceptionHandler {

    private static GApp app;

    private static final int HANDLER_AVIM_RETRY_OPEN = 0;

    public static Context mContext;
    public static String DOWNLOAD_APP_PATH;
    public static String UserAgent = null;
    /**
     * Resolved once, when the class loads, from the root of external storage.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dadabus";
    public static final String LOG_DIR = APP_DIR + "/log";
    private static UserInfo userInfo = null;


    @Override
    public void onCreate() {
        mContext = getApplicationContext();

        try {
            // Forces AsyncTask's class to load here, on the main thread, before other code uses
            // it; the exception is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        super.onCreate();
        // Platform user agent plus an app-name and version suffix, built before any request code
        // reads UserAgent.
        UserAgent = HttpContext.getUserAgent(this) + " DaDaBusPassenger/" + Utils.getVersionName(this);
        new CrashHandler(this, LOG_DIR);
        initLocalPath();
        PrefManager.init(this);
        CacheFromSDUtil.initFileDir(new File(getFilesDir(), "StringCache").getAbsolutePath());
        LogUtil.LOGON = false;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        // Width is always taken as the shorter side, whatever the orientation at launch: a
        // 1920x1080 landscape display gives width 1080 and height 1920.
        if (dm.widthPixels < dm.heightPixels) {   //竖屏
            Global.screenWidth = dm.widthPixels;
            Global.screenHeight = dm.heightPixels;
        } else {
            Global.screenWidth = dm.heightPixels;
            Global.screenHeight = dm.widthPixels;
        }
    }

    public GApp() {
        // The framework calls this constructor, so instance() returns the object Android created.
        this.app = this;
    }

    public static GApp instance() {
        if (app == null) {
            app = new GApp();
        }
        return app;
    }


    /**
     * Loads from UserInfoDB only while the cache is null, so a null result is retried on the next
     * call.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = UserInfoDB.getUserInfo();
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        // The cache is updated before the write, so readers see the new user even if persisting is
        // slow.
        this.userInfo = userInfo;
        UserInfoDB.saveUserInfo(userInfo);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

    }

    public static Context getContext() {
        return mContext;
    }

    private void initLocalPath() {
        // App-specific external "download" folder, created if it does not exist.
        DOWNLOAD_APP_PATH = getExternalFilesDir("download").getAbsolutePath();
        FileUtil.mkdir(new File(DOWNLOAD_APP_PATH));
    }
}
