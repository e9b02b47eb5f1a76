/*
 * A small transparent sponsor slot that reuses AdView's banner and passback logic. It shows an
 * "Odds" label as its placeholder, asks for a single 78 by 32 size and sends no network extras.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrotix.nowapps.fragments.ViewFragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class BettingSponsorAdView extends AdView {

	public BettingSponsorAdView(Context context, ViewFragment fragment,
			Position position) {
		super(context, fragment, position);
		// Runs after the base constructor's configure, replacing the grey background that it set.
		setBackgroundColor(Color.TRANSPARENT);
	}

	public BettingSponsorAdView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected View getPlaceholderView(Context context) {
		TextView label = new TextView(context);
		label.setText("Odds");
		label.setGravity(Gravity.CENTER);
		label.setTextSize(12);
		label.setTextColor(Color.parseColor("#666666"));
		label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return label;
	}
	
	@Override
	protected AdSize getCustomAdSize() {
		return new AdSize(78, 32);
	}
	
	@Override
	protected AdMobExtras getExtras() {
		// Returning null means loadAd adds neither position nor test extras for this view.
		return null;
	}
}
