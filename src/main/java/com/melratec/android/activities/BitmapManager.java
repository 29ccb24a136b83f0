package com.melratec.android.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melratec.android.io.StreamSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Loads images from URLs into ImageViews or into TextView compound drawables, keeping decoded
 * bitmaps in an in-memory cache keyed by URL.
 */
public class BitmapManager {
	public static final int DRAWABLE_LEFT = 0;
	public static final int DRAWABLE_TOP = 1;
	public static final int DRAWABLE_RIGHT = 2;
	public static final int DRAWABLE_BOTTOM = 3;

	private Context ctx;
	private LruCache<String, Bitmap> mMemoryCache;

	public BitmapManager(Context context) {
		ctx = context;
		final int memClass = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// memClass is in megabytes, so this is one eighth of it in bytes; for example, 64 gives
		// 8,388,608, which matches the byte sizes from sizeOf.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept, and later puts for that key are ignored.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	public void loadImage(String url, ImageView imageView) {
		final Bitmap bitmap = getBitmapFromMemoryCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(url, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable<BitmapWorkerTask> asyncDrawable = new AsyncDrawable<BitmapWorkerTask>(
					task);
			// The placeholder carries the task, so it must be on the view before execute; later
			// calls and onPostExecute find the owning task through it.
			imageView.setImageDrawable(asyncDrawable);
			task.execute(url);
		}
	}

	public void drawSquare(int color, ImageView imageView) {
		// A 20x20 transparent bitmap with a centred 10x10 square and a 5 px border.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(5, 5, 15, 15, paint);
		imageView.setImageBitmap(bitmap);

	}

	public void loadCompoundImage(String url, TextView textView, int drawableIndex, int width) {
		final Bitmap bitmap = getBitmapFromMemoryCache(url);
		if (bitmap != null) {
            // The cache holds the unshrunk bitmap, so it is shrunk again on every hit.
            Bitmap b = shrinkBitmapIfNecessary(bitmap, width);
	        setCompoundDrawablesWithIntrinsicBounds(textView, new BitmapDrawable(ctx.getResources(), b), drawableIndex);
		} else if (cancelPotentialWork(url, textView, drawableIndex)) {
			final TextBitmapWorkerTask task = new TextBitmapWorkerTask(textView, drawableIndex, width);
			final AsyncDrawable<TextBitmapWorkerTask> asyncDrawable = new AsyncDrawable<TextBitmapWorkerTask>(
					task);
            setCompoundDrawablesWithIntrinsicBounds(textView, asyncDrawable, drawableIndex);
			task.execute(url);
		}
	}

	public void drawCompoundSquare(int color, TextView textView, int drawableIndex, int width) {
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		// The square is half the width; for example, a width of 40 gives padding 10 and a square
		// from 10 to 30.
		int padding = width / 4;
		canvas.drawRect(padding, padding, width - padding, width - padding, paint);
		Drawable d = new BitmapDrawable(ctx.getResources(), bitmap);
		setCompoundDrawablesWithIntrinsicBounds(textView, d, drawableIndex);
	}

	static Bitmap shrinkBitmapIfNecessary(Bitmap b, int width) {
        if (b != null) {
            int oldWidth = b.getWidth();
            if (oldWidth > width) {
                int oldHeight = b.getHeight();
                Log.d(BitmapManager.class.getSimpleName(), "oldWidth:" + oldWidth + " oldHeight:" + oldHeight
                        + " new width:" + width);
                // This keeps the aspect ratio with integer division; for example, 200x150 at width
                // 100 gives 100x75. It only shrinks, and null passes through.
                int newHeight = oldHeight * width / oldWidth;
                b = Bitmap.createScaledBitmap(b, width, newHeight, true);
            }
        }
        return b;
    }

    /**
     * Setting one side clears the other three, and an index outside 0 to 3 changes nothing.
     */
    static void setCompoundDrawablesWithIntrinsicBounds(TextView textView, Drawable d, int drawableIndex) {
        switch (drawableIndex) {
            case DRAWABLE_LEFT:
                textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                break;
            case DRAWABLE_TOP:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                break;
            case DRAWABLE_RIGHT:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case DRAWABLE_BOTTOM:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
                break;
            default:
                break;
        }
    }

