// Stands in for Android-BitmapCache's BitmapLruCache (uk.co.senab.bitmapcache), which is not served:
// a small replacement holding a memory cache only, on android.util.LruCache sized in bytes.
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache{

	private final Resources _resources;
	private final LruCache<String, CacheableBitmapDrawable> _memoryCache;

	BitmapLruCache(Resources resources, int maxSize){
		_resources = resources;
		_memoryCache = new LruCache<String, CacheableBitmapDrawable>(maxSize){

			@Override
			protected int sizeOf(String url, CacheableBitmapDrawable drawable){
				return drawable.getBitmap().getByteCount();
			}
		};
	}

	public boolean contains(String url){
		return _memoryCache.get(url) != null;
	}

	public CacheableBitmapDrawable get(String url){
		return _memoryCache.get(url);
	}

	public void put(String url, Bitmap bitmap){
		_memoryCache.put(url, new CacheableBitmapDrawable(_resources, bitmap));
	}

	public static class Builder{

		private final Resources _resources;
		private int _memoryCacheMaxSize;

		public Builder(Context context){
			_resources = context.getResources();
		}

		// The memory cache is the only cache here, so it is always on.
		public Builder setMemoryCacheEnabled(boolean enabled){
			return this;
		}

		// an eighth of the heap
		public Builder setMemoryCacheMaxSizeUsingHeapSize(){
			_memoryCacheMaxSize = (int)(Runtime.getRuntime().maxMemory() / 8);
			return this;
		}

		public BitmapLruCache build(){
			return new BitmapLruCache(_resources, _memoryCacheMaxSize);
		}
	}
}
