/*
 * Caches strings per URL under the key FILE_DIR + "/" + url, both in a shared in-memory map and in
 * files written through FileUtil. Call initFileDir first; before that FILE_DIR is null and every
 * key starts with "null/". Saves update the map at once and write the file on a new thread.
 * getCache answers from the map when it can, and otherwise reads the file on an AsyncTask and puts
 * the result into the map. getCacheSync does the same lookup on the caller's thread.
 */
package com.galnero.common.data;

import android.os.AsyncTask;

import com.galnero.tickets.utils.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheFromSDUtil {
	
	private static String FILE_DIR;
	private static String DIR_NAME = "StringCache";
	
	/**
	 * The map keeps insertion order, and removeEldestEntry runs after each put, so adding a 51st
	 * entry drops the oldest one and at most 50 stay.
	 */
	private static LinkedHashMap<String,String> cacheMap = new LinkedHashMap<String,String>(){
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return this.size()>50;
		};
	};

	public static void initFileDir(String dir) {
		FILE_DIR = dir;
		File file = new File(FILE_DIR);
		if(!file.exists())
			file.mkdirs();
	};
	
	/**
	 * Readers see the new value in the map right away, but the file write runs later on its own
	 * thread.
	 */
	public static void saveCache(String url, String string) {
		final String key = getCachePath(url);
		cacheMap.put(key, string);
		final String imagestr = string;
		new Thread() {
			public void run() {
				FileUtil.saveFile(key, imagestr);
			}
		}.start();
	}

	public static void saveCache(String url, byte[] bytes) {
		final String key = getCachePath(url);
		// The map holds the bytes decoded with the platform default charset, while the file gets
		// the raw bytes.
		cacheMap.put(key, new String(bytes));
		
		final byte[] imageBarr = bytes;
		new Thread() {
			public void run() {
				FileUtil.saveFile(key, imageBarr);
			}
		}.start();
	}

	public static String getCachePath(String url) {
		return FILE_DIR + "/" + url;
	}
	
	public static void deleteCache(String url){
		final String key = getCachePath(url);
		cacheMap.remove(key);
		FileUtil.deleteFolderOrFile(key);
	}
	
	public static interface CacheListener{
		public void onGetCache(String result);
	}
	
	/**
	 * A null listener means nothing happens, not even a file read. On a map hit the listener runs
	 * synchronously; otherwise it runs after the background read finishes.
	 */
	public static void getCache(final String url,CacheListener listener){
		final String key = getCachePath(url);
		
		if(listener!=null){
			
			if(cacheMap.containsKey(key)){
				listener.onGetCache(cacheMap.get(key));
			}else{
				new GetCacheTask(key, listener).execute();
			}
		}
	}
	
	private static class GetCacheTask extends AsyncTask<String, Integer, String >{
		
		String cacheKey;
		CacheListener listener;
		
		public GetCacheTask(String cacheKey,CacheListener listener) {
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String cacheJson =  FileUtil.readFile(cacheKey);
			// Whatever readFile returns is kept, so later lookups for this key are answered from
			// memory.
			cacheMap.put(cacheKey, cacheJson);
			return cacheJson;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			listener.onGetCache(result);
		}

		@Override
		protected void onCancelled() {

		}
		
	}

	public static String getCacheSync(String url){
		final String key = getCachePath(url);
		
		if(cacheMap.containsKey(key)){
			return cacheMap.get(key);
		}else{
			return  FileUtil.readFile(key);
		}
	}

	/**
	 * Always reads the file and skips the map.
	 */
	public static byte[] getCacheByteSync(String url){
		final String key = getCachePath(url);
		return FileUtil.readFileByte(key);
	}
}
