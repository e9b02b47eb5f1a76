package au.com.solrotix.nowapps.fragments;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.solrotix.nowapps.views.AdView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base of every screen. It keeps the action bar title, calls viewDidAppear and viewDidDisappear as
 * the screen comes into and out of view, and can put a banner at the foot of a list.
 */
public class ViewFragment extends Fragment {

	private final Handler _handler = new Handler(Looper.getMainLooper());

	private String _title;
	private boolean _appeared;
	private AdView _footerAdView;
	private ListView _footerAdListView;
	private boolean _footerAdInPager;
	private boolean _footerAdShown;

	/**
	 * Shown means resumed, not hidden and, for a pager page, the page in view. A push replaces
	 * the covered fragment (pause) and a pop resumes it, a tab switch hides and shows, and a
	 * pager sets the user visible hint. The check runs once the current transaction is over, so
	 * a parent that calls viewDidAppear or viewDidDisappear on its child itself (as
	 * FixtureDetailFragment does) leaves nothing for it to repeat.
	 */
	private final Runnable _updateAppearance = new Runnable() {
		@Override
		public void run() {
			boolean shown = isResumed() && !isHidden() && getUserVisibleHint();
			if (shown && !_appeared) {
				viewDidAppear();
			} else if (!shown && _appeared) {
				viewDidDisappear();
			}
		}
	};

	/**
	 * Set on a list given to configureFooterAdvertInView: the footer banner runs only while the
	 * list is scrolled to its end.
	 */
	protected final AbsListView.OnScrollListener footerAdVisibilityScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			updateFooterAd(isResumed());
		}
	};

	public ViewFragment() {
		super();
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public NavigationFragment getNavigationFragment() {
		Fragment parent = getParentFragment();
		while (parent != null && !(parent instanceof NavigationFragment)) {
			parent = parent.getParentFragment();
		}
		return (NavigationFragment) parent;
	}

	/**
	 * Null: AdView builds no banner.
	 */
	public String getDFPAdUnitSuffix() {
		return null;
	}

	public String getOmnitureSectionName() {
		return null;
	}

	public void viewDidAppear() {
		_appeared = true;
	}

	public void viewDidDisappear() {
		_appeared = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		_handler.post(_updateAppearance);
		updateFooterAd(true);
	}

	@Override
	public void onPause() {
		updateFooterAd(false);
		_handler.post(_updateAppearance);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		_handler.post(_updateAppearance);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		_handler.post(_updateAppearance);
		updateFooterAd(isResumed());
	}

	@Override
	public void onDestroyView() {
		if (_footerAdView != null && _footerAdView.isAdRequested()) {
			_footerAdView.destroyAd();
		}
		_footerAdView = null;
		_footerAdListView = null;
		_footerAdShown = false;
		super.onDestroyView();
	}

	protected void configureFooterAdvertInView(ListView listView) {
		configureFooterAdvertInView(listView, false);
	}

	/**
	 * Adds a bottom banner as the list's last footer, once per list, so it can be called on every
	 * rebind. The list must use footerAdVisibilityScrollListener. inPager: the fragment is a
	 * ViewPager page, laid out while off screen, so its banner runs only while it is the page in
	 * view.
	 */
	protected void configureFooterAdvertInView(ListView listView, boolean inPager) {
		if (_footerAdListView == listView) {
			return;
		}
		_footerAdView = new AdView(getActivity(), this, AdView.Position.BOTTOM);
		_footerAdListView = listView;
		_footerAdInPager = inPager;
		_footerAdShown = false;
		listView.addFooterView(_footerAdView, null, false);
	}

	protected void configureFooterAdvertInView(StickyListHeadersListView listView) {
		configureFooterAdvertInView(listView.getWrappedList(), false);
	}

	/**
	 * The banner is requested the first time it is shown, then resumed and paused as it comes
	 * into and goes out of view.
	 */
	private void updateFooterAd(boolean active) {
		if (_footerAdView == null) {
			return;
		}
		boolean show = active && (!_footerAdInPager || getUserVisibleHint())
				&& _footerAdListView.getLastVisiblePosition() == _footerAdListView.getCount() - 1;
		if (show == _footerAdShown) {
			return;
		}
		_footerAdShown = show;
		if (show && !_footerAdView.isAdRequested()) {
			_footerAdView.loadAd();
		}
		// Without an ad unit suffix there is no banner to request, resume or pause.
		if (_footerAdView.isAdRequested()) {
			if (show) {
				_footerAdView.resumeAd();
			} else {
				_footerAdView.pauseAd();
			}
		}
	}
}
