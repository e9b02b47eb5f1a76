/*
 * Builds one list row for either a news article or a tweet, with the choice fixed at construction
 * by Mode. An inner layout with a rounded background holds a 50dp web image on the left, a small
 * grey line on top, a bold title below it and a timestamp at the top right. Underneath sits either
 * a plain summary (NEWS) or a TweetView with tappable links (TWEET). setArticle and setTweet fill
 * these views from a NewsArticle or a twitter4j Status. Each setter needs the row to be in its
 * matching mode, because only that mode creates the bottom view.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.NewsArticle;

import twitter4j.Status;

public class NewsTweetListItem extends RelativeLayout {

	private TextView _textLabel;
	private TextView _detailTextLabel;
	private TextView _timestampLabel;
	private TextView _summaryLabel;
	private TweetView _tweetLabel;
	private WebImageView _imageView;
	private NewsArticle _article;
	private Status _tweet;
	/**
	 * Decoded once when the class loads, shared by every row, and passed to WebImageView as the
	 * placeholder image.
	 */
	private static final Bitmap placeholderImage;
	static {
		placeholderImage = BitmapFactory.decodeResource(App.context.getResources(),
				R.drawable.empty);
	}
	private Mode _mode;

	public static enum Mode {
		NEWS, TWEET
	}

	public NewsTweetListItem(Context context, Mode mode) {
		super(context);
		_mode = mode;
		int padding = App.toPixels(8);
		// Only horizontal padding here, because the inner layout carries its own padding on all
		// sides inside the rounded background.
		setPadding(padding, 0, padding, 0);

		RelativeLayout vg = new RelativeLayout(context);
		vg.setPadding(padding, padding, padding, padding);
		vg.setBackgroundDrawable(new RoundRectBackgroundDrawable());
		addView(vg);

		_imageView = new WebImageView(context);
		// These ids serve only as anchors for the RelativeLayout rules below, so they must stay
		// distinct within vg.
		_imageView.setId(111);
		RelativeLayout.LayoutParams paramsThumb = new RelativeLayout.LayoutParams(
				App.toPixels(50), App.toPixels(50));
		paramsThumb.setMargins(0, 0, padding, 0);
		vg.addView(_imageView, paramsThumb);

		_detailTextLabel = new TextView(context);
		_detailTextLabel.setId(222);
		_detailTextLabel.setTextSize(11);
		_detailTextLabel.setTypeface(Typeface.DEFAULT);
		_detailTextLabel.setTextColor(Color.parseColor("#aaaaaa"));
		RelativeLayout.LayoutParams paramsSrcLabel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsSrcLabel.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		vg.addView(_detailTextLabel, paramsSrcLabel);

		_textLabel = new TextView(context);
		_textLabel.setId(333);
		_textLabel.setTextSize(16);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		_textLabel.setTextColor(Color.parseColor("#444444"));
		RelativeLayout.LayoutParams paramsTextLabel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTextLabel.addRule(RelativeLayout.BELOW, _detailTextLabel.getId());
		paramsTextLabel.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		vg.addView(_textLabel, paramsTextLabel);

		_timestampLabel = new TextView(context);
		_timestampLabel.setId(444);
		_timestampLabel.setTextSize(11);
		_timestampLabel.setTypeface(Typeface.DEFAULT);
		_timestampLabel.setTextColor(Color.parseColor("#aaaaaa"));
		RelativeLayout.LayoutParams paramsTimeLabel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the top right, independent of the other labels.
		paramsTimeLabel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vg.addView(_timestampLabel, paramsTimeLabel);

		// Only one bottom view is created, so _summaryLabel is null in TWEET mode and _tweetLabel
		// is null in NEWS mode.
		if (_mode == Mode.NEWS) {
			_summaryLabel = new TextView(context);
			_summaryLabel.setTextSize(15);
			_summaryLabel.setTypeface(Typeface.DEFAULT);
			_summaryLabel.setTextColor(Color.parseColor("#888888"));
			RelativeLayout.LayoutParams paramsContentLabel = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsContentLabel.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
			paramsContentLabel.addRule(RelativeLayout.BELOW, _textLabel.getId());
			vg.addView(_summaryLabel, paramsContentLabel);
		} else {
			_tweetLabel = new TweetView(context);
			_tweetLabel.setTextSize(15);
			_tweetLabel.setTypeface(Typeface.DEFAULT);
			_tweetLabel.setTextColor(Color.parseColor("#444444"));
			_tweetLabel.setLinkColor(App.brand.getColor());
			// LinkMovementMethod makes links in the tweet text respond to taps.
			_tweetLabel.setMovementMethod(LinkMovementMethod.getInstance());
			RelativeLayout.LayoutParams paramsTweetLabel = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsTweetLabel.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
			paramsTweetLabel.addRule(RelativeLayout.BELOW, _textLabel.getId());
			vg.addView(_tweetLabel, paramsTweetLabel);
		}
	}

	public void setArticle(NewsArticle article) {
		// The identity check skips rebinding when a row is handed the same article again, so
		// setImageBitmap is not called a second time.
		if (article != _article) {
			_article = article;
			_textLabel.setText(article.getTitle());
			_detailTextLabel.setText(article.getSource());
			_timestampLabel.setText(Utils.elapsedTime(article.getPublishDate()));
			_imageView.setImageBitmap(article.getImageURL(), placeholderImage);
			// Call this only on a NEWS-mode row, because _summaryLabel is created only in that
			// mode.
			_summaryLabel.setText(_article.getSummary());
		}
	}

	public void setTweet(Status tweet) {
		if (tweet != _tweet) {
			_tweet = tweet;
			_textLabel.setText(tweet.getUser().getName());
			// Shows the account handle with an @ prefix, so screen name example becomes
			// "@example".
			_detailTextLabel.setText(String.format("@%s", tweet.getUser().getScreenName()));
			_timestampLabel.setText(Utils.elapsedTime(tweet.getCreatedAt()));
			_imageView.setImageBitmap(tweet.getUser().getBiggerProfileImageURL(), placeholderImage);
			// Call this only on a TWEET-mode row, because _tweetLabel is created only in that
			// mode.
			_tweetLabel.setTweet(tweet);
		}
	}
}
