/*
 * Image helpers that read a bitmap from a path, download one over HTTP, turn an ImageView's
 * drawable into a bitmap, and write bitmaps into the image directory on external storage. Every
 * write goes through save at quality 90, and getImageDir creates the directory when needed.
 * Failures come back as null rather than as exceptions.
 */
package com.pelredex.yun.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.pelredex.yun.app.model.ConstantBO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载、读取和保存。图片保存在外部存储的 ConstantBO.imageDir 目录下。
 */
public class ImageViewUtil {

	/** 读取本地图片，文件不存在或无法解码时返回null */
	public static Bitmap getDiskBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 下载图片（阻塞），失败时返回null */
	public static Bitmap getImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data that is not an image, and that null is passed
			// straight through.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把图片保存为 name.png，返回保存的路径，失败时返回null */
	public static String saveMyBitmap(String name, Bitmap bitmap) {
		File file = new File(getImageDir(), name + ".png");
		return save(bitmap, file, Bitmap.CompressFormat.PNG) ? file.getAbsolutePath() : null;
	}

	/** ImageView当前显示的图片 */
	public static Bitmap getDefaultIcon(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without a bitmap is drawn onto a new canvas. Sizes are kept at 1 or more
		// because colour drawables report -1, and createBitmap rejects sizes of zero or less.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** 把图片写成用于上传的jpg文件，图片为null或写入失败时返回null */
	public static File getFile(Bitmap bitmap) {
		// The file name is always the same, so each call overwrites the previous upload image.
		File file = new File(getImageDir(), "upload.jpg");
		return bitmap != null && save(bitmap, file, Bitmap.CompressFormat.JPEG) ? file : null;
	}

	private static File getImageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), ConstantBO.imageDir);
		dir.mkdirs();
		return dir;
	}

	private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless and ignores the quality value, so the 90 applies only to JPEG.
			bitmap.compress(format, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
