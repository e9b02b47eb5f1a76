/*
 * Pages through the rounds of the fixture, one FixtureRoundFragment per round, with a round picker
 * strip above that slides in step with the swipe. Pages are built in bindPages only once both the
 * fixture and the teams have data. They are rebuilt whenever the fixture or teams broadcast brings
 * an entity tag that differs from the stored one, and a competition change clears the tags so the
 * next broadcast rebinds. refresh only starts a fixture sync, and its result returns through those
 * broadcasts. A pending match-started notification from LaunchActivity moves to that match's round
 * and, after a short delay, pushes its detail screen.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.InterstitialManager;
import au.com.solrotix.nowapps.PushManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStartedNotification;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.RoundPicker;

import java.util.ArrayList;
import java.util.List;

public class FixtureFragment extends RootViewFragment implements ViewPager.OnPageChangeListener, RoundPicker.Delegate {
    /**
     * Picker height in units passed through App.toPixels; static, so shared by every instance.
     */
    static public int roundPickerHeight = 30;
    /**
     * Tags of the fixture and teams last bound; null means the next matching broadcast must
     * rebind.
     */
    String _teamsEntityTag;
    String _fixtureEntityTag;
    List<FixtureRound> _rounds;
    ViewPager _pager;
    RoundPicker _roundPicker;
    /**
     * One prebuilt page per round, in the same order as _rounds; the pager adapter hands these out
     * by position.
     */
    List<FixtureRoundFragment> _fragments;
    /**
     * Held so onPageScrolled and onResume can slide the picker by changing its left margin.
     */
    LinearLayout.LayoutParams _roundPickerLayout;
    /**
     * Picker travel per round: the left margin is minus the round index times this.
     */
    int _roundPickerOffsetPixels;
    NoDataView _noDataView;
    ProgressIndicator _progressIndicator;

    FixtureRound _visibleRound;
    /**
     * −1 means no round chosen, so bindPages picks the fixture's current round.
     */
    int _visibleRoundIndex;

    public ProgressIndicator getProgressIndicator() {
        return _progressIndicator;
    }

    public FixtureFragment() {
        super();

        setTitle("Scores");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        _visibleRoundIndex = -1;
        // A new view has no pages yet: the next fixture or teams broadcast must bind them, even with an unchanged tag.
        _fixtureEntityTag = _teamsEntityTag = null;

        _roundPicker = new RoundPicker(getActivity(), this);
        _roundPickerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.toPixels(roundPickerHeight));
        _roundPicker.setLayoutParams(_roundPickerLayout);
        // The pager needs an id because its fragment adapter adds pages to the container by id.
        _roundPicker.setId(2);
        layout.addView(_roundPicker);
        _roundPickerOffsetPixels = _roundPicker.getOffsetPixels();

        _pager = new ViewPager(getActivity());
        _pager.setId(1);
        _pager.setOnPageChangeListener(this);
        // A starting value; bindPages sets it to at most 5 once the round count is known.
        _pager.setOffscreenPageLimit(10);
        layout.addView(_pager);

        _noDataView = new NoDataView(getContext(), false);
        _noDataView.setText("No fixtures available.");
        _noDataView.setVisibility(View.GONE);
        layout.addView(_noDataView);

        // Kept across new views, so getProgressIndicator keeps returning the same object; it stays
        // shown until bindPages or displayNoDataView hides it.
        if (_progressIndicator == null)
            _progressIndicator = new ProgressIndicator(getActivity());
        _progressIndicator.show();

        // Binds at once if both models already hold data; otherwise the view waits under the
        // progress indicator for the broadcasts.
        bindPages();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        LaunchActivity activity = (LaunchActivity) getActivity();
        MatchStartedNotification notification = activity.getMatchStartedNotification();
        // A pending notification takes precedence: the match is opened, and the picker
        // repositioning, fixture sync and interstitial are skipped for this resume.
        if (notification != null && notification.matchID > 0) {
            switchToMatch(notification.matchID);
            return;
        }

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // Posted to the pager so it runs after layout; round index 3 with a 40px step
                // gives a leftMargin of −120, and the margin is written only when it differs.
                int x = _visibleRoundIndex * _roundPickerOffsetPixels;
                if (_roundPickerLayout.leftMargin != -x)
                    _roundPickerLayout.leftMargin = -x;
                _roundPicker.setSelectedRound(_visibleRoundIndex);
                _roundPicker.requestLayout();
            }
        };
        _pager.post(action);

        // The sync result arrives as a fixture broadcast handled by fixtureUpdated.
        refresh();

        InterstitialManager.getInstance().showInterstitialForFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BroadcastCenter.getInstance().addObserver(this, "FixtureUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                fixtureUpdated();
            }
        });

        BroadcastCenter.getInstance().addObserver(this, "TeamsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                teamsUpdated();
            }
        });

        BroadcastCenter.getInstance().addObserver(this, "CompetitionChangedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                competitionChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pages go with the view: a new view builds its own, and pages kept in the child
        // manager would come back beside them.
        _pager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes all three observers registered in onCreate in one call.
        BroadcastCenter.getInstance().removeObserver(this);

        super.onDestroy();
    }

    void refresh() {
        SyncManager.getInstance().syncFixture();
    }

    private void fixtureUpdated() {
        Fixture fixture = Fixture.getInstance();
        // Rebinds when nothing is bound yet or the fixture tag changed; an equal tag leaves the
        // pages and the shown round untouched.
        if (_fixtureEntityTag == null || (fixture != null && !fixture.getEntityTag().equals(_fixtureEntityTag))) {
            bindPages();
        }

        // switch to the match of a pending match-started notification
        LaunchActivity activity = (LaunchActivity) getActivity();
        // Checked after any rebinding, so switchToMatch sees the latest rounds; it returns at once
        // until both fixture and teams have data.
        MatchStartedNotification notification = activity.getMatchStartedNotification();
        if (notification != null && notification.matchID > 0) {
            switchToMatch(notification.matchID);
        }
    }

    private void teamsUpdated() {
        Teams teams = Teams.getInstance();
        // Same check as in fixtureUpdated, for the teams tag, since bindPages needs both models.
        if (_teamsEntityTag == null || (teams != null && !teams.getEntityTag().equals(_teamsEntityTag))) {
            bindPages();
        }
        // a pending match-started notification also waits for the teams (FixtureDetailFragment reads them)
        MatchStartedNotification notification = ((LaunchActivity) getActivity()).getMatchStartedNotification();
        if (notification != null && notification.matchID > 0) switchToMatch(notification.matchID);
    }

    private void competitionChanged() {
        // Clearing both tags makes the next fixture and teams broadcasts rebind, and −1 makes
        // bindPages pick the new competition's current round; until then the pages stay hidden
        // under the progress indicator.
        _fixtureEntityTag = null;
        _teamsEntityTag = null;
        _visibleRoundIndex = -1;
        _noDataView.setVisibility(View.GONE);
        _pager.setVisibility(View.INVISIBLE);
        _roundPicker.setVisibility(View.INVISIBLE);
        _progressIndicator.show();
    }

    private void bindPages() {
        // If either model lacks data nothing changes, and the stored tags stay as they were.
        if (Fixture.getInstance().hasData() && Teams.getInstance().hasData()) {
            // Tags are stored before the rounds are checked, so a fixture with no rounds and the
            // same tag is not bound again on the next broadcast.
            _fixtureEntityTag = Fixture.getInstance().getEntityTag();
            _teamsEntityTag = Teams.getInstance().getEntityTag();

            _rounds = Fixture.getInstance().getRounds();

            if (_rounds != null && _rounds.size() > 0) {
                _noDataView.setVisibility(View.GONE);

                _roundPicker.setRounds(_rounds);

                // An unset or out-of-range index falls back to the round whose number matches the
                // fixture's current round; a valid index is kept across rebinds, so the user stays
                // on their round.
                if (_visibleRoundIndex < 0 || _rounds.size() <= _visibleRoundIndex) {
                    FixtureRound round = Fixture.getInstance().getCurrentRound();
                    for (int i = 0; i < _rounds.size(); i++) {
                        if (_rounds.get(i).getNumber() == round.getNumber()) {
                            _visibleRoundIndex = i;
                            break;
                        }
                    }
                }
                if (_rounds.size() > _visibleRoundIndex) {
                    _visibleRound = _rounds.get(_visibleRoundIndex);

                    if (_pager != null) {
                        // All pages are created anew on each bind; because getItemPosition returns
                        // POSITION_NONE, the pager drops its old pages and takes these.
                        _fragments = new ArrayList<>(_rounds.size());
                        for (int i = 0; i < _rounds.size(); i++) {
                            _fragments.add(new FixtureRoundFragment(_rounds.get(i), i));
                        }

                        _pager.setAdapter(new FixtureRoundPagerAdapter(_rounds));
                        _pager.getAdapter().notifyDataSetChanged();
                        // Set after the adapter, so the pager lands on the chosen round.
                        _pager.setCurrentItem(_visibleRoundIndex);
                        // Keeps at most five pages either side; three rounds give min(5, 2) = 2.
                        _pager.setOffscreenPageLimit(Math.min(5, (_rounds.size() - 1)));
                        _progressIndicator.hide();

                        _pager.setVisibility(View.VISIBLE);
                        _roundPicker.setVisibility(View.VISIBLE);
                        trackScreen();
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PushManager.getInstance().hasPrunedMatchNotifications) {
                    // only prune notifications below API level 30
                    List<Match> previousMatches = new ArrayList<>();
                    // Gathers every match of every round and hands the list to PushManager to
                    // prune.
                    for (FixtureRound round : _rounds)
                        previousMatches.addAll(round.getMatches());

                    PushManager.getInstance().pruneOldMatchNotifications(previousMatches);
                }
            } else {
                displayNoDataView();
            }
        }
    }

    private void trackScreen() {
        if (_visibleRound != null) {
            String screenName = String.format("Scores (%s)", _visibleRound.getTitle());
            AnalyticsManager.getInstance().trackScreen(screenName, "Scores", "Fixture");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slides the picker in step with the swipe. Page 2 at 0.5 with a 40px offset gives a
        // leftMargin of −100. The selection changes only once the page settles (positionOffset == 0).
        int offset = (int) ((position + positionOffset) * _roundPickerOffsetPixels);
        _roundPickerLayout.leftMargin = -offset;

        _roundPicker.requestLayout();

        if (positionOffset == 0 && _rounds != null)
            _roundPicker.setSelectedRound(position);
    }

    @Override
    public void onPageSelected(int position) {
        // Runs when a swipe settles or setCurrentItem changes the page; stores the round and
        // tracks its screen.
        _visibleRound = _rounds.get(position);
        _visibleRoundIndex = position;

        trackScreen();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void changedToRound(int index) {
        // Picker delegate: animates the pager to the tapped round; the fields are set here and
        // again by onPageSelected, which also tracks the screen.
        if (_visibleRoundIndex != index) {
            _pager.setCurrentItem(index, true);
            _visibleRoundIndex = index;
            _visibleRound = _rounds.get(index);
        }
    }

    private void switchToMatch(int matchID) {
        // Needs both models, as bindPages does; an id of zero or below is ignored and leaves the
        // notification pending.
        if (matchID <= 0 || !Fixture.getInstance().hasData() || !Teams.getInstance().hasData())
            return;

        _rounds = Fixture.getInstance().getRounds();

        // roundIndex counts the rounds searched: with the match in the third round it stops at 2;
        // if no round holds the match it ends at the round count and matchToShow stays null.
        int roundIndex = 0;
        Match matchToShow = null;
        for (FixtureRound round : _rounds) {
            for (final Match match : round.getMatches()) {
                if (match.getMatchID() == matchID) {
                    matchToShow = match;
                    break;
                }
            }
            if (matchToShow != null) break;
            roundIndex++;
        }

        // clear the pending notification
        ((LaunchActivity) getActivity()).setMatchStartedNotification(null);

        // The notification is already cleared whether or not the match was found, so a missing
        // match is not tried again.
        if (matchToShow != null) {
            final Match finalMatchToShow = matchToShow;

            // Calling onPageScrolled directly moves the picker and selects the round at once,
            // before the non-animated page change.
            onPageScrolled(roundIndex, 0, 0);
            _visibleRoundIndex = roundIndex;
            _visibleRound = _rounds.get(roundIndex);
            _pager.setCurrentItem(roundIndex, false);

            // The detail screen is pushed 500 ms later through a Handler on the current thread's
            // looper; the cast requires the parent to be a NavigationFragment.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FixtureDetailFragment fragment = new FixtureDetailFragment(finalMatchToShow);
                    ((NavigationFragment) getParentFragment()).pushFragment(fragment);
                }
            }, 500);
        }
    }

    public void displayNoDataView() {
        _pager.setVisibility(View.GONE);
        _noDataView.setVisibility(View.VISIBLE);
        _progressIndicator.hide();
        // Reports a screen only if a round was shown before.
        trackScreen();
    }

    private class FixtureRoundPagerAdapter extends FragmentStatePagerAdapter {
        List<FixtureRound> _rounds;

        public FixtureRoundPagerAdapter(List<FixtureRound> rounds) {
            super(getChildFragmentManager());
            _rounds = rounds;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page for this position, so _fragments must be filled before
            // this adapter is set, as bindPages does.
            return _fragments.get(position);
        }

        @Override
        public int getCount() {
            return _rounds != null ? _rounds.size() : 0;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, so notifyDataSetChanged replaces them all.
            return POSITION_NONE;
        }
    }
}
