/*
 * Builds a video entry: a white card holding a thumbnail, a semi-transparent rounded play button
 * centred on it, and a bold title below. The video context chooses the padding in the constructor.
 * populate then fills in the title and starts loading the thumbnail behind a shared placeholder.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.models.Video;

public class VideoListItem extends RelativeLayout
{
	public enum VideoContext
	{
		LIST,
		MATCH;
	}

	RelativeLayout _holder;
	WebImageView _thumb;
	ImageView _playButton;
	TextView _title;
	Context _context;
	VideoContext _videoContext;
	/**
	 * Decoded once when the class loads, then shared by every item as the image shown while a
	 * thumbnail loads.
	 */
	private static final Bitmap placeholderImage = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.empty);

	public VideoListItem(Context context, VideoContext videoContext)
	{
		super(context);

		System.out.println("HERE");

		_context = context;
		_videoContext = videoContext;

		int margin = App.toPixels(8);
		// List items get padding at the sides only, while match items get it on all four sides.
		if (_videoContext == VideoContext.LIST)
		{
			setPadding(margin, 0, margin, 0);
		}
		else
		{
			setPadding(margin, margin, margin, margin);
		}

		_holder = new RelativeLayout(context);
		_holder.setBackgroundColor(Color.WHITE);
		addView(_holder);

		_thumb = new WebImageView(context);
		// A fixed id lets the title's BELOW rule refer to the thumbnail.
		_thumb.setId(225);
		// The thumbnail height is 59 percent of the screen width minus App.toPixels(16), which
		// equals the two side paddings. For example, 1000 px of remaining width gives a height of
		// 590 px.
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (App.screenWidth - App.toPixels(16)) * 59 / 100);
		_holder.addView(_thumb, params);

		float roundness = App.toPixels(6);
		// RoundRectShape takes eight radii, an x and y pair for each corner, so all four corners
		// get the same rounding.
		float outerRadii[] = new float[]{roundness, roundness, roundness, roundness, roundness, roundness, roundness, roundness};
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor("#99000000"));

		_playButton = new ImageView(context);
		_playButton.setScaleType(ImageView.ScaleType.CENTER);
		_playButton.setBackgroundDrawable(shapeDrawable);
		_playButton.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_play));
		params = new RelativeLayout.LayoutParams(App.toPixels(50), App.toPixels(50));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		_holder.addView(_playButton, params);

		_title = new TextView(context);
		_title.setId(333);
		_title.setTextSize(16);
		_title.setTypeface(Typeface.DEFAULT_BOLD);
		_title.setTextColor(Color.parseColor("#444444"));
		_title.setPadding(10, 4, 10, 4);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, _thumb.getId());
		_holder.addView(_title, params);
	}

	public void populate(Video video)
	{
		_title.setText(video.getTitle());
		_thumb.setImageBitmap(video.getImageURL(), placeholderImage);
	}
}
