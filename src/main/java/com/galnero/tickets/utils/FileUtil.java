/*
 * File helpers that take plain paths. saveFile and readFileByte are the byte-level pair that the
 * string variants and the cache classes build on; they print I/O errors and swallow them instead
 * of throwing. Other helpers turn a picked image's Uri into a path, read raw and asset resources
 * as UTF-8, write a Bitmap as JPEG and keep a device id in a file created on first use.
 */
package com.galnero.tickets.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.galnero.tickets.GApp;
import com.galnero.tickets.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

	public static String getRandomName() {
		// Math.abs leaves Integer.MIN_VALUE unchanged, so for that one hash the name starts with a
		// minus sign.
		return "" + Math.abs(UUID.randomUUID().hashCode());
	}

	// 判断sdcard是否存在
	public static boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the directory and its missing parents; an existing one is left as it is.
	 */
	public static void mkdir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除文件夹或者指定文件
	 * 
	 * @param path
	 *            路径
	 */
	public static void deleteFolderOrFile(String path) {
		// A missing path does nothing. For a directory, the children are deleted first, recursing
		// into subfolders, because File.delete fails on a non-empty directory.
		File sdurlfile = new File(path);
		if (sdurlfile.exists()) {
			if (!sdurlfile.isDirectory()) { // file
				sdurlfile.delete();
			} else if (sdurlfile.isDirectory()) { // folder
				String[] filelist = sdurlfile.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(path + File.separator + filelist[i]);
					if (!delfile.isDirectory()) {
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deleteFolderOrFile(path + File.separator + filelist[i]);
					}
				}
				sdurlfile.delete();
			}
		}
	}

	/**
	 * 写入指定内容到文件
	 * 
	 * @param filePath
	 * @param str
	 */
	public static void saveFile(String filePath, String str) {
		try {
			// Encodes the string as UTF-8 and delegates to the byte overload.
			saveFile(filePath, str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 写入指定内容到文件
	 * 
	 * @param filePath
	 * @param bytes
	 */
	public static void saveFile(String filePath, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			// Creates missing parent directories. FileOutputStream without append then truncates
			// any existing file, so each save replaces the whole content.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取文件内容
	 * 
	 * @param filePath
	 */
	public static String readFile(String filePath) {
		String res = null;
		try {
			// new String with null bytes throws, and the catch turns that into a null result for a
			// missing file. Decoding uses the platform default charset, which is UTF-8 on Android
			// and matches saveFile.
			res = new String(readFileByte(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * 读取文件内容
	 * 
	 * @param filePath
	 */
	public static byte[] readFileByte(String filePath) {
		File file = new File(filePath);
		// Returns null for a missing file. If a read fails midway, the bytes copied so far are
		// still returned.
		if (!file.exists()){
			return null;
		}
		FileInputStream fis = null;
		byte[] buf = new byte[1024 * 4];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(file);
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				baos.write(buf, 0, bytesRead);
			}
			baos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (fis != null) {
					fis.close();
				}
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baos.toByteArray();
	}
	/**
	 * 图片选择返回文件路径
	 * 
	 * @param act
	 * @param mUri
	 * @return String
	 */
	public static String getFilePath(Activity act, Uri mUri) {
		String path = null;
		try {
			// A file scheme already holds the path. Any other scheme is queried through the
			// content resolver, and any exception, including a null scheme, yields null.
			if (mUri.getScheme().equals("file")) {
				path = mUri.getPath();
			} else {
				path = getFilePathByUri(act.getContentResolver(), mUri);
			}

		} catch (Exception ex) {

		}
		return path;
	}

	private static String getFilePathByUri(ContentResolver mContentResolver,
			Uri mUri) throws FileNotFoundException {
		String imgPath;
		Cursor cursor = mContentResolver.query(mUri, null, null, null, null);
		cursor.moveToFirst();
		// Takes the second column of the first row as the path. An empty cursor throws here, and
		// getFilePath reports that as null.
		imgPath = cursor.getString(1);
		cursor.close();
		return imgPath;
	}
	/**
	 * 利用UUID生成指定设备号
	 * 
	 * @return String
	 */
	public static String getLocalDeviceIdUUID() {
		String deviceId = null;
		String path;
		// The folder is chosen again on each call, so a change in the mount state reads a
		// different deviceId file.
		if (isHasSdcard()) {
			path = Global.APP_DIR;
		} else {
			path = GApp.instance().getFilesDir().getAbsolutePath();
		}
		File deviceFile = new File(path, "deviceId");
		if (deviceFile.exists()) {
			deviceId = readFile(deviceFile.getAbsolutePath());
		}
		// A stored id that is empty or shorter than 10 characters is replaced by a new
		// 36-character UUID. It gets a ram_ prefix when no sdcard is mounted, and it is saved for
		// later calls.
		if (StringUtil.isEmptyString(deviceId)
				|| deviceId.length() < 10) {
			deviceId = UUID.randomUUID().toString();
			if (!isHasSdcard()) {
				deviceId = "ram_" + deviceId;
			}
			saveFile(deviceFile.getAbsolutePath(), deviceId);
		}
		return deviceId;
	}

	/**
	 * 从raw文件夹中读取文件
	 * 
	 * @param context
	 * @param rId
	 *            --R.raw.file
	 */
	public static String getFromRaw(Context context, int rId) {
		String result = "";
		try {
			InputStream in = context.getResources().openRawResource(rId);
			// Sizes the buffer from available() and fills it in one read; on any failure an empty
			// string is returned.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 从assets文件夹中读取文件
	 * 
	 * @param context
	 * @param fileName
	 *            --assets中的文件名
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// Same single-read approach as getFromRaw, for a file under assets.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 将Bitmap以JPEG格式保存到指定路径，保存后回收该Bitmap
	 * 
	 * @param bitmap
	 * @param filepath
	 */
	public static void saveDrawableToCache(Bitmap bitmap, String filepath) {
		OutputStream outStream = null;
		try {
			File file = new File(filepath);
			file.createNewFile();
			outStream = new FileOutputStream(file); 
			//将Bitmap压缩成JPEG编码，质量为100%存储
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// The bitmap is recycled even when writing fails, so callers must not use it after
			// this call.
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			if(outStream!=null){
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/**
	 * 获取drawable路径
	 * 
	 * @param logoName
	 *            --图片名
	 * @return String
	 */
	public static String getPhotoPathSrc(String logoName) {
		// Only joins the name onto Global.PHOTO_PATH; whether the file exists is not checked.
		String path = Global.PHOTO_PATH + File.separator + logoName;
		return path;
	}
}
