/*
 * Converts images between Bitmap, Drawable, JPEG bytes and Base64 strings, and saves or shares
 * them through the media store. The byte and string overloads of saveBitmap and shareBitmap decode
 * to a Bitmap and then delegate to the Bitmap overloads. Below Android Q, saving uses
 * MediaStore.insertImage. On Q and later it inserts an empty row and writes JPEG at quality 90,
 * posting a toast on the UI thread for each outcome. Sharing inserts the image into the gallery,
 * then opens a chooser from the activity that ActivityLifecycleTracker reports as current.
 */
package com.torvotia.general.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class ShareUtils {
	private static final String TAG = "ShareUtils.";
	
	public static Drawable BitmapToDrawable(Bitmap bitmap){
        return new BitmapDrawable(bitmap);
    }

    public static Bitmap DrawableToBitmap(Drawable drawable){
        // Drawables without an intrinsic size report -1, and Bitmap.createBitmap throws for a
        // width or height of zero or less.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0,0,width,height);
        // Any drawable that is not fully opaque needs an alpha channel, so it gets ARGB_8888.
        // Opaque drawables use RGB_565 at 2 bytes per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width,height,config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }
    
	public static byte[] bitmapToByte(Bitmap imgSrc) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps the most detail but drops any alpha channel.
		imgSrc.compress(Bitmap.CompressFormat.JPEG, 100, output);
		byte[] result = output.toByteArray();
		return result;
	}

	public static Bitmap byteToBitmap(byte[] imgByte) {
		// decodeByteArray returns null for bytes it cannot decode, and the save and share helpers
		// pass that null straight on.
		return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
	}

	public static String byteToString(byte[] imgByte) {
		byte[] byteTemp = new byte[imgByte.length];
		System.arraycopy(imgByte, 0, byteTemp, 0, imgByte.length);
		// Base64, as stringToByte and the string-taking save and share helpers read it
		String strTemp = Base64.encodeToString(byteTemp, Base64.DEFAULT);
		return strTemp;
	}

	public static Drawable getAppIcon(Context context, String packageName) {
		// Stays null when the package is not installed, so callers get null instead of an
		// exception.
		Drawable icon = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo install = pm.getApplicationInfo(packageName, 0);
			icon = install.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.d(TAG+"Get AppIcon error,e="+e);
		}
		return icon;
	}

	public static void saveBitmap(Context context, byte[] imgByte) {
		Bitmap tempBitmap = byteToBitmap(imgByte);
		saveBitmap(context, tempBitmap);
	}
	
	public static void shareBitmap(Context context, byte[] imgByte, String title) {
		Bitmap tempBitmap = byteToBitmap(imgByte);
		shareBitmap(context, tempBitmap, title);
	}

	public static byte[] stringToByte(String imgStr) {
		return Base64.decode(imgStr, Base64.DEFAULT);
	}

	public static void saveBitmap(Context context, String imgStr) {
		byte[] imgByte = stringToByte(imgStr);
		Bitmap tempBitmap = byteToBitmap(imgByte);
		saveBitmap(context, tempBitmap);
	}

	public static void shareBitmap(Context context, String imgStr, String title) {
		byte[] imgByte = stringToByte(imgStr);
		Bitmap tempBitmap = byteToBitmap(imgByte);
		shareBitmap(context, tempBitmap, title);
	}

	public static void saveBitmap(Context context, Bitmap bitmapObj) {
		LogUtils.d(TAG+"saveBitmap");
		// The older path shows no toast, whatever the outcome.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			LogUtils.d(TAG+"Save bitmap use " + Build.VERSION_CODES.Q);
			MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapObj, "", "");
		} else {
			// An empty ContentValues lets the media store choose the name and type for the new
			// row.
			final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			if (uri == null) {
				ThreadUtils.runOnUiThread(() -> Toast.makeText(context, "Save fail!", Toast.LENGTH_SHORT).show());
				return;
			}
			// try-with-resources closes the stream even when compress fails or throws.
			try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri, "rw")) {
				if (bitmapObj.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
					LogUtils.d(TAG+"Save bitmap success");
					ThreadUtils.runOnUiThread(() -> Toast.makeText(context, "Save success!", Toast.LENGTH_SHORT).show());
				} else {
					LogUtils.d(TAG+"Save bitmap fail");
					ThreadUtils.runOnUiThread(() -> Toast.makeText(context, "Save fail!", Toast.LENGTH_SHORT).show());
				}
			} catch (IOException e) {
				LogUtils.d(TAG+"Save bitmap error,e="+e);
				ThreadUtils.runOnUiThread(() -> Toast.makeText(context, "Save error!", Toast.LENGTH_LONG).show());
				e.printStackTrace();
			}
		}
	}
	
	public static void shareBitmap(Context context, Bitmap bitmapObj, String title) {
		LogUtils.d(TAG+"shareBitmap");
		// A missing title, or one of a single character, falls back to the default chooser title.
		if (title == null || title.length() <= 1) {
			title = "Share picture";
		}
		// Needs a tracked current activity, because its content resolver and startActivity are
		// used below.
		Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();

		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// The title is "IMG" followed by the current Date's toString.
		String path = MediaStore.Images.Media.insertImage(currentActivity.getContentResolver(),
				bitmapObj, "IMG" + Calendar.getInstance().getTime(), null);
		// The insert fails (null) when the gallery cannot take the image: nothing to share.
		if (path == null) {
			return;
		}
		Uri uri = Uri.parse(path);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, uri);
		currentActivity.startActivity(Intent.createChooser(i, title));
	}

}
