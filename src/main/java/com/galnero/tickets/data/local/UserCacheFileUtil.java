/*
 * Reuses the inherited cache methods but points the shared directory at a per-user folder named
 * after the current userId. Superclass initialization runs first, so this block's setFileDir wins.
 */
package com.galnero.tickets.data.local;

import com.galnero.tickets.GApp;

/**
 * 文件缓存
 * 
 * 
 */
public class UserCacheFileUtil extends CacheFileUtil {

	private static final String DIR_NAME = "UserStringCache";

	static{
		// With no user this stays 0, giving a folder such as "UserStringCache0"; userId 42 gives
		// "UserStringCache42".
		long uid = 0;
		if(GApp.instance().getUserInfo()!=null){
			uid = GApp.instance().getUserInfo().userId;
		}
		String path;
		try {
			path = GApp.instance().getExternalFilesDir(DIR_NAME+uid).getAbsolutePath();
		} catch (Exception e) {
			path = "/mnt/sdcard/Android/data/com.galnero/files/"+DIR_NAME+uid;
		}
		setFileDir(path);
	}
}
