/*
 * Caches strings and byte arrays as files named by a key under one shared directory. The static
 * block picks the app's external files directory, or a fixed path if that lookup throws, and
 * setFileDir stores it and creates it. Each save runs on its own new thread. Deletes and sync
 * reads run on the caller's thread, and getCache reads in an AsyncTask and returns the text
 * through CacheListener.
 */
package com.galnero.tickets.data.local;

import android.os.AsyncTask;

import com.galnero.tickets.GApp;
import com.galnero.tickets.utils.FileUtil;

import java.io.File;

/**
 * 文件缓存
 * 
 * 
 */
public class CacheFileUtil {

	private static final String DIR_NAME = "StringCache";

	static{
		String path = "/mnt/sdcard/Android/data/com.galnero/files/"+DIR_NAME;
		try {
			// getAbsolutePath throws when getExternalFilesDir returns null; the empty catch then
			// keeps the fixed path above.
			path = GApp.instance().getExternalFilesDir(DIR_NAME).getAbsolutePath();
		} catch (Exception e) {
		}
		setFileDir(path);
	}
	
	/**
	 * Declared without an initializer, so the value set by the static block above survives; adding
	 * one here would overwrite it after the block ran. UserCacheFileUtil's static block writes
	 * this same field, so once that subclass is initialized, every call here uses the per-user
	 * directory.
	 */
	private static String FILE_DIR;
	
	public static void setFileDir(String dir){
		FILE_DIR = dir;
		File f = new File(FILE_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	/**
	 * Returns at once with no ordering against later reads, so a getCacheSync right afterwards may
	 * still see the old file or none.
	 */
	public static void saveCache(final String cacheKey,final String string) {
		new Thread() {
			@Override
			public void run() {
				FileUtil.saveFile(FILE_DIR + "/" + cacheKey, string);
			}
		}.start();
	}
	public static void saveCache(final String cacheKey,final byte[] bytes) {
		new Thread() {
			@Override
			public void run() {
				FileUtil.saveFile(FILE_DIR + "/" + cacheKey, bytes);
			}
		}.start();
	}

	public static void deleteCache(String cacheKey) {
		FileUtil.deleteFolderOrFile(FILE_DIR + "/" + cacheKey);
	}

	/**
	 * 获取缓存
	 * 
	 * @param cacheKey
	 *            --缓存文件key
	 * @param listener
	 *            --异步获取缓存数据回调接口
	 */
	public static void getCache(String cacheKey, CacheListener listener) {
		// A null listener means nothing is read.
		if(listener!=null){
			new GetCacheTask(cacheKey, listener).execute();
		}
	}
	/**
	 * 同步获取缓存
	 * @param cacheKey --缓存文件key
	 */
	public static String getCacheSync(String cacheKey) {
		return FileUtil.readFile(FILE_DIR + "/" + cacheKey);
	}
	public static byte[] getCacheByteSync(String cacheKey) {
		return FileUtil.readFileByte(FILE_DIR + "/" + cacheKey);
	}

	public interface CacheListener {
		/**
		 * 异步获取缓存数据回调函数
		 * @param result --获取的数据内容
		 */
		public void onGetCache(String result);
	}

	private static class GetCacheTask extends AsyncTask<String, Integer, String> {
		String cacheKey;
		CacheListener listener;

		public GetCacheTask(String cacheKey, CacheListener listener) {
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String cacheJson = FileUtil.readFile(FILE_DIR + "/" + cacheKey);
			return cacheJson;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; result is null when no file exists for the key.
			listener.onGetCache(result);
		}

		@Override
		protected void onCancelled() {
		}
	}
}
