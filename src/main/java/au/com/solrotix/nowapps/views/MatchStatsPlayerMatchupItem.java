/*
 * Shows a home player and an away player side by side in one list row, split into two equal-width
 * halves by a thin divider. The constructor builds both PlayerView halves once. bind then refills
 * both halves from JSON player objects, so the same row can be rebound to other players, and a
 * null player blanks its half.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;

public class MatchStatsPlayerMatchupItem extends LinearLayout {
	
	PlayerView _homePlayerView;
	PlayerView _awayPlayerView;
	
	public MatchStatsPlayerMatchupItem(Context context) {
		super(context);
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		_homePlayerView = new PlayerView(context);
		// Zero width with weight 1 on both halves gives them equal shares of the row, whatever
		// their text.
		addView(_homePlayerView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		
		View divider = new View(context);
		divider.setBackgroundColor(ListView.SEPARATOR_COLOR);
		addView(divider, new LinearLayout.LayoutParams(App.toPixels(1), LayoutParams.MATCH_PARENT, 0));
		
		_awayPlayerView = new PlayerView(context);
		addView(_awayPlayerView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		
	}
	
	public void bind(JsonObject homePlayer, JsonObject awayPlayer) {
		_homePlayerView.setPlayer(homePlayer);
		_awayPlayerView.setPlayer(awayPlayer);
	}
	
	/**
	 * Each half is a horizontal layout with a bold number column of fixed 32dp width, then a
	 * vertical stack taking the remaining width, with the bold name above a smaller grey position.
	 */
	private class PlayerView extends LinearLayout {
		
		TextView _numberLabel;
		TextView _nameLabel;
		TextView _positionLabel;
		
		public PlayerView(Context context) {
			super(context);
			
			setPadding(App.toPixels(1), App.toPixels(5), App.toPixels(9), App.toPixels(6));
			
			_numberLabel = new TextView(context);
			_numberLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_numberLabel.setTextSize(13);
			_numberLabel.setTextColor(Color.parseColor("#444444"));
			_numberLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(_numberLabel, new LinearLayout.LayoutParams(App.toPixels(32), LayoutParams.WRAP_CONTENT, 0));
			
			LinearLayout nameLayout = new LinearLayout(context);
			nameLayout.setOrientation(VERTICAL);
			addView(nameLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			
			_nameLabel = new TextView(context);
			_nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_nameLabel.setTextSize(13);
			_nameLabel.setTextColor(Color.parseColor("#444444"));
			nameLayout.addView(_nameLabel);
			
			_positionLabel = new TextView(context);
			_positionLabel.setTextSize(11);
			_positionLabel.setTextColor(Color.parseColor("#888888"));
			nameLayout.addView(_positionLabel);
						
		}

		public void setPlayer(JsonObject player) {
			if (player != null) {
				_numberLabel.setText(player.getString("number"));
				// The name may be a plain value or a nested object. For a nested object, its
				// "short" entry is shown.
				Object name = player.get("name");
				if (name instanceof JsonObject) name = ((JsonObject)name).getString("short");
				_nameLabel.setText(name.toString());
				_positionLabel.setText(player.getString("position"));
				// A position reading UNKNOWN in any letter case is shown blank.
				if (_positionLabel.getText().toString().equalsIgnoreCase("UNKNOWN")) _positionLabel.setText("");
			} else {
				// Clearing all three labels stops a rebound half from keeping the previous
				// player's text.
				_numberLabel.setText(null);
				_nameLabel.setText(null);
				_positionLabel.setText(null);
			}
		}
		
	}

}
