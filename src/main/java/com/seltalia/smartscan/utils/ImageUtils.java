/*
 * Static helpers for loading, orienting and storing photos as JPEGs. A caller typically reads a
 * file's EXIF rotation with readExifRotation, passes it to rotateBitmap, and then writes the
 * result either to the public DCIM folder through saveImage or to the app's external cache through
 * saveToCache. saveImage chooses its route by API level: from Android Q it hands the bitmap to
 * insertImageToMediaStore, and below that it writes the file directly and asks the media scanner
 * to index it. rotateBitmap and saveToCache can recycle the bitmap they are given, so callers
 * should use only the returned result afterwards.
 */
package com.seltalia.smartscan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
	/**
	 * 解码图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeBitmap(String path,Context context) {
		// Returns null when the file is missing or cannot be decoded. The image is decoded at full
		// size, because no sampling options are passed.
		return BitmapFactory.decodeFile(path);
	}


	/**
	 * 读取照片的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * 
	 * @return 角度
	 */
	public static int readExifRotation(String path) {
		// Stays 0 for normal, undefined and mirrored orientations and when the file cannot be
		// read, so the result can always be passed to rotateBitmap.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: //6
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: //3
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270; //8
                break;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 * @param degree
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Bitmap newBitmap = null;
		Matrix matrix = new Matrix();
		// The rotation is about the origin, and createBitmap with filtering fits the result to new
		// bounds; for example, a 400x300 bitmap rotated by 90 becomes 300x400.
		matrix.postRotate(degree);
		try {
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (final OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		// On OutOfMemoryError the unrotated source is returned instead, so the caller always gets
		// an image back.
		if (newBitmap == null) {
			newBitmap = bitmap;
		}
		// createBitmap can return the source itself, for example with degree 0. Recycling only a
		// distinct source frees the old pixels while keeping the returned bitmap usable.
		if (bitmap != newBitmap) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	public static String saveImage(Context context, final Bitmap bmp,String filename) {
		// The DCIM subfolder is created up front on every API level. The returned path is this
		// folder plus filename in both branches.
		String path = Environment.getExternalStorageDirectory()
				.getPath() + "/DCIM/com.seltalia.smartscan/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path = path + filename;
		int apiLevel = Build.VERSION.SDK_INT;
		// From Q the MediaStore insert is used and its outcome is not checked, so the path is
		// returned even if that insert failed.
		if(apiLevel>=Build.VERSION_CODES.Q){
			insertImageToMediaStore(context,filename,bmp);
		}else {
			File file2 = new File(path);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file2);
				// If compress returns false the path is still returned and scanned.
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
				}
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed open or write returns null and skips the scanner broadcast.
				return null;
			}
			// The broadcast asks the media scanner to add the written file to the media database.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ path)));
		}
		return path;
	}
	public static String saveToCache(Context context, Bitmap bitmap, String filename) {
		// Files go under photos/ in the app's external cache directory at JPEG quality 95. An
		// existing file with the same name is overwritten.
		String path = context.getExternalCacheDir() + "/photos/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path = path + filename;
		File file2 = new File(path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file2);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			// The finally block runs on success and on failure alike, so the caller's bitmap is
			// recycled by this call either way.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
		return path;
	}
	public static void insertImageToMediaStore(Context context, String displayName, Bitmap imageBitmap) {
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
			// saveImage calls this only at API 29 and above, where RELATIVE_PATH places the entry
			// under DCIM/com.seltalia.smartscan. The DATA branch applies only when this method is
			// called directly on an older release.
			if(Build.VERSION.SDK_INT >= 29){
				contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,"DCIM/com.seltalia.smartscan");
			}else{
				contentValues.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
			}
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
			// A null uri or null stream skips writing without notice. Any exception is only
			// logged, so the caller gets no sign of failure.
			if (uri != null) {
				OutputStream imageOut = context.getContentResolver().openOutputStream(uri);
				if (imageOut != null) {
					// 压缩图片
					imageBitmap.compress(Bitmap.CompressFormat.JPEG,100,imageOut);
					imageOut.flush();
					imageOut.close();
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
