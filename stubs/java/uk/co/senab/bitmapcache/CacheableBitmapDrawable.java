// Stands in for Android-BitmapCache's CacheableBitmapDrawable (uk.co.senab.bitmapcache), which is not served:
// the drawable BitmapLruCache hands out.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable{

	CacheableBitmapDrawable(Resources resources, Bitmap bitmap){
		super(resources, bitmap);
	}
}
