/*
 * Loads images into an ImageView in two ways. The public static helpers build a URI from a scheme
 * prefix chosen by LoadType, the address and an optional thumbnail suffix, then pass it to the
 * Universal Image Loader singleton's displayImage. A shared listener retries once on
 * out-of-memory. The private ImageLoadStorage singleton decodes storage, drawable and asset images
 * itself: tasks queue in a list, a looper thread hands them to a fixed pool, results go into an
 * LruCache and reach the view through MessageHandler. Each decode helper reads bounds first, then
 * decodes with a sample size capped by the GL maximum texture size read once in the static block.
 */
package com.bellebex.ultimatefram.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Extending ImageLoader lets these static helpers call the inherited getInstance(), which returns
 * the library's shared loader.
 */
public class UltimateImageLoaderHelper extends ImageLoader{

	/**
	 * Worker and cache: run() drives the looper thread that feeds the pool, and onMessageFinish
	 * receives the decoded bitmap back from MessageHandler.
	 */
	private static class ImageLoadStorage implements MessageHandler.MessageInfo.OnMessageListener,Runnable{
		
		/**
		 * Sized in bytes, because sizeOf returns row bytes times height; the limit is an eighth of
		 * the max heap, e.g. 256 MB max gives a 32 MB cache.
		 */
		private LruCache<Object, Bitmap> mCache;
		private ExecutorService mThreadPool;
		private Handler mPoolThreadHandler;
		private List<Runnable> mTasks;
		private Type mType;
		/**
		 * Starts with no permits and is released once, after run() creates mPoolThreadHandler, so
		 * addTask can wait for the handler to exist.
		 */
		private volatile Semaphore mSemaphore = new Semaphore(0);
		/**
		 * Holds threadCount permits: the handler takes one after submitting each task and each
		 * task gives one back when it ends, so the looper thread stalls once the pool is busy and
		 * later tasks wait in mTasks, where the FIFO/LIFO choice still applies.
		 */
		private Semaphore mPoolSemaphore;
		private static ImageLoadStorage instance;
		
		public static enum Type{
			FIFO,LIFO;
		}
		
		/**
		 * Only the first call's threadCount and type are used; later calls return the existing
		 * instance and ignore their arguments.
		 */
		public static ImageLoadStorage getInstance(int threadCount,Type type){
			if(instance == null){
				synchronized (ImageLoadStorage.class) {
					if(instance == null){
						instance = new ImageLoadStorage(threadCount, type);
					}
				}
			}
			return instance;
		}

		private ImageLoadStorage(int threadCount,Type type){
			init(threadCount, type);
		}
		
