/*
 * Shows one fixture in detail: a vertical layout with, when the brand has stats, a three-tab
 * toolbar (Match, Players, Team) above a frame where the child fragment manager hosts one child at
 * a time. The match child is made and added on the first view build. The players and teams
 * children are made once when the toolbar is first built, and each is added only on its first
 * selection. Tab clicks go to modeChanged, which hides the current child, shows the chosen one,
 * forwards viewDidAppear/viewDidDisappear and keeps _currentChildFragment in step. Broadcasts for
 * another match or a changed competition pop navigation to the section root, and appearance
 * changes report the viewed match ID to SyncManager.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.InterstitialManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.MatchDetailModeSelectorTab;

import java.util.Arrays;

public class FixtureDetailFragment extends ViewFragment {

	private Match _match;
	private Team _homeTeam;
	private Team _awayTeam;
	ViewGroup _fragmentHolder;
	private FixtureDetailMatchFragment _matchFragment;
	private FixtureDetailPlayersFragment _playersFragment;
	private FixtureDetailTeamsFragment _teamsFragment;
	private FixtureDetailChildFragment _currentChildFragment;
	
	public FixtureDetailFragment(Match match) {
		_match = match;
		// Both teams are looked up once by ID, used at once for the title, and handed to every
		// child fragment.
		_homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
		_awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());
		setTitle(String.format("%s vs %s", _homeTeam.getShortName(), _awayTeam.getShortName()));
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
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		if (App.brand.hasStats()) {
			LinearLayout selectorToolbar = new LinearLayout(getActivity());
			selectorToolbar.setBackgroundColor(Color.parseColor("#333333"));
			// Fixed 44-unit toolbar height, converted by App.toPixels, with no layout weight.
			LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(44), 0);
			rootView.addView(selectorToolbar, toolbarLayoutParams);
			
			for (String tabName : new String[]{"Match", "Players", "Team"}) {
				final MatchDetailModeSelectorTab tab = new MatchDetailModeSelectorTab(getActivity(), tabName);
				// The tab of the child shown starts selected: on a first view, the match child's.
				if (selectorToolbar.getChildCount() == Arrays.asList(_matchFragment, _playersFragment, _teamsFragment).indexOf(_currentChildFragment)) {
					tab.setSelected(true);
				}
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						modeChanged(v);
					}
				});
				// Zero width with weight 1 makes the three tabs share the toolbar width equally.
				selectorToolbar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			
			// Players and teams children are made together, so one null check covers both; a
			// rebuilt view keeps the existing instances.
			if (_playersFragment == null) {
				_playersFragment = new FixtureDetailPlayersFragment(_match, _homeTeam, _awayTeam);
				_teamsFragment = new FixtureDetailTeamsFragment(_match, _homeTeam, _awayTeam);
			}
		}
		
		_fragmentHolder = new FrameLayout(getActivity());
		// A fixed id lets child transactions here and in modeChanged target this container by id.
		_fragmentHolder.setId(2345);
		// Zero height with weight 1 makes the holder fill whatever height the toolbar leaves.
		LinearLayout.LayoutParams fragmentHolderViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		rootView.addView(_fragmentHolder, fragmentHolderViewLayoutParams);
		// The children are made and added once: a rebuilt view gets them back from the child
		// manager, each shown or hidden as it was.
		if (_matchFragment != null) {
			return rootView;
		}
		_matchFragment = new FixtureDetailMatchFragment(_match, _homeTeam, _awayTeam);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(_fragmentHolder.getId(), _matchFragment);
		ft.commit();
		
		// Runs the add at once so the child's view exists before viewDidAppear is called on it.
		fm.executePendingTransactions();
		_matchFragment.viewDidAppear();
		
		_currentChildFragment = _matchFragment;
		
		return rootView;
	}
	
	public void onResume() {	
		
		super.onResume();
		InterstitialManager.getInstance().showInterstitialForFragment(this);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		BroadcastCenter.getInstance().addObserver(this, "SwitchToMatchBroadcast", new BroadcastCenter.OnReceiveListener() {
			public void onReceive(Broadcast broadcast) {
				handleSwitchToMatchBroadcast(broadcast);
			}
		});
		
		BroadcastCenter.getInstance().addObserver(this, "CompetitionChangedBroadcast", new BroadcastCenter.OnReceiveListener() {
			public void onReceive(Broadcast broadcast) {
				competitionChanged();
			}
		});
	}
	
	public void onDestroy() {
		
		// Observers are dropped before super so no broadcast reaches a destroyed fragment.
		BroadcastCenter.getInstance().removeObserver(this);
		super.onDestroy();
	}
	
	private void handleSwitchToMatchBroadcast(Broadcast broadcast) {
		// The broadcast carries the match ID as an Integer, unboxed here for comparison with this
		// screen's match.
		int currentMatchID = (Integer)broadcast.getObject();
		if (currentMatchID != _match.getMatchID()) {
			//pop all the way to the root of the section
			getNavigationFragment().popToRootFragment();
		}
		else {
			((LaunchActivity)getActivity()).setMatchStartedNotification(null); //clear any notifications that are being viewed
		}
	}
	
	private void competitionChanged() {
		
		//pop all the way to the root of the section
		getNavigationFragment().popToRootFragment();
	}
	
	public void viewDidAppear() {
		
		super.viewDidAppear();
		
		SyncManager.getInstance().setCurrentlyViewedMatchID(_match.getMatchID());
		SyncManager.getInstance().setUserOnline();
	}
	
	public void viewDidDisappear() {
		
		super.viewDidDisappear();
		
		// 0 is sent when this screen leaves view, replacing the ID set in viewDidAppear.
		SyncManager.getInstance().setCurrentlyViewedMatchID(0);
	}
	
	private void modeChanged(View sender) {
		
		ViewGroup toolbar = (ViewGroup)sender.getParent();
		FixtureDetailChildFragment newFragment = null;
		
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View tab = toolbar.getChildAt(i);
			// Only the clicked tab stays selected; its index picks the child in the same order as
			// the list that sets the starting tab: 0 match, 1 players, 2 teams.
			tab.setSelected(tab == sender);
			if (tab.isSelected()) {
				switch (i) {
				case 0:
					newFragment = _matchFragment;
					break;
				case 1:
					newFragment = _playersFragment;
					break;
				case 2:
					newFragment = _teamsFragment;
					break;
				}
			}
		}
		
		// Clicking the tab already shown changes nothing.
		if (newFragment != _currentChildFragment) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(_currentChildFragment);
			// A child never shown before is added in this same transaction, hidden, then shown
			// below along with the hide of the old child.
			if (!newFragment.isAdded()) {
				ft.add(_fragmentHolder.getId(), newFragment);
				ft.hide(newFragment);
			}
			ft.show(newFragment);
			ft.commit();
			fm.executePendingTransactions();
			// Callbacks run after the transaction has executed: the new child appears before the
			// old one disappears, then it becomes current.
			newFragment.viewDidAppear();
			_currentChildFragment.viewDidDisappear();
			_currentChildFragment = newFragment;
		}
	}
}
