package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.views.CompetitionChooserButton;

/**
 * Competition chooser, hosted in a FullScreenFragment: one row per supported competition, the
 * current one ticked.
 */
public class CompetitionFragment extends Fragment {

	public CompetitionFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);

		String currentCode = SettingsManager.getInstance().getCurrentCompetition().getCode();
		for (final Competition competition : Competitions.getInstance().getSupportedCompetitions()) {
			CompetitionChooserButton button = new CompetitionChooserButton(getActivity());
			button.setCompetitionText(competition.getName());
			button.setSelected(competition.getCode().equals(currentCode));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					competitionChosen(competition);
				}
			});
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			buttonParams.bottomMargin = App.toPixels(1);
			layout.addView(button, buttonParams);
		}

		return scrollView;
	}

	/**
	 * setCurrentCompetition posts CompetitionChangedBroadcast, on which LaunchActivity reloads.
	 * The close passes false (not cancelled): true would make LaunchActivity.onClose set the
	 * competition again on the first launch, and so reload twice.
	 */
	private void competitionChosen(Competition competition) {
		SettingsManager.getInstance().setCurrentCompetition(competition);
		((FullScreenFragment) getParentFragment()).dismiss(false);
	}
}
