/*
 * Loads an SDK image by its number from the classpath and wraps it in a BitmapDrawable. It logs
 * and returns null when the resource is absent, cannot be decoded or throws.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import java.io.InputStream;

/**加载SDK内置的图片，图片以其编号命名，随SDK的类路径发布*/
public class DrawableLoader {

	/**
	 * @param path 图片所在的子目录，""为默认目录
	 * @param id 图片编号
	 * @return 图片，找不到或无法解码时为null
	 */
	public static Drawable getDrawable(Context context, String path, int id) {
		String name = path + id + ".png";
		// A name with no leading slash resolves against this class's package; for example, path ""
		// and id 7 give "7.png" beside this class.
		try (InputStream in = DrawableLoader.class.getResourceAsStream(name)) {
			Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
			LogUtils.debug("DrawableLoader", "no image ", name);
		} catch (Throwable e) {
			LogUtils.error("DrawableLoader", "load error: " + name, e);
		}
		return null;
	}
}
