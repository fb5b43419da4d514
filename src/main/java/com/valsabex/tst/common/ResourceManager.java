/*
 * Process-wide image loader that decodes bitmaps from the app's private local_images directory,
 * from bundled drawables, or from assets, and caches them per caller key. The constructor records
 * every R.drawable field name and every file already in local_images, and these two name sets
 * decide where a lookup reads from. Bitmaps and BitmapDrawables are kept in maps keyed first by a
 * caller-chosen className, then by image name. A screen can fetch the same image repeatedly and
 * later free its whole bucket with recycleClassLevelBitmaps or recycleClassLevelBitmapDrawables.
 * onDestroy drops the singleton, so the next getInstance rescans both sources.
 */
package com.valsabex.tst.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.valsabex.tst.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ResourceManager {

	private static ResourceManager resourceManager = null;
	private Context context = null;
	private File imagesDir = null;

	private ArrayList<String> drawableImageNames = null;
	/**
	 * Names of files known to be in local_images; a name maps to true after the startup scan or a
	 * completed save, and is removed when a save fails.
	 */
	private HashMap<String, Boolean> localImageNamesMap = null;

	private HashMap<String, Bitmap> localBitmapResource = null;

	private HashMap<String, Integer> localBitmapResourceUsage = null;

	private Bitmap bitmapObjRef;
	private BitmapDrawable bitmapDrawableObjRef;

	private String HYPHEN_SYMBOL = "-";
	String LOCAL_IMAGES = "local_images";

	/**
	 * className to image name to Bitmap; an entry may hold null when a lookup found nothing.
	 */
	private HashMap<String, HashMap<String, Bitmap>> recycleClassLevelBitmaps;

	private HashMap<String, HashMap<String, BitmapDrawable>> recycleClassLevelBitmapDrawables;

	private ResourceManager(Context context) {
		// Keeping the application context instead of the given one stops the static singleton from
		// holding an Activity alive.
		this.context = context.getApplicationContext();
		drawableImageNames = new ArrayList<String>();
		localImageNamesMap = new HashMap<String, Boolean>(10);
		localBitmapResource = new HashMap<String, Bitmap>();
		localBitmapResourceUsage = new HashMap<String, Integer>();
		recycleClassLevelBitmaps = new HashMap<String, HashMap<String, Bitmap>>();
		recycleClassLevelBitmapDrawables = new HashMap<String, HashMap<String, BitmapDrawable>>();
		loadLocalFiles();
	}

	private void loadLocalFiles() {
		String imageFile = null;

		/*
		 * Fetching java package declared images
		 */
		Field[] drawables = R.drawable.class.getFields();
		// Reflection over R.drawable yields each drawable's resource name, which later decides
		// whether getBitmapNonCached is tried.
		for (Field field : drawables) {
			imageFile = field.getName();
			drawableImageNames.add(imageFile);
		}

		/*
		 * Fetching Local application image names
		 */
		imagesDir = context.getDir(LOCAL_IMAGES, Context.MODE_PRIVATE);
		// getDir creates the directory when it is absent; each file name found there is taken as
		// an available local image.
		String[] list = imagesDir.list();
		for (int k = 0; k < list.length; k++) {
			imageFile = list[k];
			localImageNamesMap.put(imageFile, true);
		}
	}

	/**
	 * The first call builds the instance; later calls return it and ignore the context they pass,
	 * until onDestroy clears it.
	 */
	public static ResourceManager getInstance(Context context) {
		if (resourceManager == null) {
			resourceManager = new ResourceManager(context);
		}
		return resourceManager;
	}

	public boolean isImageExists(String imageName) {
		return (localImageNamesMap.get(imageName) != null && localImageNamesMap.get(imageName).booleanValue()) ? true : false;
	}

	public Bitmap getBitmapCached(String resource, String className) {
		Bitmap bitmap = null;

		if (recycleClassLevelBitmaps.containsKey(className)) {
			if (recycleClassLevelBitmaps.get(className).containsKey(resource)) {
				bitmap = recycleClassLevelBitmaps.get(className).get(resource);
				// A null or recycled entry falls through to a fresh decode; since its key already
				// exists, addBitmapForRecycling then leaves the map as it is.
				if (bitmap == null || bitmap.isRecycled()) {

				} else {
					return bitmap;
				}
			}
		}

		// Local files take priority over drawables, so a name present in both sets is read from
		// local_images.
		if (localImageNamesMap.get(resource) != null && localImageNamesMap.get(resource).booleanValue()) {
			InputStream in = null;
			try {
				in = new FileInputStream(new File(imagesDir, resource));
				if (in != null) {
					final BitmapFactory.Options opts = new BitmapFactory.Options();
					// No density scaling and ARGB_8888 keep the image at its stored pixel size
					// with full alpha; a read failure leaves bitmap null.
					opts.inScaled = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = BitmapFactory.decodeStream(in, null, opts);

				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
			// Registration happens even when decoding failed, which stores null under the name for
			// this class.
			addBitmapForRecycling(bitmap, resource, className);
		} else {
			String nameInAndroid = resource;
			// A name in neither set returns null without touching the disk, and that null is still
			// cached.
			if (drawableImageNames.contains(nameInAndroid)) {
				bitmap = getBitmapNonCached(nameInAndroid, className);
			}
			addBitmapForRecycling(bitmap, resource, className);
		} 
		return bitmap;
	}

	private void addBitmapForRecycling(Bitmap bitmap, String imageName, String className) {
		// Only the first value stored for a class and image name is kept; later calls with the
		// same pair change nothing.
		if (!recycleClassLevelBitmaps.containsKey(className)) {
			recycleClassLevelBitmaps.put(className, new HashMap<String, Bitmap>());
			recycleClassLevelBitmaps.get(className).put(imageName, bitmap);
		} else {
			if (!recycleClassLevelBitmaps.get(className).containsKey(imageName)) {
				recycleClassLevelBitmaps.get(className).put(imageName, bitmap);
			}
		}
	}

	public void recycleClassLevelBitmaps(String className) {
		if (recycleClassLevelBitmaps.get(className) != null) {
			final HashMap<String, Bitmap> classRelatedHashMap = recycleClassLevelBitmaps.get(className);
			Iterator<String> it = classRelatedHashMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Bitmap bitmap = classRelatedHashMap.get(key);
				// Recycling frees the pixel memory at once, so call this only after the screen
				// using this class key no longer draws these bitmaps.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				// to help garbage collector
				classRelatedHashMap.put(key, null);
			}
			recycleClassLevelBitmaps.get(className).clear();
			recycleClassLevelBitmaps.put(className, null);
			// Removing the key lets the next getBitmapCached for this class start a new bucket.
			recycleClassLevelBitmaps.remove(className);
		}

	}

	public Bitmap getBitmapCached(String resource, String className, boolean isFromAssets) {
		// True selects the asset path, and false selects the local-file and drawable lookup.
		return isFromAssets ? getBitmapFromAssets(resource, className) : getBitmapCached(resource, className);
	}

	/**
	 * Overwrites local_images/fileName in 1 KB chunks. The name becomes visible to lookups only
	 * after the write and flush succeed; a failed read or write deletes the file. The input stream
	 * is always closed here, so callers must not reuse it.
	 */
	public void saveImageToLocalStorage(final String fileName, final InputStream inputStream) {
		FileOutputStream fos = null;
		int byteRead = 0;
		File file = null;
		try {
			file = new File(imagesDir, fileName);
			// FileOutputStream truncates any existing file of that name; if the file cannot be
			// opened, the empty handler leaves localImageNamesMap unchanged and deletes nothing.
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			while ((byteRead = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, byteRead);
			}
			fos.flush();
			localImageNamesMap.put(fileName, true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// A partial file would be listed as an image on the next start.
			file.delete();
			localImageNamesMap.remove(fileName);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	public void onDestroy() {
		for (Object key : localBitmapResource.keySet()) {
			Bitmap bitmap = localBitmapResource.get(key);
			bitmap.recycle();
		}
		localBitmapResource.clear();
		localBitmapResourceUsage.clear();
		localImageNamesMap.clear();
		drawableImageNames.clear();
		imagesDir = null;
		// Clearing the singleton makes the next getInstance construct a new manager that rescans
		// R.drawable and local_images.
		resourceManager = null;
	}

	private Bitmap getBitmapFromAssets(String resource, String className) {

		Bitmap bitmap = null;
		if (className != null) {
			if (recycleClassLevelBitmaps.containsKey(className)) {
				if (recycleClassLevelBitmaps.get(className).containsKey(resource)) {
					bitmap = recycleClassLevelBitmaps.get(className).get(resource);
					if (bitmap != null && !bitmap.isRecycled()) {
						return bitmap;
					}
				}
			}
		}
		boolean isImageNotFound = false;
		// The asset path is tried only for names that also exist in local_images; it opens the
		// asset named resource plus .png, so logo becomes logo.png.
		if (localImageNamesMap.get(resource) != null && localImageNamesMap.get(resource).booleanValue()) {
			String androidName = resource + ".png";
			InputStream stream = null;
			try {
				stream = context.getAssets().open(androidName);
				bitmap = BitmapFactory.decodeStream(stream);
				// a decoded asset is returned without being registered for recycling
				return bitmap;
			} catch (FileNotFoundException e) {
				isImageNotFound = true;
			} catch (IOException e) {
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}

			// Only failures reach this point, so when the name is new to this class the entry
			// stored is null.
			if (className != null) {
				addBitmapForRecycling(bitmap, resource, className);
			}
			// A missing asset falls back to getBitmapCached, which decodes the file of the same
			// name from local_images.
			if (isImageNotFound) {
				bitmap = getBitmapCached(resource, className);
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapNonCached(String resource, String className) {
		// getIdentifier returns 0 when the package has no drawable of that name, which yields a
		// null bitmap.
		int id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
		Bitmap bitmap = null;
		if (id == 0) {
			bitmap = null;
		} else {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), id, opts);
		}
		return bitmap;
	}

	public BitmapDrawable getBitmapDrawableCached(String resource, String className) {
		// Both fields are reset on each call and hold only this call's intermediate results.
		bitmapDrawableObjRef = null;
		bitmapObjRef = null;
		if (context != null) {
			if (recycleClassLevelBitmapDrawables.containsKey(className)) {
				if (recycleClassLevelBitmapDrawables.get(className).containsKey(resource)) {
					bitmapDrawableObjRef = recycleClassLevelBitmapDrawables.get(className).get(resource);
					if (bitmapDrawableObjRef == null || bitmapDrawableObjRef.getBitmap() == null || bitmapDrawableObjRef.getBitmap().isRecycled()) {

					} else {
						// Dither and anti-alias are set on every returned drawable, whether it
						// came from the cache or was just built.
						bitmapDrawableObjRef.setDither(true);
						bitmapDrawableObjRef.setAntiAlias(true);
						return bitmapDrawableObjRef;
					}
				}
			}
			bitmapObjRef = getBitmapCached(resource, className);
			if (bitmapObjRef != null) {
				// When the name was new to this class's bitmap cache, the second getBitmapCached
				// call returns the Bitmap the first call stored, so the drawable wraps the object
				// recycleClassLevelBitmaps frees.
				bitmapDrawableObjRef = new BitmapDrawable(context.getResources(), getBitmapCached(resource, className));
				addBitmapDrawableForRecycling(bitmapDrawableObjRef, resource, className);
			}
		}
		if (bitmapDrawableObjRef != null) {
			bitmapDrawableObjRef.setDither(true);
			bitmapDrawableObjRef.setAntiAlias(true);
		}
		return bitmapDrawableObjRef;
	}

	public ArrayList<BitmapDrawable> getBitmapDrawableFrames(String resource, String className) {
		ArrayList<BitmapDrawable> bitmapFrames = new ArrayList<BitmapDrawable>();
		BitmapDrawable bitmapDrawable;
		int i = 1;
		// Frame names are resource plus 1, 2, 3 and so on until the first missing one; loading1 to
		// loading8 present gives 8 frames, and a missing loading1 gives an empty list whatever
		// follows.
		while (true) {
			StringBuilder res = new StringBuilder(resource);
			res.append(i);
			bitmapDrawable = getBitmapDrawableCached(res.toString(), className);
			if (bitmapDrawable == null) {
				break;
			}
			bitmapFrames.add(bitmapDrawable);
			i++;
		}
		return bitmapFrames;
	}

	private void addBitmapDrawableForRecycling(BitmapDrawable bitmapDrawableRefForRecycle, String imageName, String className) {
		if (!recycleClassLevelBitmapDrawables.containsKey(className)) {
			recycleClassLevelBitmapDrawables.put(className, new HashMap<String, BitmapDrawable>());
			recycleClassLevelBitmapDrawables.get(className).put(imageName, bitmapDrawableRefForRecycle);
		} else {
			if (!recycleClassLevelBitmapDrawables.get(className).containsKey(imageName)) {
				recycleClassLevelBitmapDrawables.get(className).put(imageName, bitmapDrawableRefForRecycle);
			}
		}
	}

	public void recycleClassLevelBitmapDrawables(String className) {
		// Runs only when this class has cached drawables; a class with plain bitmaps alone is not
		// freed by this call.
		if (recycleClassLevelBitmapDrawables.get(className) != null) {
			recycleClassLevelBitmaps(className);
			final HashMap<String, BitmapDrawable> bitmapDrawableHashMap = recycleClassLevelBitmapDrawables.get(className);
			Iterator<String> it = bitmapDrawableHashMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				BitmapDrawable bitmapDrawable = bitmapDrawableHashMap.get(key);
				// The isRecycled check skips bitmaps already freed by the recycleClassLevelBitmaps
				// call above, since drawables can wrap those same bitmaps.
				if ((bitmapDrawable.getBitmap() != null) && (!bitmapDrawable.getBitmap().isRecycled())) {
					bitmapDrawable.getBitmap().recycle();
				}
				bitmapDrawableHashMap.put(key, null);
			}
			bitmapDrawableHashMap.clear();
			recycleClassLevelBitmapDrawables.get(className).clear();
			recycleClassLevelBitmapDrawables.remove(className);
		}

	}

	public void releaseCallBacksOfDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				// Recursing through every child detaches each background drawable from its view,
				// so a cached drawable no longer refers to a view being torn down.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					releaseCallBacksOfDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}

}
