/*
 * The same key-to-file string cache as the data.local version, but without byte arrays or a
 * settable directory. FILE_DIR is looked up once, when the class loads. Each save runs on its own
 * new thread, deletes and getCacheSync run on the caller's thread, and getCache reads in an
 * AsyncTask and passes the text to CacheListener on the main thread.
 */
package com.galnero.tickets.utils;

import android.os.AsyncTask;

import com.galnero.tickets.GApp;

/**
 * 文件缓存
 * 
 * 
 */
public class CacheFileUtil {

	private static final String DIR_NAME = "StringCache";

	/**
	 * Same directory name as the default in data.local.CacheFileUtil, so both classes share files
	 * unless UserCacheFileUtil has repointed that class.
	 */
	private static final String FILE_DIR = GApp.instance().getExternalFilesDir(
			DIR_NAME).getAbsolutePath();

	public static void saveCache(final String cacheKey, final String string) {
		new Thread() {
			@Override
			public void run() {
				FileUtil.saveFile(FILE_DIR + "/" + cacheKey, string);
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
		// A null listener skips the read entirely.
		if (listener != null) {
			new GetCacheTask(cacheKey, listener).execute();
		}
	}

	/**
	 * 同步获取缓存
	 * 
	 * @param cacheKey
	 *            --缓存文件key
	 */
	public static String getCacheSync(String cacheKey) {
		return FileUtil.readFile(FILE_DIR + "/" + cacheKey);
	}

	public interface CacheListener {
		/**
		 * 异步获取缓存数据回调函数
		 * 
		 * @param result
		 *            --获取的数据内容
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
			// result is null when no file exists for the key.
			listener.onGetCache(result);
		}

		@Override
		protected void onCancelled() {
		}
	}
}
