/*
 * Renders one 32dp preview row comparing the home and away teams. The left and right columns share
 * the spare width, and a fixed 88dp centre column sits between them. bindStats empties the three
 * columns and fills them for one Type: odds buttons around a sponsor ad, ladder positions, tipping
 * percentages, or streak and head-to-head strips drawn by StreakView. Labels, buttons, the image
 * and the streak views are created on first use and kept in fields, so a later bind re-adds the
 * same views once purgeSubviews has detached them. Odds taps open the brand's link only after the
 * sponsor ad reports through the AdView.Delegate callback that it has loaded.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.MatchStats;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MatchStatsPreviewItem extends LinearLayout implements AdView.Delegate {

	public enum Type {
		ODDS,
		LADDER,
		TIPS,
		STREAK,
		HEAD_TO_HEAD
	}

	Context _context;
	ViewFragment _viewFragment;
	
	FrameLayout _leftView;
	FrameLayout _centreView;	
	FrameLayout _rightView;
	
	MatchStats _stats;
	Type _type;
	
	/**
	 * Reset on each odds build and set by the ad callback. While it is false, oddsCellTapped does
	 * nothing.
	 */
	boolean _oddsAdLoaded;
	
	ImageView _centreImage;
	TextView _leftLabel;
	TextView _centreLabel;
	TextView _rightLabel;
	Button _leftButton;
	Button _rightButton;
	StreakView _leftStreakView;
	StreakView _rightStreakView;
	
	public MatchStatsPreviewItem(Context context, ViewFragment viewFragment) {
		super(context);
		
		_context = context;
		_viewFragment = viewFragment;
		
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, App.toPixels(32)));
		
		_leftView = new FrameLayout(context);
		addView(_leftView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
		
		_centreView = new FrameLayout(context);
		addView(_centreView, new LinearLayout.LayoutParams(App.toPixels(88), LayoutParams.FILL_PARENT, 0));
		
		_rightView = new FrameLayout(context);
		addView(_rightView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
		
	}
	
	public void bindStats(MatchStats stats, Type type) {
		
		// Null stats leave the row showing whatever it was last bound to.
		if (stats == null) return;
		_stats = stats;
		_type = type;
		// A row that showed odds loses the row tap its sponsor ad gave it.
		setOnClickListener(null);
		setClickable(false);
		
		// This must run before the build methods, because they re-add cached views and Android
		// throws when a view that still has a parent is added again.
		purgeSubviews();
		
		switch (type) {
		case ODDS:
			buildOdds();
			break;
		case LADDER:
			buildLadder();
			break;
		case TIPS:
			buildTips();
			break;
		case STREAK:
			buildStreak();
			break;
		case HEAD_TO_HEAD:
			buildH2H();
			break;
		}
		
	}
	
	private void purgeSubviews() {
		FrameLayout[] views = new FrameLayout[] { _leftView, _centreView, _rightView};	
		for (FrameLayout view : views) {
			view.removeAllViews();
		}		
	}
	
	private void ensureCentreImage() {
		if (_centreImage == null) {
			_centreImage = new ImageView(getContext());
			_centreImage.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		// Checking the parent lets this run on every tips bind without adding the image twice.
		if (_centreImage.getParent() == null) {
			_centreView.addView(_centreImage);
		}
	}
	
	private void ensureLabel(int which) {
						
		// Ensures that the left, centre or right views specified in the
		// which parameter have been laid out with the _leftLabel,
		// _rightLabel or _centreLabel. This is used for the ladder,
		// tipping and streak displays.
		
		boolean add = true;
		if (which == Gravity.LEFT && _leftLabel != null) add = false;
		if (which == Gravity.CENTER && _centreLabel != null) add = false;
		if (which == Gravity.RIGHT && _rightLabel != null) add = false;
				
		// A label is created only the first time for each side. Later calls re-add the cached one,
		// which relies on purgeSubviews having detached it.
		if (add) {
			
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tv.setTextColor(Utils.lossDrawTextColour());
			
			if (which == Gravity.LEFT) {
				_leftLabel = tv;
				_leftView.addView(_leftLabel);
				tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(14);
			}
			
			if (which == Gravity.CENTER) {
				_centreLabel = tv;
				_centreView.addView(_centreLabel);
				// The centre label overrides the default colour set above with a lighter grey and
				// a smaller size.
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(12);
			}
			
			if (which == Gravity.RIGHT) {
				_rightLabel = tv;
				_rightView.addView(_rightLabel);
				tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(14);
			}
			
		} else {
			
			if (which == Gravity.LEFT) _leftView.addView(_leftLabel);
			if (which == Gravity.CENTER) _centreView.addView(_centreLabel);
			if (which == Gravity.RIGHT) _rightView.addView(_rightLabel);
						
		}
		
	}
	
	private void ensureButtons(int which) {
		
		// Ensures that the left, centre or right views specified in the
		// which parameter have been laid out with the _leftButton or
		// _rightButton. This is used for the odds display.
		
		boolean add = true;
		if (which == Gravity.LEFT && _leftButton != null) add = false;
		if (which == Gravity.CENTER && _centreLabel != null) add = false;
		if (which == Gravity.RIGHT && _rightButton != null) add = false;
					
		// On creation, both a TextView and a Button are built and only the one matching which is
		// kept. The button's size and margins are set only at creation, so a reused button keeps
		// them.
		if (add) {
			
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tv.setTextColor(Utils.lossDrawTextColour());
			
			Button button = new Button(getContext());
						
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(App.toPixels(72), App.toPixels(32), Gravity.CENTER_VERTICAL);
			button.setTextColor(Color.WHITE);
			// The button background is a green top-to-bottom gradient with rounded corners.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 	
					Color.parseColor("#37bd56"),
					Color.parseColor("#10772e")
			});
			gradient.setCornerRadius(App.toPixels(6));
			button.setBackgroundDrawable(gradient);
			button.setPadding(0, 0, 0, App.toPixels(3));
			
			if (which == Gravity.LEFT) {
				_leftButton = button;
				_leftView.addView(_leftButton);
				button.setGravity(Gravity.CENTER);
				button.setTypeface(Typeface.DEFAULT_BOLD);
				button.setTextSize(14);
				layoutParams.setMargins(App.toPixels(9), App.toPixels(5), 0, App.toPixels(5));
				button.setLayoutParams(layoutParams);
			}
			
			if (which == Gravity.CENTER) {
				_centreLabel = tv;
				_centreView.addView(_centreLabel);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(12);
			}
			
			if (which == Gravity.RIGHT) {
				_rightButton = button;
				_rightView.addView(_rightButton);
				button.setGravity(Gravity.CENTER);
				button.setTypeface(Typeface.DEFAULT_BOLD);
				button.setTextSize(14);
				layoutParams.setMargins(0, App.toPixels(5), App.toPixels(9), App.toPixels(5));
				// The right button sits against the right edge, mirroring the left button's 9dp
				// inset.
				layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				button.setLayoutParams(layoutParams);
			}
			
		} else {
			
			if (which == Gravity.LEFT) _leftView.addView(_leftButton);
			if (which == Gravity.CENTER) _centreView.addView(_centreLabel);
			if (which == Gravity.RIGHT) _rightView.addView(_rightButton);
						
		}
		
	}
	
	private void ensureStreakViews() {
		if (_leftStreakView == null) {
			// Column padding is applied only when the streak views are first created.
			_leftView.setPadding(App.toPixels(9), App.toPixels(5), 0, App.toPixels(5));
			_leftStreakView = new StreakView(getContext());
		}
		if (_rightStreakView == null) {
			_rightView.setPadding(0, App.toPixels(5), App.toPixels(9), App.toPixels(5));
			_rightStreakView = new StreakView(getContext());
		}
		// Both views are added on every call, so the columns must already be empty.
		_leftView.addView(_leftStreakView);
		_rightView.addView(_rightStreakView);
	}
	
	private void buildOdds() {
		
		// Reset so that taps do nothing until this bind's ad finishes loading.
		_oddsAdLoaded = false;
		
		ensureButtons(Gravity.LEFT);
		ensureButtons(Gravity.RIGHT);
		
		float home = _stats.getHomeTeamOdds();
		float away = _stats.getAwayTeamOdds();
		// For example, odds of 1.5 display as "$1.50".
		DecimalFormat fmt = new DecimalFormat("$0.00");
		
		_leftButton.setText(fmt.format(home));
		_leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				oddsCellTapped();
			}
		});
		_rightButton.setText(fmt.format(away));
		_rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				oddsCellTapped();
			}
		});
		
		// The sponsor ad sits centred in the centre column and calls adViewDidFinishLoadingAd on
		// this row when it is ready.
		BettingSponsorAdView adView = new BettingSponsorAdView(_context, _viewFragment, AdView.Position.NONE);
		adView.setDelegate(this);
		_centreView.addView(adView, new FrameLayout.LayoutParams(App.toPixels(78), App.toPixels(32), Gravity.CENTER));
				
	}
	
	public void adViewDidFinishLoadingAd(AdView adView) {
        _oddsAdLoaded = true;
        System.out.println("ad loaded?");
        // Checking _type keeps the row tap off if the row was rebound to another type before the
        // ad finished. The whole row becomes tappable only when the brand allows it.
        if (App.brand.isOddsCellTappable() && _type == Type.ODDS) {
        	setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					oddsCellTapped();
				}
			});
        }
	}
	
	private void oddsCellTapped() {
		// Before the ad has loaded, taps on the buttons or the row are ignored.
		if (_oddsAdLoaded) {
			Uri targetUrl = Uri.parse(App.brand.getOddsCellTargetUrl());
			// ACTION_VIEW hands the brand's link to whichever activity handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, targetUrl);    
			getContext().startActivity(intent);
        }
	}
	
	private void buildLadder() {
		
		ensureLabel(Gravity.LEFT);
		ensureLabel(Gravity.CENTER);
		ensureLabel(Gravity.RIGHT);
		
		_centreLabel.setText("Ladder");
		
		int home = _stats.getHomeTeamLadderPosition();
		int away = _stats.getAwayTeamLadderPosition();
		
		// 0 means there is no ladder position, and both sides then show a dash. A lower position
		// is better. For example, home 3 and away 7 highlight only the left, and equal positions
		// highlight both. The reused labels start from the plain colour.
		_leftLabel.setTextColor(Utils.lossDrawTextColour());
		_rightLabel.setTextColor(Utils.lossDrawTextColour());
		if (home != 0 && away != 0) {
			if (home <= away || home == away) _leftLabel.setTextColor(Utils.winTextColour());
			if (home >= away || home == away) _rightLabel.setTextColor(Utils.winTextColour());
			// Each position is followed by the suffix Utils returns for it.
			_leftLabel.setText(String.format("%d%s", home, Utils.getOrdinalStringFromInteger(home)));
			_rightLabel.setText(String.format("%d%s", away, Utils.getOrdinalStringFromInteger(away)));
		} else {
			_leftLabel.setText("-");
			_rightLabel.setText("-");
		}
		
	}
	
	private void buildTips() {
		
		ensureLabel(Gravity.LEFT);
		ensureLabel(Gravity.RIGHT);
		
		float home = _stats.getHomeTeamTipping();
		float away = _stats.getAwayTeamTipping();
		
		// The higher tipping percentage is highlighted, and equal values highlight both. For
		// example, 62.5 displays as "62.5%". The reused labels start from the plain colour.
		_leftLabel.setTextColor(Utils.lossDrawTextColour());
		_rightLabel.setTextColor(Utils.lossDrawTextColour());
		if (home > away || home == away) _leftLabel.setTextColor(Utils.winTextColour());
		if (home < away || home == away) _rightLabel.setTextColor(Utils.winTextColour());
		_leftLabel.setText(String.format("%.1f%%", home));
		_rightLabel.setText(String.format("%.1f%%", away));
		
		// For tips, the centre column shows an image instead of a label.
		ensureCentreImage();
		_centreImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.footy_tips));
		
	}
	
	private void buildStreak() {
		
		ensureLabel(Gravity.CENTER);
		_centreLabel.setText("Streak");	
		
		ensureStreakViews();
		
		// Copies are reversed, so the stats keep their order for the next rebuild.
		List<String> leftStreak = Arrays.asList(_stats.getHomeTeamStreak().clone());
		Collections.reverse(leftStreak);
		List<String> rightStreak = Arrays.asList(_stats.getAwayTeamStreak().clone());
		Collections.reverse(rightStreak);
		
		// Each StreakView draws whatever array its field holds at its next draw. A stats streak of
		// a, b, c reaches the view as c, b, a.
		_leftStreakView.streak = leftStreak.toArray(new String[leftStreak.size()]);
		_rightStreakView.streak = rightStreak.toArray(new String[rightStreak.size()]);
		
	}
	
	private void buildH2H() {
				
		ensureLabel(Gravity.CENTER);
		_centreLabel.setText("H2H");
		
		ensureStreakViews();
		
		// This is the same reversal as buildStreak, applied to the head-to-head results. Cloning
		// leaves the stats arrays untouched.
		List<String> homeH2H = Arrays.asList(_stats.getHomeTeamHeadToHead().clone());
		Collections.reverse(homeH2H);
		List<String> awayH2H = Arrays.asList(_stats.getAwayTeamHeadToHead().clone());
		Collections.reverse(awayH2H);
		
		_leftStreakView.streak = homeH2H.toArray(new String[homeH2H.size()]);
		_rightStreakView.streak = awayH2H.toArray(new String[awayH2H.size()]);
		
	}
	
	private class StreakView extends View {
		
		public String[] streak;
		
		public StreakView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Draws the current array across the whole visible area, passing the renderer 10dp
			// converted to pixels.
			Utils.renderStreak(streak, canvas.getClipBounds(), App.toPixels(10), canvas);
		}
		
	}

}
