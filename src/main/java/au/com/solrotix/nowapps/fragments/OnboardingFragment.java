/*
 * Builds a full-height welcome screen in code: a vertical column on the brand colour with a header
 * image, a bold title and a subtitle at the top and two equal buttons at the bottom. Each button
 * ends the screen by calling dismiss on the parent fragment, which must be a FullScreenFragment;
 * one passes true, the other false. No state is kept between calls.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

public class OnboardingFragment extends Fragment {

    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Background takes App.brand's colour; the buttons further down use its dark variant.
        root.setBackgroundColor(App.brand.getColor());

        ImageView headerImageView = new ImageView(getActivity());
        headerImageView.setImageResource(R.drawable.competition_header);
        root.addView(headerImageView);

        TextView titleLabel = new TextView(getActivity());
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(25);
        titleLabel.setTypeface(null, Typeface.BOLD);
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setText("My Footy Now");
        // Full width with equal side margins, so the centred title wraps inside the screen edges
        // rather than touching them.
        LinearLayout.LayoutParams titleLabelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLabelLayoutParams.setMargins(App.toPixels(18), App.toPixels(3), App.toPixels(18), App.toPixels(3));
        root.addView(titleLabel, titleLabelLayoutParams);

        TextView subTitleLabel = new TextView(getActivity());
        subTitleLabel.setTextColor(Color.WHITE);
        subTitleLabel.setTextSize(18);
        subTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        subTitleLabel.setText("Choose your favourite team to get customised videos and fixture information.");
        LinearLayout.LayoutParams subTitleLabelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleLabelLayoutParams.setMargins(App.toPixels(18), App.toPixels(15), App.toPixels(18), App.toPixels(3));
        root.addView(subTitleLabel, subTitleLabelLayoutParams);

        Space spacer = new Space(getActivity());
        // Zero height with weight 1 makes the spacer take all leftover height, which pins the
        // button row to the bottom of the column.
        root.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));

        LinearLayout buttonsView = new LinearLayout(getActivity());
        buttonsView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both buttons share these params: zero width with weight 0.5 each splits the row into two
        // equal halves, with a small gap around each.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        buttonLayoutParams.setMargins(App.toPixels(5), 0, App.toPixels(5), App.toPixels(5));

        Button showMeButton = new Button(getActivity());
        showMeButton.setText("Show me");
        showMeButton.setBackgroundColor(App.brand.getColorDark());
        showMeButton.setTextColor(Color.WHITE);
        showMeButton.setGravity(Gravity.CENTER);
        buttonsView.addView(showMeButton, buttonLayoutParams);
        showMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMe();
            }
        });

        Button noThanksButton = new Button(getActivity());
        noThanksButton.setText("No thanks");
        noThanksButton.setBackgroundColor(App.brand.getColorDark());
        noThanksButton.setTextColor(Color.WHITE);
        noThanksButton.setGravity(Gravity.CENTER);
        buttonsView.addView(noThanksButton, buttonLayoutParams);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noThanks();
            }
        });

        // Added last so the button row sits below the spacer.
        root.addView(buttonsView, buttonsViewLayoutParams);

        return root;
    }

    /**
     * Handler for the No thanks button; passes true to the parent's dismiss. The cast fails if
     * this fragment is hosted by anything other than a FullScreenFragment.
     */
    private void noThanks() {
        ((FullScreenFragment) getParentFragment()).dismiss(true);
    }

    /**
     * Handler for the Show me button; same dismiss path, passing false.
     */
    private void showMe() {
        ((FullScreenFragment) getParentFragment()).dismiss(false);
    }
}
