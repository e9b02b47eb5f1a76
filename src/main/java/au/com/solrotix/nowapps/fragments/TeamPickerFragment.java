/*
 * Shows a list for choosing a favourite team within one competition, with a leading No favourite
 * row. The constructor receives the teams and competition and builds the label list once; the
 * adapter maps row n to team n - 1. Tapping a row clears or stores the favourite through
 * SettingsManager, then pops this fragment off the parent NavigationFragment.
 */
package au.com.solrotix.nowapps.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.views.ListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TeamPickerFragment extends ViewFragment {
    private ListView _listView;
    private List<Team> _teamList;
    private Competition _competition;
    private ArrayList<String> _teamNameList;

    /**
     * Takes its data through the constructor; the label list is built here so onCreateView can
     * create the adapter from it.
     */
    TeamPickerFragment(List<Team> teamList, Competition competition) {
        _teamList = teamList;
        _competition = competition;

        _teamNameList = new ArrayList<>();
        // Index 0 is the No favourite entry, which shifts every team label one place after its
        // position in _teamList.
        _teamNameList.add("No favourite");
        for (Team team : _teamList) {
            _teamNameList.add(team.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RelativeLayout layout = new RelativeLayout(getActivity());

        _listView = new ListView(getActivity());
        _listView.setDivider(new ColorDrawable(ListView.SEPARATOR_COLOR));
        _listView.setDividerHeight(App.toPixels(1));
        _listView.setAdapter(new TeamListAdapter());
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _listView.setLayoutParams(listViewParams);
        layout.addView(_listView);

        return layout;
    }

    private class TeamListAdapter extends ArrayAdapter<String> {

        public TeamListAdapter() {
            super(getActivity(), 0, _teamNameList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Row 0 has no team; e.g. row 3 shows _teamList.get(2).
            final Team team = position == 0 ? null : _teamList.get(position -1);
            String labelText = _teamNameList.get(position);

            TextView labelView = new TextView(getContext());
            labelView.setTextSize(20);
            labelView.setTextColor(Color.BLACK);
            labelView.setPadding(App.toPixels(15), App.toPixels(15), App.toPixels(15), App.toPixels(15));
            labelView.setText(labelText);

            // The listener sits on the label itself, so each row handles its own tap with the
            // position and team captured here.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 clears the stored favourite and any other row stores its team for this
                    // competition; either way the picker then closes by popping back to the
                    // previous screen.
                    if (position == 0) {
                        SettingsManager.getInstance().removeFavoriteTeamForCompetition(_competition);
                    } else {
                        SettingsManager.getInstance().setFavoriteTeamForCompetition(team, _competition);
                    }

                    ((NavigationFragment)getParentFragment()).popFragment();
                }
            });

            return labelView;
        }
    }
}
