package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.TweetEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Shows a tweet with hashtag, URL and mention links, drawn in _linkColor and without underline.
 */
public class TweetView extends TextView
{
	/**
	 * This is read at draw time and stays 0 until setLinkColor is called.
	 */
	int _linkColor;

	private class URLSpanNoUnderline extends URLSpan
	{
		public URLSpanNoUnderline(String url)
		{
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			ds.setColor(_linkColor);
			ds.setUnderlineText(false);
		}
	}

	public TweetView(Context context)
	{
		super(context);
	}

	public void setTweet(Status status)
	{
		Spannable s = (Spannable) getHtmlText(status);

		// Each URLSpan is replaced over the same range, so clicks still open the same URL and only
		// the look changes.
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class))
		{
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		super.setText(s);
	}

	public void setLinkColor(int color)
	{
		_linkColor = color;
	}

	/**
	 * Returns a Html-rendered String (with <a> tags) of the tweet
	 * 
	 * @param status
	 * @return Spanned Html text
	 */
	private Spanned getHtmlText(Status status)
	{

		String tweetText = status.getText();
		// All three entity kinds are merged, then sorted by start index so the plain text between
		// them can be copied in order.
		ArrayList<TweetEntity> entities = new ArrayList<TweetEntity>();
		entities.addAll(Arrays.asList(status.getHashtagEntities()));
		entities.addAll(Arrays.asList(status.getURLEntities()));
		entities.addAll(Arrays.asList(status.getUserMentionEntities()));

		StringBuilder builder = new StringBuilder();
		int currentIndex = 0;

		// Sort the entities so that we can iterate in order when building the
		// output string.
		Collections.sort(entities, new Comparator<TweetEntity>()
		{
			@Override
			public int compare(TweetEntity tweetEntity, TweetEntity tweetEntity2)
			{
				return Integer.valueOf(tweetEntity.getStart()).compareTo(tweetEntity2.getStart());
			}
		});

		// Iterate over all entities, and form an HTML string with all our
		// entity links
		for (TweetEntity entity : entities)
		{
			// The indices refer to status.getText(). substring throws if entities overlap or run
			// past the text.
			int indices[] = {entity.getStart(), entity.getEnd()};

			// Add the text from our currentIndex to the entity's start
			builder.append(tweetText.substring(currentIndex, indices[0]));

			if (entity instanceof HashtagEntity)
			{
				builder.append("<a href=\"http://twitter.com/search?src=hash&q=%23" + entity.getText() + "\">#" + entity.getText() + "</a>");
			}
			else if (entity instanceof URLEntity)
			{
				URLEntity urlEntity = (URLEntity) entity;

				builder.append("<a href=\"" + urlEntity.getURL() + "\">" + urlEntity.getDisplayURL() + "</a>");
			}
			else if (entity instanceof UserMentionEntity)
			{
				UserMentionEntity mentionEntity = (UserMentionEntity) entity;
				// The link target and the shown text both use the screen name.
				builder.append("<a href=\"http://twitter.com/" + mentionEntity.getScreenName() + "\">@" + mentionEntity.getScreenName() + "</a>");
			}
			else
			{
				// Any other entity type - only its text is returned
				return Html.fromHtml(entity.getText());
			}

			// Change the currentIndex to be the entities end index position
			currentIndex = indices[1];
		}

		// Append anything that is after the last entity.
		builder.append(tweetText.substring(currentIndex));

		return Html.fromHtml(builder.toString());
	}
}