		private void init(int threadCount,Type type){
			// The looper thread starts before the rest of init, so mPoolThreadHandler can still be
			// null when the first task arrives; addTask handles that case.
			new Thread(this).start();
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 8;
			mCache = new LruCache<Object, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(Object key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			
			mThreadPool = Executors.newFixedThreadPool(threadCount);
			mPoolSemaphore = new Semaphore(threadCount);
			mTasks = Collections.synchronizedList(new LinkedList<Runnable>());
			// A null type falls back to LIFO, so the most recently added task runs first.
			mType = type == null ? Type.LIFO : type;
		}
		
		@Override
		public void run() {
			// prepare must come before the Handler is created so the handler binds to this
			// thread's looper; loop() then blocks this thread for good.
			Looper.prepare();
			
			mPoolThreadHandler = new Handler(){
				public void handleMessage(Message msg) {
					// The message content is not read: each message pulls exactly one task,
					// matching the one message addTask sends per task.
					mThreadPool.execute(getTask());
					try {
						mPoolSemaphore.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			
			mSemaphore.release();
			
			Looper.loop();
		}
		
		/**
		 * The view is tagged with the address before any work, and onMessageFinish checks that
		 * tag, so a result for an old address is dropped if the view has since been given a new
		 * one. A null view or an empty address returns without touching the view. STORAGE and
		 * ASSETS need a String address and DRAWABLE an Integer, because of the casts.
		 */
		public void loadImage(final Object address,final ImageView imageView,final LoadType loadType) {
			if (imageView == null || UltimateUtils.isEmpty(address))
				return;
			final Bitmap bitmap = getBitmapFromCache(address);
			imageView.setTag(address);
			if (bitmap == null) {
				addTask(()-> {
					Bitmap tempBitmap = null;
					switch (loadType) {
					case STORAGE:
						String path = (String)address;
						tempBitmap = decodeFile(path,imageView);
						if(tempBitmap != null)
							tempBitmap = ExternalFileHelper.rotateBitmapByDegree(tempBitmap, path);
						break;
					case DRAWABLE:
						tempBitmap = decodeDrawable((int)address, imageView);
						break;
					case ASSETS:
						tempBitmap = decodeAssets((String)address, imageView);
						break;
						default:
							// HTTP and PROVIDER land here, so the task produces no bitmap and only
							// gives back its pool permit.
							UltimateLogger.d("Temporary does not support this operation " + loadType.name());
							break;
					}
					// Only successful decodes are cached under the address and delivered; a failed
					// decode leaves the view as it was.
					if(address != null && tempBitmap != null){
						mCache.put(address, tempBitmap);
						MessageHandler.sendMessage(MessageHandler.MessageInfo
								.getMessageInfo(imageView, address, tempBitmap,ImageLoadStorage.this), MessageHandler.WHAT_TEMP);
					}
					mPoolSemaphore.release();
				});
			}else{
				// A cache hit is still routed through MessageHandler and onMessageFinish instead
				// of being set directly, so both paths run the same tag check.
				MessageHandler.sendMessage(MessageHandler.MessageInfo
						.getMessageInfo(imageView, address, bitmap,this), MessageHandler.WHAT_TEMP);
			}
		}
		
		/**
		 * If the handler is not yet built, this waits for the single release from run(). The task
		 * is added to the list before the message is sent, so the handler always finds it.
		 */
		private void addTask(Runnable runnable){
			if(mPoolThreadHandler == null)
				try {
					mSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			mTasks.add(runnable);
			if(mPoolThreadHandler != null)
				mPoolThreadHandler.sendEmptyMessage(95109);
			
		}
		
		private Bitmap getBitmapFromCache(Object address){
			return mCache.get(address);
		}
		
		/**
		 * Example: with tasks A, B, C queued, FIFO removes A and LIFO removes C.
		 */
		private synchronized Runnable getTask(){
			if(mType == Type.FIFO){
				return mTasks.remove(0);
			}else if(mType == Type.LIFO){
				return mTasks.remove(mTasks.size() - 1);
			}
			return null;
		}
		
		@Override
		public void onMessageFinish(MessageHandler.MessageInfo info,int flag,int what) {
			ImageView tempIV = (ImageView)info.getView();
			if(tempIV.getTag() != null && (tempIV.getTag().equals(info.getText())))
				tempIV.setImageBitmap((Bitmap)info.getTag());
		}
	}
	
	public static enum LoadType{
		HTTP,DRAWABLE,STORAGE,ASSETS,PROVIDER;
		/**
		 * Matches on ordinal, e.g. 2 gives STORAGE; a key outside 0 to 4 returns null.
		 */
		public static LoadType valueOf(int key){
			LoadType[] types = values();
			for(LoadType type : types){
				if(type.ordinal() == key)
					return type;
			}
			return null;
		}
	}
	
	/**
	 * Each value adds a suffix (T_100 gives "!100") to the address, and only for loads that take
	 * the default branch.
	 */
	public static enum THUMBNAIL{
		T_500,T_300,T_100; 
	}
	
	/**
	 * Used for every load that is given no listener of its own.
	 */
	private static final UltimateImageLoadingListener mImageLoadingListener;
	
	private static final class UltimateImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener{
		
		private DisplayImageOptions mOptions;
		/**
		 * Holds URIs already retried once after out-of-memory; an entry is removed on success or
		 * on the next failure, so a later load of the same URI may retry again.
		 */
		private final Set<String> mRetriedUris = Collections.synchronizedSet(new HashSet<String>());
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			// On out-of-memory the same, already prefixed URI is retried once with a null type so no
			// prefix is added again. It uses whatever options were last set on this shared
			// listener.
			if(failReason.getType() == com.nostra13.universalimageloader.core.assist.FailReason.FailType.OUT_OF_MEMORY
					&& mRetriedUris.add(imageUri)){
				loadImage(imageUri, (ImageView)view, null, mOptions);
			}else{
				mRetriedUris.remove(imageUri);
			}
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mRetriedUris.remove(imageUri);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		
		public void setDisplayImageOptions(DisplayImageOptions options) {
			this.mOptions = options;
		}
		
	}
	
	public static DisplayImageOptions OPTIONS_NORMAL;
	private static DisplayImageOptions mOptionsLoad;

	private static ImageSize maxBitmapSize;
	private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
	static {
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxBitmapDimension = Math.max(maxTextureSize[0],
				DEFAULT_MAX_BITMAP_DIMENSION);
		maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
		
		mImageLoadingListener = new UltimateImageLoadingListener();
	}


	public static void loadImageByNormalOption(Object obj, ImageView iv, LoadType type) {
		loadImage(obj, iv, type, OPTIONS_NORMAL);
	}

	public static void loadImageByNormalOption(Object obj, ImageView iv, LoadType type, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		loadImage(obj, iv, type, null, OPTIONS_NORMAL, listener);
	}

	/**
	 * Treats obj as an HTTP address, so no prefix is added.
	 */
	public static void loadImage(Object obj, ImageView iv) {
		loadImage(obj, iv, LoadType.HTTP);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type) {
		loadImage(obj, iv, type, null, null, null, null);
	}

	public static void loadImage(Object obj, ImageView iv, THUMBNAIL thumbnail) {
		loadImage(obj, iv, LoadType.HTTP ,thumbnail);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail) {
		loadImage(obj, iv, type, thumbnail, null, null, null);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, DisplayImageOptions options) {
		loadImage(obj, iv, type, null, options, null, null);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		loadImage(obj, iv, type, thumbnail, listener, null);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener,
								 ImageLoadingProgressListener progressListener) {
		loadImage(obj, iv, type, thumbnail, null, listener, progressListener);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options) {
		loadImage(obj, iv, type, thumbnail, options, null, null);
	}
	
	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		loadImage(obj, iv, type, thumbnail, options, listener, null);
	}
	
	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options,
			ImageLoadingProgressListener progressListener) {
		loadImage(obj, iv, type, thumbnail, options, null, progressListener);
	}

	public static void loadImage(Object obj, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		StringBuilder tempSB = new StringBuilder();
		String temp = null;
		String suffix = null;
		if (type != null) {
			switch (type) {
			case STORAGE:
				// "file:///mnt/sdcard/image.png"
				temp = "file://";
				break;
			case PROVIDER:
				// "content://media/external/audio/albumart/13"
				temp = "content://";
				break;
			case ASSETS:
				// "assets://image.png"
				temp = "assets://";
				break;
			case DRAWABLE:
				temp = "drawable://";
				// DRAWABLE loads always use OPTIONS_NORMAL, replacing any options the caller
				// passed.
				options = OPTIONS_NORMAL;
				break;
			default:
				// Thumbnail suffixes only apply to plain (HTTP) addresses
				if (thumbnail != null && !UltimateUtils.isEmpty(obj)) {
					switch (thumbnail) {
					case T_100:
						suffix = "!100";
						break;
					case T_300:
						suffix = "!300";
						break;
					case T_500:
						suffix = "!500";
						break;
					default:
						break;
					}
				}
				break;
			}
		}
		tempSB.append(temp == null ? "" : temp);
		tempSB.append(UltimateUtils.isEmpty(obj) ? "" : obj);
		tempSB.append(suffix == null ? "" : suffix);
		com.nostra13.universalimageloader.core.listener.ImageLoadingListener mListenerTemp;
		if (listener == null) {
			mImageLoadingListener.setDisplayImageOptions(options);
			mListenerTemp = mImageLoadingListener;
		} else {
			// A caller-supplied listener replaces the shared one, so such loads get no
			// out-of-memory retry and the shared listener's options stay as they were.
			mListenerTemp = listener;
		}
		getInstance().displayImage(tempSB.toString(), iv, options, mListenerTemp, progressListener);
	}

	public static DisplayImageOptions getImageOptionsLoad() {
		return mOptionsLoad;
	}
	
	/**
	 * Returns a new builder copied from the shared load options, so a caller can adjust the copy
	 * without changing the shared instance.
	 */
	public static DisplayImageOptions.Builder getCloneImageOptionsLoad() {
		return new DisplayImageOptions.Builder().cloneFrom(mOptionsLoad);
	}

	public static Bitmap getThumbnail(ContentResolver cr, long id) {
		return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND,
				new Options());
	}

	/**
	 * Returns the retriever's default frame, or null if setDataSource or getFrameAtTime throws;
	 * release runs in finally either way.
	 */
	public static Bitmap getThumbnail(String videoUrl) {
		Bitmap bitmaps = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoUrl);
			bitmaps = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
			}
		}
		return bitmaps;
	}

	/**
	 * Two passes: the bounds-only decode fills outWidth and outHeight without allocating pixels,
	 * then the real decode uses the sample size worked out from them.
	 */
	public static Bitmap decodeFile(String filepath, int targetWidth, int targetHeight) {
		Options mOptions = new Options();
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, mOptions);
		mOptions.inJustDecodeBounds = false;
		final int reqWidth = targetWidth;
		final int reqHeight = targetHeight;
		mOptions.inSampleSize = calcSampleSize(mOptions, reqWidth, reqHeight);
		return BitmapFactory.decodeFile(filepath, mOptions);
	}

	public static Bitmap decodeFile(String filepath, ImageView iv) {
		Options mOptions = new Options();
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, mOptions);
		mOptions.inJustDecodeBounds = false;
		mOptions.inSampleSize = calcSampleSize(iv, mOptions);
		return BitmapFactory.decodeFile(filepath, mOptions);
	}

	public static Bitmap decodeDrawable(int drawableId, ImageView iv) {
		Resources mResources = iv.getResources();
		TypedValue mTypedValue = new TypedValue();
		// This first open only fills mTypedValue with the resource's density, which becomes
		// inTargetDensity; the stream is closed straight away.
		closeQuietly(mResources.openRawResource(drawableId, mTypedValue));
		Options mOptions = new Options();
		mOptions.inJustDecodeBounds = true;
		mOptions.inTargetDensity = mTypedValue.density;
		// A fresh stream is opened for each pass, because the bounds pass consumes the stream it
		// reads.
		InputStream in = mResources.openRawResource(drawableId);
		try {
			BitmapFactory.decodeStream(in, null, mOptions);
		} finally {
			closeQuietly(in);
		}
		mOptions.inJustDecodeBounds = false;
		mOptions.inSampleSize = calcSampleSize(iv, mOptions);
		in = mResources.openRawResource(drawableId);
		try {
			return BitmapFactory.decodeStream(in, null, mOptions);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * If the asset cannot be opened, the error is printed and the method returns null.
	 */
	public static Bitmap decodeAssets(String fileName, ImageView iv) {
		Options mOptions = new Options();
		mOptions.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = iv.getContext().getAssets().open(fileName);
			BitmapFactory.decodeStream(in, null,
					mOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		mOptions.inJustDecodeBounds = false;
		mOptions.inSampleSize = calcSampleSize(iv, mOptions);
		Bitmap bitmap = null;
		in = null;
		try {
			in = iv.getContext().getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(in, null,
					mOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return bitmap;
	}

	/**
	 * A null stream is ignored, and a failure on close is printed, not thrown.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the view's own size, with the screen's pixel size passed as the fallback bound when the
	 * view has no usable size.
	 */
	private static ImageSize getImageViewSize(ImageView imageView) {
		final DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
		final ImageSize imageSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
		return com.nostra13.universalimageloader.utils.ImageSizeUtils.defineTargetSizeForView(new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), imageSize);
	}

	public static int calcSampleSize(ImageView iv, Options options) {
		ImageSize imageViewSize = getImageViewSize(iv);
		return calcSampleSize(options, imageViewSize.getWidth(), imageViewSize.getHeight());
	}

	/**
	 * Downsamples only when both sides exceed the target. Example: 4000x3000 into 1000x800 gives
	 * 4000/1000 = 4 and 3000/800 = 3 in integer division, so 4. When only one side is larger, it
	 * stays 1.
	 */
	public static int calcSampleSize(Options options, int targetWidth, int targetHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (width > targetWidth && height > targetHeight) {
			inSampleSize = Math.max(Math.round(width / targetWidth), Math.round(height
					/ targetHeight));
		}
		inSampleSize = considerMaxTextureSize(width, height, inSampleSize);
		return inSampleSize;
	}

	/**
	 * Raises scale by one until both scaled sides fit. Example: 5000x1000 against 2048: 5000, then
	 * 2500, then 1666, so 3. The scale arrives as at least 1.
	 */
	private static int considerMaxTextureSize(int srcWidth, int srcHeight, int scale) {
		final int width = maxBitmapSize.getWidth();
		final int height = maxBitmapSize.getHeight();
		while ((srcWidth / scale) > width || (srcHeight / scale) > height) {
			scale++;
		}
		return scale;
	}

}
