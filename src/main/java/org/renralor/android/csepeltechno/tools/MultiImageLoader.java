/*
 * Loads bitmaps by key through an AsyncTaskQueue and shows them in ImageViews, with a subclass
 * supplying the actual loading in loadImage. bindImage shows a cached bitmap at once. Otherwise it
 * shows the loading image and either queues one ImageLoaderTask for the key or attaches the view
 * to the key's pending request. The loading map keeps one request per key, and the bindings map
 * records which request each view awaits. When the task ends, onPostExecute fills every attached
 * view, caches the result and notifies the OnImageLoadedListener.
 */
package org.renralor.android.csepeltechno.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Process;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class MultiImageLoader<K> {

    private class ImageLoaderTask extends AsyncTaskQueue.Task {

	private K key;

	private Object obj;

	private Bitmap bitmap = null;

	public ImageLoaderTask(Object obj, K key) {
	    super();
	    this.obj = obj;
	    this.key = key;
	}

	@Override
	public void doInBackground() {
	    try {
		// An exception from loadImage leaves bitmap null, which the rest of the task treats as a
		// failed load.
		bitmap = loadImage(obj, key);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	@Override
	public void onPostExecute() {
	    // Removing the request here means a later bindImage for a key missing from the cache
	    // starts a new task. Without a request, no view is updated and nothing is cached.
	    AsyncLoadRequest req = loading.remove(key);
	    if (req == null)
		return;

	    List<ImageView> imgVws = req.imageViews;
	    for (ImageView imgv : imgVws)
		if (imgv != null) {
		    bindings.remove(imgv);
		    if (bitmap != null)
			imgv.setImageBitmap(bitmap);
		    else if (loadingFailedImage != null)
			imgv.setImageBitmap(loadingFailedImage);

		    imgv.postInvalidate();
		}

	    // A null bitmap is cached too, so while the entry stays in the cache, later binds of that
	    // key show the failure image instead of loading again.
	    CachedBitmap cb = new CachedBitmap();
	    cb.bitmap = bitmap;
	    bitmapCache.put(key, cb);

	    if (imageLoadedListener != null)
		imageLoadedListener.imageLoaded(obj, key, bitmap);
	}
    }

    /**
     * Views are added by bindImage and removed when a view is rebound to another key, so only
     * views still waiting get the bitmap.
     */
    private static class AsyncLoadRequest {
	List<ImageView> imageViews;
	AsyncTaskQueue.Task task;
    }

    private class AddImageToCache implements Runnable {

	private Bitmap bitmap;
	private K key;

	public AddImageToCache(Bitmap bitmap, K key) {
	    super();
	    this.bitmap = bitmap;
	    this.key = key;
	}

	@Override
	public void run() {
	    CachedBitmap cb = new CachedBitmap();
	    cb.bitmap = bitmap;
	    bitmapCache.put(key, cb);
	}

    }

    public interface OnImageLoadedListener<K> {
	public void imageLoaded(Object obj, K key, Bitmap bitmap);
    }

    private class CachedBitmap extends ObjectCache.CachedObject {

	public Bitmap bitmap;

	@Override
	public int getObjectSize() {
	    // Byte count of the pixel data, for example a 100x50 ARGB_8888 bitmap is 400 row bytes
	    // times 50 rows, giving 20000; a failed load counts as zero.
	    return (bitmap == null) ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

    }

    private AsyncTaskQueue taskQueue = null;

    private ObjectCache<K, CachedBitmap> bitmapCache = new ObjectCache<K, CachedBitmap>();

    private Map<K, AsyncLoadRequest> loading = new HashMap<K, AsyncLoadRequest>();

    private Map<ImageView, AsyncLoadRequest> bindings = new HashMap<ImageView, AsyncLoadRequest>();

    private OnImageLoadedListener<K> imageLoadedListener = null;

    /**
     * Created on the constructing thread, so putIntoCache always changes the cache on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    private Bitmap onLoadingImage;

    private Bitmap loadingFailedImage;

    private FadeAnimation fadeAnimation = null;

    public MultiImageLoader(int imageLoaderThreadCount, Bitmap onLoadingImage, Bitmap loadingFailedImage) {
	super();
	this.onLoadingImage = onLoadingImage;
	this.loadingFailedImage = loadingFailedImage;
	// This constructor creates and starts its own queue, while the other one takes a queue from
	// the caller without calling start.
	taskQueue = new AsyncTaskQueue(imageLoaderThreadCount, Process.THREAD_PRIORITY_LESS_FAVORABLE);
	taskQueue.start();

	bitmapCache = new ObjectCache<K, CachedBitmap>();

	fadeAnimation = new FadeAnimation();
    }

    public MultiImageLoader(AsyncTaskQueue taskQueue, Bitmap onLoadingImage, Bitmap loadingFailedImage) {
	super();
	this.onLoadingImage = onLoadingImage;
	this.loadingFailedImage = loadingFailedImage;
	this.taskQueue = taskQueue;

	bitmapCache = new ObjectCache<K, CachedBitmap>();

	fadeAnimation = new FadeAnimation();
    }

    public void setBitmapCacheSize(int cacheInBytes) {
	bitmapCache.setMaxSize(cacheInBytes);
    }

    public void clearBitmapCache() {
	bitmapCache.clear();
    }

    public boolean isInCache(K key) {
	return bitmapCache.contains(key);
    }

    public boolean isCached(K key) {
	return bitmapCache.contains(key);
    }

    public void putIntoCache(K key, Bitmap bitmap) {
	handler.post(new AddImageToCache(bitmap, key));
    }

    public Bitmap getFromCache(K key) {
	CachedBitmap cbm = bitmapCache.get(key);
	return (cbm != null) ? cbm.bitmap : null;
    }

    public void bindImage(Object obj, K key, ImageView imageView, boolean highPriority) {
	if (imageView != null) {
	    imageView.setTag(obj);
	    // A recycled view is detached from the request it was waiting for, so a slower load for
	    // its old key cannot overwrite it later.
	    AsyncLoadRequest al = bindings.get(imageView);
	    if (al != null)
		al.imageViews.remove(imageView);
	}

	CachedBitmap cached = bitmapCache.get(key);
	if (cached == null) {

	    if ((onLoadingImage != null) && (imageView != null)) {
		imageView.setImageBitmap(onLoadingImage);
	    }

	    // Several views asking for the same key share one task; a high-priority bind moves the
	    // pending task forward with bringToFront.
	    AsyncLoadRequest req = loading.get(key);
	    if (req == null) {
		ImageLoaderTask task = new ImageLoaderTask(obj, key);
		List<ImageView> imageViews = new LinkedList<ImageView>();
		if (imageView != null)
		    imageViews.add(imageView);

		req = new AsyncLoadRequest();
		req.imageViews = imageViews;
		req.task = task;

		if (imageView != null)
		    bindings.put(imageView, req);

		loading.put(key, req);
		if (highPriority)
		    taskQueue.addNewTaskFirst(task);
		else
		    taskQueue.addNewTask(task);
	    } else if (imageView != null) {
		req.imageViews.add(imageView);
		bindings.put(imageView, req);

		if (highPriority)
		    taskQueue.bringToFront(req.task);
	    }
	} else {

	    if (imageView != null) {
		if (cached.bitmap != null)
		    imageView.setImageBitmap(cached.bitmap);
		else if (loadingFailedImage != null)
		    imageView.setImageBitmap(loadingFailedImage);
	    }
	}
    }

    /**
     * Called on the queue's worker threads; obj is the object that was passed to bindImage, and a
     * thrown exception counts as a failed load.
     */
    public abstract Bitmap loadImage(Object obj, K key) throws Exception;

    /**
     * Quits the queue even when it was supplied by the caller, and drops the reference.
     */
    public void stop() {
	if (taskQueue != null) {
	    taskQueue.quit();
	    taskQueue = null;
	}
    }

    public OnImageLoadedListener<K> getImageLoadedListener() {
	return imageLoadedListener;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener<K> _listener) {
	this.imageLoadedListener = _listener;
    }

}
