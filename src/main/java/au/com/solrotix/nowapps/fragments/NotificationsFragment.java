/*
 * Builds the notification settings screen: a sticky-header list whose first row is a
 * NotificationDetailView for general alert types and whose other rows are one toggle per team,
 * grouped under a header per competition. onCreateView starts, for each supported competition, a
 * config request followed by a teams request for that config's season, and records every outcome
 * in _allTeams, storing null on failure. When the map holds as many entries as there are
 * competitions, bindTable drops the failures, flattens the rest into _allTeamsList and installs
 * the adapter, which reads that list and map for rows and headers. Push tag calls reach
 * PushManager only below Android 11 (API 30); on newer versions the toggles are shown but change
 * nothing, and getStateForType reports false.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.PushManager;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.NotificationDetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotificationsFragment extends RootViewFragment implements NotificationDetailView.Delegate {
    private NotificationDetailView _notificationDetailView;
    private List<Competition> _competitions;
    /**
     * Team lists keyed by competition name; the TreeMap keeps them in name order, and that order
     * fixes both the order of teams in _allTeamsList and the section numbering from
     * getCompIndexForTeam.
     */
    private TreeMap<String, Teams> _allTeams;
    private List<Team> _allTeamsList;
    /**
     * One toggle per team row, indexed like _allTeamsList, so a row rebuilt by the list reuses its
     * toggle and keeps its checked state instead of rereading tags.
     */
    private List<ToggleButton> _teamToggles;
    private StickyListHeadersListView _listView;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout layout = new FrameLayout(getActivity());

        _competitions = Competitions.getInstance().getSupportedCompetitions();
        _allTeams = new TreeMap<>();

        // First visit only, and only below Android 11: subscribe to three default alert types,
        // then set the flag so later visits do not add them again.
        if (!SettingsManager.getInstance().getBoolean("hasSetInitialNotifications", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PushManager.getInstance().addTag(PushManager.PushNotificationType.BreakingNews);
            PushManager.getInstance().addTag(PushManager.PushNotificationType.MatchesWithCloseScores);
            PushManager.getInstance().addTag(PushManager.PushNotificationType.TopVideos);
            SettingsManager.getInstance().setBoolean("hasSetInitialNotifications", true);
        }

        _notificationDetailView = new NotificationDetailView(this.getContext(), this);

        for (final Competition competition : _competitions) {
            // Two chained requests per competition: the config supplies the season that the teams
            // request needs.
            HTTPClient.getInstance().getConfig(competition, new HTTPClient.ResultHandler<JsonObject>() {
                @Override
                public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception error) {
                    if (error == null) {
                        Config config = new Config(result);
                        HTTPClient.getInstance().getTeamsForCompetition(competition, config.getSeason(), new HTTPClient.ResultHandler<JsonArray>() {
                            @Override
                            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray result, Exception error) {
                                if (error == null) {
                                    Teams teams = Teams.initForCompetition(competition);
                                    JsonObject teamDict = new JsonObject();
                                    teamDict.put("teams", result);
                                    teams.setData(teamDict);
                                    _allTeams.put(competition.getName(), teams);
                                } else {
                                    // A failed teams request still adds an entry (null), so the
                                    // count below can reach the total and the table still gets
                                    // built.
                                    _allTeams.put(competition.getName(), null);
                                }
                                // Completion check run after every recorded outcome: only the one
                                // that fills the last slot calls bindTable. Example: with three
                                // competitions, the third outcome recorded, success or failure,
                                // builds the table.
                                if (_allTeams.size() == _competitions.size()) {
                                    bindTable();
                                }
                            }
                        });
                    } else {
                        // A failed config request is recorded as null too, so this competition
                        // still counts towards completion.
                        _allTeams.put(competition.getName(), null);
                        if (_allTeams.size() == _competitions.size()) {
                            bindTable();
                        }
                    }
                }
            });
        }

        // Added to the layout straight away; it stays empty until bindTable sets its adapter.
        _listView = new StickyListHeadersListView(getActivity());
        _listView.setSelector(android.R.color.transparent);

        layout.addView(_listView);

        return layout;
    }

    @Override
    public void onDestroy() {
        // Calls PushManager.commit once the screen is destroyed, after the toggles and detail view
        // have added or removed tags; skipped on Android 11 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PushManager.getInstance().commit();
        }
        super.onDestroy();
    }

    private boolean globalNotificationsEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return true;
    }

    /**
     * Runs once every competition has reported. Failed entries are dropped first, because
     * allTeams() would be called on their null values. An answer that comes after the screen is
     * gone is dropped.
     */
    private void bindTable() {
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Runs before any toggle is created, so the hasTag checks in getTeamCell see tags as
            // they are after this call.
            PushManager.getInstance().switchToNewTeamNotifications();
        }

        // Remove any that failed to load teams
        ArrayList<String> remove = new ArrayList<>();
        // Keys are collected first and removed afterwards; removing inside the keySet loop would
        // throw ConcurrentModificationException.
        for (String key : _allTeams.keySet()) {
            if (_allTeams.get(key) == null) {
                remove.add(key);
            }
        }
        for (String key : remove) {
            _allTeams.remove(key);
        }

        _allTeamsList = new ArrayList<>();
        // Flattened in the map's name order, so each competition's teams form one contiguous run,
        // which the sticky headers rely on.
        for (Teams teams : _allTeams.values()) {
            _allTeamsList.addAll(teams.allTeams());
        }

        // The toggle cache starts empty with each new list, so cached toggles always line up with
        // the current team indexes.
        _teamToggles = new ArrayList<>();
        _listView.setAdapter(new Adapter());
    }

    /**
     * Returns the position of the team's competition in the map's sorted order by probing each
     * Teams for the team's ID. Example: with competitions A and B, a team found only in B gives 1;
     * a team found in none falls back to 0.
     */
    private int getCompIndexForTeam(Team team) {
        int i = 0;
        for (Teams teams : _allTeams.values()) {
            if (teams.getTeam(team.getTeamID()) != null) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Reads the map directly, so it needs bindTable to have run and the competition's teams to
     * have loaded.
     */
    private List<Team> getTeamsForCompetition(Competition competition) {
        return _allTeams.get(competition.getName()).allTeams();
    }

    /**
     * Returns the key, the competition name, of the first competition that contains the team's ID,
     * or null if none does; the adapter uses it as the section label.
     */
    private String getCompNameForTeam(Team team) {
        for (String key : _allTeams.keySet()) {
            Teams teams = _allTeams.get(key);
            if (teams.getTeam(team.getTeamID()) != null) {
                return key;
            }
        }
        return null;
    }

    /**
     * Delegate callbacks from NotificationDetailView; adds and removes reach PushManager only
     * below Android 11 and are ignored otherwise.
     */
    @Override
    public void addTag(PushManager.PushNotificationType pushNotificationType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PushManager.getInstance().addTag(pushNotificationType);
        }
    }

    @Override
    public void removeTag(PushManager.PushNotificationType pushNotificationType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PushManager.getInstance().removeTag(pushNotificationType);
        }
    }

    /**
     * Below Android 11 the state comes from PushManager; on newer versions every type reads as
     * off.
     */
    @Override
    public boolean getStateForType(PushManager.PushNotificationType pushNotificationType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return PushManager.getInstance().getStateForType(pushNotificationType);
        }
        return false;
    }

    /**
     * Answered from SettingsManager, the same store TeamPickerFragment writes the chosen favourite
     * to.
     */
    @Override
    public String getFavoriteTeamForCompetition(Competition competition) {
        return SettingsManager.getInstance().getFavoriteTeamForCompetition(competition);
    }

    @Override
    public List<Competition> getCompetitions() {
        return _competitions;
    }

    /**
     * Opens the picker with this competition's loaded teams; the parent fragment must be a
     * NavigationFragment for the push.
     */
    @Override
    public void displayTeamPickerForCompetition(Competition competition) {
        App.log("loading picker");
        TeamPickerFragment teamPickerFragment = new TeamPickerFragment(getTeamsForCompetition(competition), competition);
        ((NavigationFragment) getParentFragment()).pushFragment(teamPickerFragment);
    }

    /**
     * Row 0 is the shared NotificationDetailView and row n (n ≥ 1) is the team at _allTeamsList
     * index n - 1; getCount and getView are overridden to add that leading row on top of the team
     * list.
     */
    private class Adapter extends ArrayAdapter<Team> implements StickyListHeadersAdapter {
        public Adapter() {
            super(getActivity(), 0, _allTeamsList);
        }

        @Override
        public int getCount() {
            // One more than the team count for the detail row, so with no teams loaded the list
            // still shows the detail view.
            return _allTeamsList.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The same detail view instance is returned every time, so its state survives
                // scrolling.
                return _notificationDetailView;
            } else {
                return getTeamCell(position - 1);
            }
        }

        private LinearLayout getTeamCell(int index) {
            final Team team = _allTeamsList.get(index);
            // Tag name read to set the toggle's starting state; e.g. team ID 42 gives "Team_42".
            final String identifier = String.format("Team_%d", team.getTeamID());

            LinearLayout teamCellView = new LinearLayout(getContext());
            teamCellView.setPadding(App.toPixels(15), App.toPixels(4), App.toPixels(13), App.toPixels(4));

            TextView teamLabel = new TextView(getContext());
            teamLabel.setTextSize(20);
            teamLabel.setTextColor(Color.BLACK);
            teamLabel.setText(team.getName());
            // Zero width with weight 1 lets the name fill the row and pushes the toggle to the
            // right edge.
            teamCellView.addView(teamLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            ToggleButton toggle;
            // A cached toggle is still attached to the cell built last time; it is detached first
            // because a View can have only one parent.
            if (_teamToggles.size() > index) {
                toggle = _teamToggles.get(index);
                ((ViewGroup) toggle.getParent()).removeView(toggle);
            } else {
                toggle = new ToggleButton(getContext());
                toggle.setTag(team.getTeamID());

                // Below Android 11 the toggle starts from the current tag and writes changes back
                // by team ID; otherwise it gets no listener and starts unchecked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    boolean hasTeam = PushManager.getInstance().hasTag(identifier);
                    toggle.setChecked(hasTeam);
                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                PushManager.getInstance().addTagForTeam(team.getTeamID());
                            } else {
                                PushManager.getInstance().removeTagForTeam(team.getTeamID());
                            }
                        }
                    });
                }

                _teamToggles.add(toggle);
            }

            teamCellView.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

            return teamCellView;
        }

        @Override
        public long getHeaderId(int position) {
            // Header IDs are 0 for the detail row and otherwise the competition index plus one, so
            // the detail row never shares a header with the first competition. Example:
            // competitions A (3 teams) and B (2 teams); position 4 is team index 3, the first team
            // of B, giving ID 2.
            return position == 0 ? 0 : getCompIndexForTeam(_allTeamsList.get(position - 1)) + 1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // An empty view, so the detail row has no visible header.
                return new View(getContext());
            } else {
                LinearLayout sectionHeaderView = new LinearLayout(getContext());

                // With a single competition the header stays an empty layout with no label or
                // background.
                if (_competitions.size() > 1) {

                    sectionHeaderView.setPadding(App.toPixels(15), App.toPixels(8), App.toPixels(13), App.toPixels(8));
                    sectionHeaderView.setBackgroundColor(Color.parseColor("#eeeeee"));

                    TextView sectionLabel = new TextView(getContext());
                    sectionLabel.setTextSize(20);
                    sectionLabel.setTextColor(Color.BLACK);
                    sectionLabel.setTypeface(Typeface.DEFAULT_BOLD);
                    sectionLabel.setText(getCompNameForTeam(_allTeamsList.get(position - 1)));

                    sectionHeaderView.addView(sectionLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }

                return sectionHeaderView;
            }
        }
    }
}