    /**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialWork(String url, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// url stays "" until doInBackground runs, so a task that has not started yet never
			// matches a non-empty URL and is cancelled.
			final String bitmapUrl = bitmapWorkerTask.url;
			// If bitmapData is not yet set or it differs from the new data
			if (!bitmapUrl.equalsIgnoreCase(url)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialWork(String url, TextView textView, int drawableIndex) {
		final TextBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(textView, drawableIndex);

		if (bitmapWorkerTask != null) {
			final String bitmapUrl = bitmapWorkerTask.url;
			// If bitmapData is not yet set or it differs from the new data
			if (!bitmapUrl.equalsIgnoreCase(url)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable<BitmapWorkerTask> asyncDrawable = (AsyncDrawable<BitmapWorkerTask>) drawable;
				// This is null once the task has been garbage collected, because the drawable
				// holds it weakly.
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * @param textView
	 *            Any textView
	 * @param drawableIndex
	 *            [0,3] for compound drawable
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this textView. null if there is no such task.
	 */
	private static TextBitmapWorkerTask getBitmapWorkerTask(TextView textView, int drawableIndex) {
		if (textView != null) {
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            // getCompoundDrawables returns left, top, right, bottom in the order of the DRAWABLE_
            // constants; an index outside 0 to 3 throws.
            Drawable drawable = compoundDrawables[drawableIndex];
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable<TextBitmapWorkerTask> asyncDrawable = (AsyncDrawable<TextBitmapWorkerTask>) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
	}

	public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		// Calculate ratios of height and width to requested height and width
		// Take smallerratio as inSampleSize value, this will guarantee
		// a final image
		// with both dimensions larger than or equal to the requested height and
		// width.
		int inSampleSize = 1;

		// The ratio of the smaller side is rounded to the nearest integer; for example, 400x300
		// with a 100x100 request gives round(300/100) = 3.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * A background task that downloads an image and puts it on a view. The
	 * image is kept in the memory cache. If a task to download an image is
	 * already in progress for the view, it will cancel the old one, if it's
	 * different.
	 */

	abstract class AbstractBitmapWorkerTask<V extends View>
			extends AsyncTask<String, Void, Bitmap> {
		String url = "";
		/**
		 * The weak reference lets a pending task avoid keeping the view, and its activity, alive.
		 */
		private final WeakReference<V> viewReference;

		public AbstractBitmapWorkerTask(V view) {
			viewReference = new WeakReference<V>(view);
		}

		abstract AbstractBitmapWorkerTask<V> getBitmapWorkerTask(
				V view);

		abstract void setBitmapOnView(V view, Bitmap bitmap);

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			byte[] b;
			try {
				b = downloadImage(url);
			} catch (RestClientException e) {
				// A network failure or an error status leaves the view's placeholder.
				Log.w(ctx.getClass().getName(), "Unable to download " + url, e);
				return null;
			}
			// It always decodes toward 100x100 whatever the view size, and the cache stores this
			// reduced bitmap.
			Bitmap bitmap = decodeSampledBitmapFromBytes(b, 100, 100);
			if (bitmap != null) {
				// The bitmap is cached here, before any cancel check, so even a cancelled download
				// serves later loads of the same URL.
				addBitmapToMemoryCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (viewReference != null && bitmap != null) {
				V view = viewReference.get();
				AbstractBitmapWorkerTask<V> bitmapWorkerTask = getBitmapWorkerTask(view);

				// Only the task still attached to the view may set its image; a result for a view
				// that was recycled to another URL is dropped.
				if (this == bitmapWorkerTask && view != null) {
					setBitmapOnView(view, bitmap);
				}
			}
		}

		public byte[] downloadImage(String url) {
			final RestTemplate template = new RestTemplate();
			Log.d(ctx.getClass().getName(), "Downloading " + url);
			// The whole body is read into memory because decoding reads the bytes twice.
			return template.execute(url, HttpMethod.GET, null, new ResponseExtractor<byte[]>() {
				@Override
				public byte[] extractData(ClientHttpResponse response) throws IOException {
					InputStream in = response.getBody();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					StreamSupport.copy(in, baos);
					in.close();
					return baos.toByteArray();
				}
			});
		}
	}

	class BitmapWorkerTask
			extends AbstractBitmapWorkerTask<ImageView> {

		public BitmapWorkerTask(ImageView view) {
			super(view);
		}

		@Override
		AbstractBitmapWorkerTask<ImageView> getBitmapWorkerTask(ImageView view) {
			return BitmapManager.getBitmapWorkerTask(view);
		}

		@Override
		void setBitmapOnView(ImageView view, Bitmap bitmap) {
			view.setImageBitmap(bitmap);
		}

	}

	class TextBitmapWorkerTask
			extends AbstractBitmapWorkerTask<TextView> {
		int drawableIndex;
		int width;

		public TextBitmapWorkerTask(TextView view, int drawableIndex, int width) {
			super(view);
			this.drawableIndex = drawableIndex;
			this.width = width;
		}

		@Override
		AbstractBitmapWorkerTask<TextView> getBitmapWorkerTask(TextView view) {
			return BitmapManager.getBitmapWorkerTask(view, drawableIndex);
		}

		@Override
		void setBitmapOnView(TextView textView, Bitmap b) {
            // Shrinking happens here, not in the cache, so each view can use its own width.
            b = shrinkBitmapIfNecessary(b, width);
            Drawable d = new BitmapDrawable(ctx.getResources(), b);
			setCompoundDrawablesWithIntrinsicBounds(textView, d, drawableIndex);
		}
	}

	class AsyncDrawable<T extends AbstractBitmapWorkerTask<?>> extends BitmapDrawable {
		private final WeakReference<T> bitmapWorkerTaskReference;

		public AsyncDrawable(T bitmapWorkerTask) {
			// A null bitmap draws nothing; the drawable is only a placeholder carrying the task.
			super(ctx.getResources(), (Bitmap) null);
			bitmapWorkerTaskReference = new WeakReference<T>(bitmapWorkerTask);
		}

		public T getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
