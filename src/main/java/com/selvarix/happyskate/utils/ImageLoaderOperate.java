/*
 * Wraps the Universal Image Loader singleton in a lazily created instance. The constructor
 * initialises the loader with the default configuration if it is not yet set up, then builds three
 * option sets once. Callers get the wrapper through getInstance and call a display method, which
 * loads the URL into the ImageView with avatar placeholders, with plain caching, or as a greyscale
 * copy. clearCache empties the loader's memory and disk caches.
 */
package com.selvarix.happyskate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.selvarix.happyskate.R;

/**
 * 图片加载（universal-image-loader）：头像、普通图片、黑白图片。
 */
public class ImageLoaderOperate {
	private static ImageLoaderOperate instance;
	private ImageLoader imageLoader;
	private DisplayImageOptions userOptions;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions blackOptions;

	private ImageLoaderOperate(Context context) {
		imageLoader = ImageLoader.getInstance();
		// Skipping init when the loader is already initialised keeps the existing configuration of
		// the shared loader.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		userOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head02)
				.showImageForEmptyUri(R.drawable.img_head02).showImageOnFail(R.drawable.img_head02)
				.cacheInMemory(true).cacheOnDisk(true).build();
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// 后处理在取出缓存后进行，缓存中仍是原图
		blackOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).postProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				// Draws the source through a saturation-0 colour matrix onto a new ARGB_8888
				// bitmap of the same size, which turns each pixel grey while keeping alpha; the
				// source bitmap itself is not changed.
				Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
				return grey;
			}
		}).build();
	}

	/**
	 * synchronized so that concurrent first calls build only one wrapper; the context is used only
	 * on that first call.
	 */
	public static synchronized ImageLoaderOperate getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderOperate(context);
		}
		return instance;
	}

	// 用户头像，无图时显示默认头像
	public void loaderUserImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, userOptions);
	}

	public void loaderImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, imageOptions);
	}

	// 清除缓存：内存与磁盘中的图片
	public void clearCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	// 黑白显示（活动已结束）
	public void loaderblackImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, blackOptions);
	}
}
