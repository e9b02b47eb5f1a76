/*
 * Lays out injured players in two equal columns, home on the left and away on the right, split by
 * a 1-unit separator. The constructor picks each team's entry from the json "list" array by its
 * team id. It builds an InjuryListView for each side, and each adds one InjuryPlayerView per
 * "player" object. Each player view shows the team jersey, the player's short name, and the injury
 * with its estimated return.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsInjuriesItem extends LinearLayout {
	private InjuryListView _homeInjuriesView;
	private InjuryListView _awayInjuriesView;
	
	public MatchStatsInjuriesItem(Context context, Team homeTeam, Team awayTeam, JsonObject json) {
		super(context);
		
		JsonObject homeTeamInjuries = getInjuries(homeTeam.getTeamID(), json);
		JsonObject awayTeamInjuries = getInjuries(awayTeam.getTeamID(), json);
		
		_homeInjuriesView = new InjuryListView(context, homeTeamInjuries);
		addView(_homeInjuriesView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		_awayInjuriesView = new InjuryListView(context, awayTeamInjuries);
		addView(_awayInjuriesView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		
		View separatorView = new View(context);
		separatorView.setBackgroundColor(ListView.SEPARATOR_COLOR);
		// Inserted at index 1 after both columns exist, so it lands between them.
		addView(separatorView, 1, new LinearLayout.LayoutParams(App.toPixels(1), LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Linear scan returning the first entry whose team.id matches; with duplicates the first wins.
	 * With no match the result is null, which InjuryListView shows as an empty column.
	 */
	private JsonObject getInjuries(int teamID, JsonObject json) {
		for (JsonObject obj : json.getArrayOfObjects("list")) {
			if (obj.getObject("team").getInt("id") == teamID) {
				return obj;
			}
		}
		return null;
	}

	private class InjuryListView extends LinearLayout {
		public InjuryListView(Context context, JsonObject json) {
			super(context);
			
			setPadding(0, 0, 0, App.toPixels(9));
			setOrientation(VERTICAL);
			
			// A null team entry or a missing "player" array leaves the column empty apart from its
			// bottom padding.
			if (json != null && json.getArrayOfObjects("player") != null) {
				for (JsonObject player : json.getArrayOfObjects("player")) {
					// The team id is read from the entry itself, so every jersey in a column
					// belongs to that column's team.
					addView(new InjuryPlayerView(context, player, json.getObject("team").getInt("id")));
				}
			}
		}
	}
	
	private class InjuryPlayerView extends RelativeLayout {
		private ImageView _jerseyImage;
		private TextView _nameLabel;
		private TextView _injuryLabel;
		
		public InjuryPlayerView(Context context, JsonObject player, int teamID) {
			super(context);
			
			setPadding(0, App.toPixels(9), App.toPixels(9), 0);
			
			_jerseyImage = new ImageView(context);
			// Ids 10 and 20 only anchor the name and injury labels within this RelativeLayout.
			_jerseyImage.setId(10);
			_jerseyImage.setImageDrawable(Teams.getInstance().getTeam(teamID).getJerseyImage());
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(App.toPixels(15), App.toPixels(18));
			imageParams.setMargins(App.toPixels(9), 0, App.toPixels(8), 0);
			addView(_jerseyImage, imageParams);
			
			_nameLabel = new TextView(context);
			_nameLabel.setId(20);
			_nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_nameLabel.setTextColor(Color.parseColor("#444444"));
			_nameLabel.setTextSize(14);
			_nameLabel.setText(player.getObject("name").getString("short"));
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.RIGHT_OF, _jerseyImage.getId());
			nameParams.setMargins(0, App.toPixels(-2), 0, 0);
			addView(_nameLabel, nameParams);
			
			_injuryLabel = new TextView(context);
			_injuryLabel.setTypeface(Typeface.DEFAULT);
			_injuryLabel.setTextColor(Color.parseColor("#888888"));
			_injuryLabel.setTextSize(12);
			// Two lines: the injury text, then "Return: " followed by the estimated return.
			_injuryLabel.setText(String.format("%s\nReturn: %s", player.getString("injury"), player.getString("estReturn")));
			RelativeLayout.LayoutParams injuryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			injuryParams.addRule(RelativeLayout.RIGHT_OF, _jerseyImage.getId());
			injuryParams.addRule(RelativeLayout.BELOW, _nameLabel.getId());
			injuryParams.setMargins(0, App.toPixels(-2), 0, 0);
			addView(_injuryLabel, injuryParams);
		}
	}
}
