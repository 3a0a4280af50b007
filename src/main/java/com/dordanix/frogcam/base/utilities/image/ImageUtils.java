/*
 * Installs a Picasso singleton backed by a memory LRU cache and by an OkHttp client with a disk
 * cache in the image-cache directory. It also clears that directory on demand and blurs bitmaps
 * with RenderScript. initPicasso and clearDiskCache share the directory name, so clearing removes
 * files the OkHttp cache wrote.
 */
package com.dordanix.frogcam.base.utilities.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.crashlytics.android.Crashlytics;
import com.dordanix.frogcam.base.network.OkHttpClientFactory;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;
import com.evvoto.businesslogic.api.UserAgentProvider;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider;
import app.security.ssl.SslTrustManager;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ImageUtils {
	/**
	 * Installs the Picasso singleton with a memory cache and an OkHttp disk cache; does nothing once
	 * it has succeeded.
	 */
	public static void initPicasso(Context applicationContext, SslTrustManager sslTrustManager,
								   UserAgentProvider userAgentProvider, ConnectionSpecProvider connectionSpecProvider) {
		if (initialized) {
			return;
		}

		applicationContext = applicationContext.getApplicationContext();

		// The long heap limit is cast to int before dividing, giving a sixth of the heap in bytes:
		// a 192 MB limit (201326592) yields 33554432, or 32 MB.
		int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 6;

		// Math.max keeps the size at least 1.
		LruCache memoryCache = new LruCache(Math.max(1, memoryCacheSize));

		File cacheDir = new File(applicationContext.getCacheDir(), "image-cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		OkHttpClient client = OkHttpClientFactory.INSTANCE
				.createBuilder(sslTrustManager, userAgentProvider.get(), connectionSpecProvider)
				.cache(new Cache(cacheDir, DISK_SIZE))
				.build();

		com.jakewharton.picasso.OkHttp3Downloader downloader = new com.jakewharton.picasso.OkHttp3Downloader(client);

		Picasso.Builder builder = new Picasso.Builder(applicationContext);
		if (BuildConfigUtils.getInstance().isDebug()) {
			builder.indicatorsEnabled(true);
		}

		if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
			builder.loggingEnabled(true);
		}

		builder.memoryCache(memoryCache);
		builder.downloader(downloader);

		Picasso picasso = builder.build();
		try {
			// Picasso allows only one singleton. If one is already set, this throws, the message
			// is logged and initialized stays false.
			Picasso.setSingletonInstance(picasso);
			initialized = true;

		} catch (IllegalStateException e) {
			timber.log.Timber.tag(TAG).d(e.getMessage());
		}
	}

	public static void clearDiskCache(Context applicationContext) {
		applicationContext = applicationContext.getApplicationContext();

		File cacheDir = new File(applicationContext.getCacheDir(), "image-cache");
		// Passing false empties the directory but keeps it, so the path the disk cache was created
		// on still exists.
		deleteRecursively(cacheDir, false);
	}

	/**
	 * Deletes children depth-first, each with withRoot true, so subdirectories are emptied before
	 * they are deleted themselves.
	 */
	private static void deleteRecursively(File node, boolean withRoot) {
		if (node.isDirectory()) {
			String[] children = node.list();
			for (int i = 0; i < children.length; i++) {
				deleteRecursively(new File(node, children[i]), true);
			}
		}

		if (withRoot) {
			node.delete();
		}
	}

	public static Bitmap blurBitmap(Context context, Bitmap bitmapOriginal, float radius) {
		try {
			// The blur writes into this mutable ARGB_8888 copy; the original bitmap is only read.
			Bitmap bitmap = bitmapOriginal.copy(Bitmap.Config.ARGB_8888, true);

			// ScriptIntrinsicBlur accepts radii up to 25, so larger requests are clamped. A radius
			// of zero or less skips blurring and returns the unblurred copy.
			radius = Math.min(radius, MAX_BLUR_RADIUS);

			if (radius <= 0) {
				return bitmap;
			}
			RenderScript rs = RenderScript.create(context);
			final Allocation input = Allocation.createFromBitmap(rs, bitmapOriginal);
			final Allocation output = Allocation.createFromBitmap(rs, bitmap);
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(radius);
			script.setInput(input);
			script.forEach(output);
			output.copyTo(bitmap);
			return bitmap;

		} catch (OutOfMemoryError oom) {
			Crashlytics.log(Log.ERROR, TAG, "blur() Out of memory!");
			return bitmapOriginal;
		}
	}

	public static final int MAX_BLUR_RADIUS = 25;

	private static final long DISK_SIZE = 50 * 1024 * 1024; // 50 MB

	private static final String TAG = "ImageUtils";
	public static boolean initialized;
}
