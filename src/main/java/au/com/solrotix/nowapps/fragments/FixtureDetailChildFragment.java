package au.com.solrotix.nowapps.fragments;

import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;

/**
 * One tab of the match detail screen (match, players or team). FixtureDetailFragment calls
 * viewDidAppear and viewDidDisappear on it as the tabs switch.
 */
public abstract class FixtureDetailChildFragment extends ViewFragment {

	private Match _match;
	private Team _homeTeam;
	private Team _awayTeam;

	public FixtureDetailChildFragment(Match match, Team homeTeam, Team awayTeam) {
		super();
		_match = match;
		_homeTeam = homeTeam;
		_awayTeam = awayTeam;
	}

	protected Match getMatch() {
		return _match;
	}

	protected Team getHomeTeam() {
		return _homeTeam;
	}

	protected Team getAwayTeam() {
		return _awayTeam;
	}

	/**
	 * Syncs the tab's data; the result arrives by broadcast.
	 */
	public abstract void refresh(boolean showProgress);
}
