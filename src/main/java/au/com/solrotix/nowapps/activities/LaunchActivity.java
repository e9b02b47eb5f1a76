/*
 * Hosts the app's main screen: a drawer menu of navigation tabs beside one content container, with
 * a splash overlay shown until startup data arrives. loadMandatoryData refreshes the competition
 * list, then either shows a competition chooser or refreshes Config and Properties in parallel.
 * Each of those two callbacks sets a flag and calls syncFromLaunch, which acts only once both
 * flags are set; it rebuilds the menu with server-supplied rows, selects a tab and fades the
 * splash. A competition-change broadcast clears cached match, fixture and team data and repeats
 * the whole load. Match-started notifications arriving at launch or through a new intent lead to
 * the fixture tab and a broadcast of the match ID.
 */
package au.com.solrotix.nowapps.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.BuildConfig;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.fragments.CompetitionFragment;
import au.com.solrotix.nowapps.fragments.FixtureFragment;
import au.com.solrotix.nowapps.fragments.FullScreenFragment;
import au.com.solrotix.nowapps.fragments.LadderFragment;
import au.com.solrotix.nowapps.fragments.NavigationFragment;
import au.com.solrotix.nowapps.fragments.NotificationsFragment;
import au.com.solrotix.nowapps.fragments.NewsFragment;
import au.com.solrotix.nowapps.fragments.OnboardingFragment;
import au.com.solrotix.nowapps.fragments.SettingsFragment;
import au.com.solrotix.nowapps.fragments.TippingFragment;
import au.com.solrotix.nowapps.fragments.WebViewFragment;
import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStartedNotification;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.MenuListItem;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.facebook.AppEventsLogger;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.sbstrm.appirater.Appirater;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class LaunchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, FullScreenFragment.OnCloseListener {
	/**
	 * These non-final private statics are read only in this class; each boolean gates one
	 * third-party startup or lifecycle call.
	 */
	private static boolean APPIRATER_ENABLED = true;
	private static boolean TAPJOY_ENABLED = true;
	private static boolean FACEBOOK_INSTALL_TRACKING_ENABLED = true;
	/**
	 * Seconds: fadeSplash multiplies this by 1000, so 1 gives a 1000 ms fade.
	 */
	private static double SPLASH_FADE_INTERVAL = 1;
	/**
	 * Fixed view ID of the content FrameLayout built in onCreate; switchToFragment and fadeSplash
	 * both replace the fragment inside this container, so no other view in the layout may use it.
	 */
	private static final int FRONT_CONTENT_CONTAINER_ID = 2345;
	/**
	 * Name of the broadcast that handleMatchStartedNotification posts through BroadcastCenter,
	 * carrying the match ID.
	 */
	public static final String SWITCH_TO_MATCH_BROADCAST = "SwitchToMatchBroadcast";
	/**
	 * Renders drawer rows straight from the list it is given, which is _fragments. A
	 * FullScreenFragment entry becomes the competition header; every other entry is treated as a
	 * NavigationFragment and shows its root fragment's title beside the paired bitmap.
	 */
	class MenuItemAdapter extends ArrayAdapter<Pair<Fragment, Bitmap>> {
		public MenuItemAdapter(Context context, List<Pair<Fragment, Bitmap>> items) {
			super(context, 0, items);
		}
		@Override
		public int getViewTypeCount() {
			// Two view types: type 1 for the header and type 0 for normal rows. A recycled
			// convertView is therefore never a header layout handed to a menu row, which would
			// fail the MenuListItem cast.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return getItem(position).first instanceof FullScreenFragment ? 1 : 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Pair<Fragment, Bitmap> item = getItem(position);
			if(item.first instanceof FullScreenFragment) {
				// The header is built fresh on every call and convertView is ignored. It shows the
				// current competition name in upper case over a smaller second line, with a
				// chevron on the right.
				RelativeLayout layout = new RelativeLayout(parent.getContext());
				// Alpha 178 of 255 is about 70% opaque black.
				layout.setBackgroundColor(Color.argb(178, 0, 0, 0));
				layout.setPadding(0, App.toPixels(15), 0, App.toPixels(15));
				TextView textView = new TextView(parent.getContext());
				textView.setText(SettingsManager.getInstance().getCurrentCompetition().getName().toUpperCase());
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(14);
				textView.setTypeface(Typeface.DEFAULT_BOLD);
				// This fixed ID lets the second label be placed BELOW this one in the
				// RelativeLayout.
				textView.setId(876);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = App.toPixels(15);
				layoutParams.bottomMargin = App.toPixels(1);
				layout.addView(textView, layoutParams);
				TextView textView2 = new TextView(parent.getContext());
				textView2.setText("More Competitions");
				textView2.setTextColor(Color.parseColor("#cccccc"));
				textView2.setTextSize(12);
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = App.toPixels(15);
				layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
				layout.addView(textView2, layoutParams);
				ImageView imageView = new ImageView(parent.getContext());
				imageView.setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.chevron_up));
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.rightMargin = App.toPixels(15);
				layout.addView(imageView, layoutParams);
				return layout;
			} else {
				// Because of the view types, a non-null convertView here is a recycled type-0 row,
				// so the cast holds; a null one gets a new MenuListItem.
				MenuListItem menuItem = (MenuListItem)convertView;
				if(convertView == null) {
					menuItem = new MenuListItem(parent.getContext());
				}
				// Every non-header item is cast to NavigationFragment, so any other Fragment type
				// in the list would throw here.
				NavigationFragment navigationFragment = (NavigationFragment)item.first;
				menuItem.setText(navigationFragment.getRootFragment().getTitle());
				menuItem.setIcon(item.second);
				return menuItem;
			}
		}
	}
	private boolean _debugUnlocked;
	/**
	 * Menu position of the fixture tab: 0 from the start, set to 1 by syncFromLaunch when the
	 * competition header row is inserted at the top.
	 */
	private int _fixtureFragmentIndex;
	/**
	 * Position of the tab in front; handleMatchStartedNotification compares it with
	 * _fixtureFragmentIndex.
	 */
	private int _frontFragmentIndex;
	/**
	 * Set by the Config and Properties refresh callbacks respectively; loadMandatoryData resets
	 * both before each load, and syncFromLaunch continues only when both are true.
	 */
	private boolean _configLoaded;
	private boolean _propertiesLoaded;
	/**
	 * Once true, a load that finds several competitions skips the chooser and refreshes Config and
	 * Properties directly.
	 */
	private boolean _competitionSelectorShown;
	/**
	 * Set when the notification onboarding screen is shown; onClose reads it to open the
	 * notifications tab, then clears it.
	 */
	private boolean _onboardingScreenShown;
	private ListView _menu;
	private FrameLayout _menuHolder;
	private FrameLayout _splash;
	private DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;
	private PullToRefreshAttacher _pullToRefreshAttacher;
	/**
	 * Menu entries in drawer order, each a fragment paired with its icon. The adapter shows this
	 * list directly, so a clicked row position is an index into it.
	 */
	private ArrayList<Pair<Fragment, Bitmap>> _fragments;
	/**
	 * Rows the last syncFromLaunch inserted, so the next run can remove them before it adds the
	 * rows for the current competition.
	 */
	private ArrayList<Pair<Fragment, Bitmap>> _addedMenuItems = new ArrayList<Pair<Fragment, Bitmap>>();
	private NavigationFragment _frontFragment;
	/**
	 * Pending notification: stored by handleMatchStartedNotification, by onNewIntent or by the
	 * setter. loadMandatoryData reads it to pick the competition when several are supported.
	 */
	private MatchStartedNotification _matchStartedNotification;
	private NotificationsFragment _notificationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and before any content view
		// is set.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		// Passing null instead of savedInstanceState means no saved fragment state is restored;
		// the tabs below are rebuilt from scratch on every creation.
		super.onCreate(null);
		AnalyticsManager.getInstance().configure();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setElevation(0);

		uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options options = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
		options.refreshScrollDistance = 0.3f;
		_pullToRefreshAttacher = PullToRefreshAttacher.get(this, options);

		// The splash goes onto the decor view before any content exists, so it covers the screen
		// while the data loads.
		showSplash();

		// Fixed tabs in menu order: fixture, ladder, news, tipping, notifications, settings.
		// syncFromLaunch may later insert rows among them, which shifts these positions.
		_fragments = new ArrayList<Pair<Fragment, Bitmap>>();
		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(new FixtureFragment()), BitmapFactory.decodeResource(getResources(), R.drawable.menu_fixture)));
		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(new LadderFragment()), BitmapFactory.decodeResource(getResources(), R.drawable.menu_ladder)));
		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(new NewsFragment()), BitmapFactory.decodeResource(getResources(), R.drawable.menu_news)));
		App.brand.hasVideo();

		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(new TippingFragment()), BitmapFactory.decodeResource(getResources(), R.drawable.menu_tipping)));
		// Kept in a field so loadMandatoryData can set its title after each competitions refresh.
		_notificationFragment = NotificationsFragment.newInstance();
		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(_notificationFragment), BitmapFactory.decodeResource(getResources(), R.drawable.menu_notifications)));
		_fragments.add(new Pair<Fragment, Bitmap>(new NavigationFragment(SettingsFragment.newInstance()), BitmapFactory.decodeResource(getResources(), R.drawable.menu_settings)));
		_fixtureFragmentIndex = 0;
		_frontFragment = (NavigationFragment) _fragments.get(0).first;
		_frontFragmentIndex = 0;
		actionBar.setTitle(_frontFragment.getRootFragment().getTitle());
		// The drawer holds two children: the content container first, then the menu holder with
		// LEFT gravity as the sliding drawer.
		_drawerLayout = new DrawerLayout(this);
		_drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		setContentView(_drawerLayout);
		// Both callbacks invalidate the options menu so it is rebuilt for the drawer's new open or
		// closed state.
		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				LaunchActivity.this.supportInvalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView) {
				LaunchActivity.this.supportInvalidateOptionsMenu();
			}
		};
		_drawerLayout.setDrawerListener(_drawerToggle);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(FRONT_CONTENT_CONTAINER_ID);
		frameLayout.setBackgroundColor(Color.WHITE);
		DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
		_drawerLayout.addView(frameLayout, layoutParams);
		_menuHolder = new FrameLayout(this);
		_menu = new ListView(this);
		_menu.setDivider(getResources().getDrawable(R.drawable.menu_separator));
		_menu.setBackgroundColor(Color.parseColor("#333333"));
		_menuHolder.addView(_menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		TextView versionLabel = new TextView(this);
		versionLabel.setText(String.format("%s %s", "Footy Now", "6.4.3"));
		versionLabel.setTextSize(14);
		versionLabel.setTextColor(Color.parseColor("#909090"));
		versionLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		versionLabel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press on the version label shows the device push token.
				displayDevicePushToken();
				return true;
			}
		});
		FrameLayout.LayoutParams versionLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		versionLabelParams.gravity = Gravity.BOTTOM;
		// Raw pixels, not converted through App.toPixels like the other sizes.
		versionLabelParams.bottomMargin=40;
		_menuHolder.addView(versionLabel, versionLabelParams);
		// The drawer leaves App.toPixels(60) of the screen uncovered; for example, if that returns
		// 180 on a 1080 px wide screen, the drawer is 900 px wide.
		layoutParams = new DrawerLayout.LayoutParams(App.screenWidth - App.toPixels(60), DrawerLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.LEFT;
		_drawerLayout.addView(_menuHolder, layoutParams);
		_menu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_menu.setOnItemClickListener(this);
		// Every competition change reloads all data through competitionChanged; onDestroy removes
		// the observers.
		BroadcastCenter.getInstance().addObserver(this, "CompetitionChangedBroadcast", new BroadcastCenter.OnReceiveListener() {
			@Override
			public void onReceive(Broadcast broadcast) {
				competitionChanged();
			}
		});
		// Starts the asynchronous load. The menu adapter is set only in syncFromLaunch, so the
		// drawer stays empty until that has run.
		loadMandatoryData();
		if(APPIRATER_ENABLED) {
			Appirater.appLaunched(this);
		}
		if(TAPJOY_ENABLED) {
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), App.brand.getTapjoyAppID(), App.brand.getTapjoySecretKey());
		}
		if (App.brand.isOmnitureTrackingEnabled()) {
			Config.setContext(getApplicationContext());
		}

		MatchStartedNotification matchStartedNotification = MatchStartedNotification.fromIntent(getIntent());
		// A notification counts only with a positive matchID. At launch both tab indexes are 0, so
		// handleMatchStartedNotification does not switch tabs. It stores the notification, which
		// loadMandatoryData then uses to choose the competition, and posts the broadcast.
		if (matchStartedNotification != null && matchStartedNotification.matchID > 0) {
			handleMatchStartedNotification(matchStartedNotification);
		}
		initialiseAppCenter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MatchStartedNotification matchStartedNotification = MatchStartedNotification.fromIntent(intent);
		if (matchStartedNotification != null && matchStartedNotification.matchID > 0) {
			Competition competition = Competitions.getSupportedCompetition(matchStartedNotification.competitionCode);
			// An unknown competition code falls back to the first supported competition; an empty
			// list would throw here.
			if (competition == null) {
				competition = Competitions.getInstance().getSupportedCompetitions().get(0);
			}
			// For a different competition, cached match, fixture and team data are cleared and the
			// notification is only stored for later reading. For the current competition it is
			// handled at once.
			if (!SettingsManager.getInstance().getCurrentCompetition().getCode().equals(competition.getCode())){
				Match.killMatchStatsCache();
				Fixture.getInstance().clearData();
				Teams.getInstance().clearData();
				SettingsManager.getInstance().setCurrentCompetition(competition);
				_matchStartedNotification = matchStartedNotification;

			} else {
				handleMatchStartedNotification(matchStartedNotification);
			}
		}
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return _drawerToggle;
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return _pullToRefreshAttacher;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after creation makes the drawer indicator match the drawer's actual open or
		// closed state.
		_drawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (FACEBOOK_INSTALL_TRACKING_ENABLED) {
			AppEventsLogger.activateApp(this, App.brand.getFacebookAppID());
		}
		if (App.brand.isOmnitureTrackingEnabled()) {
			Config.collectLifecycleData(this);
		}
		comScore.onEnterForeground();
		// Each return to the foreground starts a resume sync.
		SyncManager.getInstance().syncFromResume();
	}

	@Override
	public void onPause() {

		if (App.brand.isOmnitureTrackingEnabled()) {
			Config.pauseCollectingLifecycleData();
		}

		comScore.onExitForeground();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes the addObserver registration made in onCreate.
		BroadcastCenter.getInstance().removeAllObservers();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// While the drawer indicator shows, the home button toggles the drawer. Otherwise it acts
		// as back, which pops the front tab's stack.
		if (itemId == android.R.id.home) {
			if(_drawerToggle.isDrawerIndicatorEnabled()) {
				if(_drawerLayout.isDrawerOpen(_menuHolder)) {
					_drawerLayout.closeDrawer(_menuHolder);
				} else {
					_drawerLayout.openDrawer(_menuHolder);
				}
			} else {
				onBackPressed();
			}
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	@Override
	public void onBackPressed() {
		// Back pops inside the front tab while it holds more than its root fragment; only at the
		// root does the activity's default back run.
		if(_frontFragment.getFragmentStack().size() > 1) {
			_frontFragment.popFragment();
			// The keyboard is hidden after the pop so it does not stay open over the revealed
			// screen.
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		// The position indexes _fragments directly. The header row opens the competition chooser
		// as a dialog without changing the front tab.
		if(_fragments.get(position).first instanceof FullScreenFragment) {
			FullScreenFragment fullScreenFragment = (FullScreenFragment) _fragments.get(position).first;
			fullScreenFragment.show(getSupportFragmentManager(), "CompetitionChooser");
		} else if(((NavigationFragment) _fragments.get(position).first).getRootFragment() instanceof TippingFragment) {

			Log.d("WMA", "Tipping Menu Item Selected!");

			try
			{
				// The tipping row opens an external store page. The tipping tab is then selected
				// whether or not that page could be opened.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.espnau.footytips")));
			} catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, "Please install a web browser", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			switchToFragment(position);
		} else {
			switchToFragment(position);
		}
	}
	public MatchStartedNotification getMatchStartedNotification() {
		return _matchStartedNotification;
	}
	public void setMatchStartedNotification(MatchStartedNotification matchStartedNotification) {
		_matchStartedNotification = matchStartedNotification;
	}

	private void displayDevicePushToken() {
		// The dialog appears only below Android 11 (API level R); on newer versions the long press
		// does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// set title
			builder.setTitle("Push token")
					.setMessage(com.urbanairship.UAirship.shared().getPushManager().getGcmToken())
					.setCancelable(true)
					.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							// Copy places the token on the clipboard with an empty label; the
							// dialog's buttons close it.
							ClipData clip = ClipData.newPlainText("", com.urbanairship.UAirship.shared().getPushManager().getGcmToken());
							if(clipboard != null) clipboard.setPrimaryClip(clip);
						}
					})
					.setNegativeButton("Close", null);
			builder.create().show();
		}
	}

	/**
	 * Brings the fixture tab to the front unless it already is, stores the notification and posts
	 * its match ID under SWITCH_TO_MATCH_BROADCAST.
	 */
	private void handleMatchStartedNotification(MatchStartedNotification matchStartedNotification){
		if (_frontFragmentIndex != _fixtureFragmentIndex) {
			switchToFragment(_fixtureFragmentIndex);
		}
		setMatchStartedNotification(matchStartedNotification);
		BroadcastCenter.getInstance().postBroadcast(SWITCH_TO_MATCH_BROADCAST, matchStartedNotification.matchID);
	}

	private void switchToFragment(int position) {
		// Does nothing once the activity is finishing. Otherwise it swaps the chosen tab's
		// NavigationFragment into the container and brings the index, drawer indicator, title and
		// checked row into line with it.
		if(!isFinishing()) {
			_frontFragment = (NavigationFragment) _fragments.get(position).first;
			_frontFragmentIndex = position;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(FRONT_CONTENT_CONTAINER_ID, _frontFragment);
			fragmentTransaction.commitAllowingStateLoss();
			// A tab that is not added comes back at its root; the one in front keeps its stack.
			_drawerToggle.setDrawerIndicatorEnabled(!_frontFragment.isAdded() || _frontFragment.getFragmentStack().size() == 1);
			// Selecting a tab always closes the drawer, even when the tab was chosen in code.
			_drawerLayout.closeDrawer(_menuHolder);
			getSupportActionBar().setTitle(_frontFragment.getRootFragment().getTitle());

			// Keeps the highlighted drawer row in step with the tab in front.
			_menu.setItemChecked(position, true);
		}
	}

	private void showSplash() {
		// Only one splash exists at a time; a call while one is showing changes nothing.
		if(_splash == null) {
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			_splash = new FrameLayout(this);
			// Top padding of status bar plus action bar height keeps the action bar visible above
			// the splash.
			_splash.setPadding(0, App.statusBarHeight + App.actionBarHeight, 0, 0);
			View splashView = new View(this);

			splashView.setBackgroundDrawable(App.brand.getSplashDrawable());
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			decorView.addView(_splash, layoutParams);

			_splash.addView(splashView);
		}
	}

	/**
	 * Puts the front tab into the container and fades the splash over it; nothing happens once
	 * finishing or with no splash present.
	 */
	private void fadeSplash() {
		if(!isFinishing() && _splash != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(FRONT_CONTENT_CONTAINER_ID, _frontFragment);
			fragmentTransaction.commitAllowingStateLoss();

			_splash.setAlpha(0.5f);

			AlphaAnimation transition = new AlphaAnimation(1, 0);
			transition.setStartTime(10000L);
			// With SPLASH_FADE_INTERVAL at 1, this is a 1000 ms fade.
			transition.setDuration((long) (1000 * SPLASH_FADE_INTERVAL));
			// Fill-after holds the splash at full transparency until the end callback removes it.
			transition.setFillAfter(true);
			transition.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					((ViewGroup) _splash.getParent()).removeView(_splash);
					// Clearing the field lets the next showSplash build a new overlay.
					_splash = null;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			_splash.startAnimation(transition);
		}
	}

	private void loadMandatoryData() {
		// Resetting both flags makes syncFromLaunch wait for both callbacks of this load.
		_configLoaded = false;
		_propertiesLoaded = false;
		Competitions.getInstance().refresh(new CompletionHandler<Exception>() {
			@Override
			public void onComplete(Exception e) {
				// When the competitions refresh fails, neither Config nor Properties is refreshed,
				// and the load error dialog offers to retry.
				if (e != null) {
					showLoadError();
				} else {
					// Branches: several competitions with the chooser not yet shown either follow
					// a pending notification or show the chooser. One competition, or a chooser
					// already shown, goes to the one-time onboarding and the data refresh.
					if (Competitions.getInstance().getSupportedCompetitions().size() > 1 && !_competitionSelectorShown) {
						if (_matchStartedNotification != null) {
							// The pending notification's competition is used, or the first
							// supported one if its code is unknown.
							Competition competition = Competitions.getSupportedCompetition(_matchStartedNotification.competitionCode);

							if (competition == null) {
								competition = Competitions.getInstance().getSupportedCompetitions().get(0);
							}

							if (!SettingsManager.getInstance().getCurrentCompetition().getCode().equals(competition.getCode())){
								// When the notification's competition differs, only the current
								// competition is changed; no refresh starts in this branch.
								_competitionSelectorShown = true;
								SettingsManager.getInstance().setCurrentCompetition(competition);
							} else {
								_competitionSelectorShown = true;
								au.com.solrotix.nowapps.models.Config.getInstance().refresh(new CompletionHandler<au.com.solrotix.nowapps.models.Config>() {
									@Override
									public void onComplete(au.com.solrotix.nowapps.models.Config config) {
										_configLoaded = true;
										syncFromLaunch();
									}
								});
								Properties.getInstance().refresh(new CompletionHandler<Properties>()  {
									@Override
									public void onComplete(Properties properties) {
										_propertiesLoaded = true;
										syncFromLaunch();
									}
								});
							}
						} else {
							// The chooser is shown with no refresh started; onClose then marks the
							// selector as shown.
							FullScreenFragment fullScreenFragment = FullScreenFragment.newInstance(CompetitionFragment.class);
							fullScreenFragment.show(getSupportFragmentManager(), "CompetitionChooser");
						}

					} else {
						// Onboarding appears at most once, because the setting is saved before the
						// screen is shown.
						if (!SettingsManager.getInstance().getBoolean("hasSeenNotificationOnboarding", false)) {
							SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
							_onboardingScreenShown = true;
							FullScreenFragment fullScreenFragment = FullScreenFragment.newInstance(OnboardingFragment.class);
							fullScreenFragment.show(getSupportFragmentManager(), "NotificationOnboarding");
						}

						// Both refreshes run together, and whichever finishes second lets
						// syncFromLaunch proceed. The callbacks set their flags whatever the
						// result, and syncFromLaunch checks hasData afterwards.
						au.com.solrotix.nowapps.models.Config.getInstance().refresh(new CompletionHandler<au.com.solrotix.nowapps.models.Config>() {
							@Override
							public void onComplete(au.com.solrotix.nowapps.models.Config config) {
								_configLoaded = true;
								syncFromLaunch();
							}
						});

						Properties.getInstance().refresh(new CompletionHandler<Properties>() {
							@Override
							public void onComplete(Properties properties) {
								_propertiesLoaded = true;
								syncFromLaunch();
							}
						});
					}
				}
				// Runs after both success and failure of the competitions refresh.
				_notificationFragment.setTitle("My Footy Now");
			}
		});
	}

	@Override
	public void onClose(boolean cancelled) {
		// When onboarding closes without being cancelled, the fixture tab's progress indicator is
		// hidden if it exists, and the notifications tab is brought to the front.
		if (_onboardingScreenShown && !cancelled) {
			if (_frontFragment.getRootFragment() instanceof FixtureFragment && ((FixtureFragment)_frontFragment.getRootFragment()).getProgressIndicator() != null) {
				((FixtureFragment)_frontFragment.getRootFragment()).getProgressIndicator().hide();
			}
			// Every entry is checked; if several matched, the last switch would stand.
			for (int i = 0; i < _fragments.size(); i++) {
				if (_fragments.get(i).first instanceof NavigationFragment && ((NavigationFragment) _fragments.get(i).first).getRootFragment() instanceof NotificationsFragment) {
					switchToFragment(i);
				}
			}
		}
		// Setting the current competition to itself repeats whatever setCurrentCompetition does.
		// This only happens when the chooser was cancelled before the selector was first marked
		// shown.
		if(cancelled && !_competitionSelectorShown) {
			SettingsManager.getInstance().setCurrentCompetition(SettingsManager.getInstance().getCurrentCompetition());
		}
		// Any close, cancelled or not, marks the selector as shown, so later loads skip the
		// chooser.
		_competitionSelectorShown = true;
		// Only the close of the onboarding screen itself leads to My Footy Now.
		_onboardingScreenShown = false;
	}

	private void syncFromLaunch() {
		// Only the second of the two refresh callbacks gets past this check. If either model then
		// lacks data, the load error dialog is shown instead.
		if(_configLoaded && _propertiesLoaded) {
			if(au.com.solrotix.nowapps.models.Config.getInstance().hasData() && Properties.getInstance().hasData()) {

				// The first row is selected by default. An augment flagged as the default view
				// replaces it, and the last flagged one wins.
				int itemSelected = 0;
				// A reload (each competition change) drops the rows the last load added, then adds
				// the rows of this competition.
				_fragments.removeAll(_addedMenuItems);
				_addedMenuItems.clear();
				// Each augment becomes a web view tab inserted at its own position. For example,
				// position 2 puts it between ladder and news and moves news to 3. Its icon comes
				// from the supplied bytes, or the alert icon when there are none.
				if(Properties.getInstance().getMenuAugments().size() > 0) {
					for (Properties.MenuAugment augment : Properties.getInstance().getMenuAugments()) {
						WebViewFragment webViewFragment = WebViewFragment.newInstance(augment.getLink());
						webViewFragment.useWebPageTitleInActionBar = false;
						webViewFragment.setTitle(augment.getLabel());
						Bitmap bitmap;
						byte[] imageData = augment.getIconData();
						if(imageData != null) {
							bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
						} else {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_alert);
						}
						Pair<Fragment, Bitmap> augmentItem = new Pair<Fragment, Bitmap>(new NavigationFragment(webViewFragment), bitmap);
						// List.add(index, item) throws if the position is larger than the current
						// list size.
						_fragments.add(augment.getPosition(), augmentItem);
						_addedMenuItems.add(augmentItem);
						if(augment.isDefaultView()) {
							itemSelected = augment.getPosition();
						}
						// Each augment's alert shows only once, tracked by its hasBeenAlerted
						// flag.
						if(augment.getAlertMessage() != null && !augment.hasBeenAlerted()) {
							new AlertDialog.Builder(this).setMessage(augment.getAlertMessage()).setNeutralButton("OK", null).show();
							augment.setHasBeenAlerted(true);
						}
					}
				}

				// With several competitions, a header row goes in at index 0 and every index
				// shifts by one. A default augment at 2 is selected at 3, and the fixture tab
				// moves to 1.
				if (Competitions.getInstance().getSupportedCompetitions().size() > 1) {
					itemSelected++;
					_fixtureFragmentIndex = 1;
					FullScreenFragment fullScreenFragment = FullScreenFragment.newInstance(CompetitionFragment.class);
					// A 1x1 placeholder bitmap, since the header row never shows an icon.
					_fragments.add(0, new Pair<Fragment, Bitmap>(fullScreenFragment, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
					_addedMenuItems.add(_fragments.get(0));
				}

				// A new adapter is set on each load, over the same _fragments list.
				_menu.setAdapter(new MenuItemAdapter(this, _fragments));
				switchToFragment(itemSelected);
				// The splash fades only after the menu and the front tab are in place.
				fadeSplash();
				SyncManager.getInstance().syncFromLaunch();
			} else {
				showLoadError();
			}
		}
	}

	private void showLoadError() {
		if(!isFinishing()) {
			// Retry restarts the whole load, including the competitions refresh; the dialog offers
			// no other button.
			String error = getString(R.string.app_name) + " couldn't load some required data.\n\nPlease check that you have an active internet connection.";
			new AlertDialog.Builder(this).setTitle("Network Error").setMessage(error).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadMandatoryData();
				}
			}).show();
		}
	}
	private void competitionChanged() {
		// The splash covers the screen again while cached data is cleared and reloaded.
		showSplash();
		Match.killMatchStatsCache();
		Fixture.getInstance().clearData();
		Teams.getInstance().clearData();
		loadMandatoryData();
	}

	private void initialiseAppCenter(){
		// Two build flags choose which App Center services start: both, one of them, or none at
		// all.
		if (BuildConfig.APP_CENTER_ANALYTICS_ENABLED && BuildConfig.APP_CENTER_CRASH_LOGGING_ENABLED) {
			AppCenter.start(getApplication(), App.brand.getAppCenterID(), Analytics.class, Crashes.class);
		} else if (BuildConfig.APP_CENTER_CRASH_LOGGING_ENABLED) {
			AppCenter.start(getApplication(), App.brand.getAppCenterID(), Crashes.class);
		} else if (BuildConfig.APP_CENTER_ANALYTICS_ENABLED) {
			AppCenter.start(getApplication(), App.brand.getAppCenterID(), Analytics.class);
		}
	}
	/**
	 * The debug flag is only stored and returned here; nothing in this class reads it.
	 */
	public boolean getDebugUnlocked() { return this._debugUnlocked; }
	public void setDebugUnlocked(boolean debugUnlocked) { this._debugUnlocked = debugUnlocked; }
}
