/*
 * Keeps a file cache per user with no memory layer. Every method does nothing, or returns null,
 * until init has been called with an id other than -1.
 */
package com.galnero.common.data;

import com.galnero.tickets.utils.FileUtil;

import java.io.File;

public class UserCacheFromSDUtil {
	private static long ID=-1;
	private static String FILE_DIR;
	private static String DIR_NAME = "UserStringCache";
	
	/**
	 * An id of -1 is ignored and the earlier state stays. The id is appended with no separator, so
	 * dir "/cache/u" and id 42 give "/cache/u42".
	 */
	public static void init(long id, String dir) {
		if (id != -1) {
			ID = id;
			FILE_DIR = dir + ID;
			File file = new File(FILE_DIR);
			if (!file.exists())
				file.mkdirs();
		}
	}
	
	/**
	 * Only ID is reset. FILE_DIR is kept, but every method checks ID, so all of them stay inactive
	 * until the next init.
	 */
	public static void clear() {
		ID = -1;
	}
	
	public static void saveCache(String url, String string) {
		if (ID != -1 && FILE_DIR != null)
			FileUtil.saveFile(FILE_DIR + "/" + url, string);
	}

	public static void saveCache(String url, byte[] bytes) {
		if (ID != -1 && FILE_DIR != null)
			FileUtil.saveFile(FILE_DIR + "/" + url, bytes);
	}

	public static void deleteCache(String url){
		if (ID != -1 && FILE_DIR != null)
			FileUtil.deleteFolderOrFile(FILE_DIR + "/" + url);
	}
	
	/**
	 * Reads the file on the caller's thread and calls the listener before returning.
	 */
	public static void getCache(final String url,CacheFromSDUtil.CacheListener listener){
		if (ID != -1 && FILE_DIR != null && listener != null)
			listener.onGetCache(FileUtil.readFile(FILE_DIR + "/" + url));
	}
	
	public static String getCacheSync(String url){
		if (ID != -1 && FILE_DIR != null)
			return FileUtil.readFile(FILE_DIR + "/" + url);
		else
			return null;
	}

	public static byte[] getCacheByteSync(String url){
		if (ID != -1 && FILE_DIR != null)
			return FileUtil.readFileByte(FILE_DIR + "/" + url);
		else return null;
	}
	
}
