/*
 * Shows an image loaded from a URL, with a placeholder until it arrives. All instances share one
 * in-memory LRU cache keyed by URL. A cache hit is shown at once, while a miss starts an HTTP
 * fetch whose bytes are decoded, shown and cached.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.HTTPClient;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class WebImageView extends ImageView
{
	private String _currentImageURL;

	static final BitmapLruCache _cache;

	static
	{
		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(App.context);
		builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
		_cache = builder.build();
	}

	public WebImageView(Context context)
	{
		super(context);
	}

	public void setImageBitmap(final String imageURL, Bitmap placeholderImage)
	{
		_currentImageURL = imageURL;

		// The placeholder is set first, so a null URL or a pending download leaves it showing.
		setImageBitmap(placeholderImage);

		if (imageURL != null)
		{
			if (_cache.contains(imageURL))
			{
				setImageDrawable(_cache.get(imageURL));
			}
			else
			{
				HTTPClient.getInstance().getBitmapImage(imageURL, new HTTPClient.ResultHandler<byte[]>()
				{
					@Override
					public void onResult(HTTPClient.Request request, HTTPClient.Response response, byte[] result, Exception e)
					{
						// Ignore responses for an image that is no longer the current one
						if (_currentImageURL != null && _currentImageURL.equalsIgnoreCase(request.url))
						{
							try
							{
								Bitmap bm = BitmapFactory.decodeByteArray(result, 0, result.length);
								setImageBitmap(bm);
								// Cached under the current URL, which the check above has shown
								// equals the request URL when case is ignored.
								_cache.put(_currentImageURL, bm);
							}
							catch (Exception exception)
							{
								App.log("Failed to parse data into Bitmap: " + request.url + "\n" + exception.toString());
							}
						}
					}
				});
			}
		}
	}
}
