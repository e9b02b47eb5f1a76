/*
 * Shows news articles in a list below a top banner, with pull-to-refresh and an empty-state panel.
 * Tapping an article pushes a web page for it onto the enclosing navigation stack. Each resume and
 * each pull requests a feed sync. The NewsFeedUpdatedBroadcast registered in onCreate, and each
 * view build, call bindItems, which fills the list from NewsFeed once it has data. Tap positions
 * are shifted by the banner header and read from _articles, so the adapter and _articles must hold
 * the same list.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.InterstitialManager;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.NewsArticle;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.NewsTweetListItem;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.StickyHeaderListView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NewsFragment extends RootViewFragment {

    /**
     * The same list that is given to the adapter; taps are mapped to articles through it.
     */
    private List<NewsArticle> _articles;
    private RelativeLayout _layout;
    private StickyHeaderListView _listView;
    ProgressIndicator _progressIndicator;
    PullToRefreshAttacher _pullToRefreshAttacher;
    private AdView _topAdView;
    private NoDataView _noDataView;

    public NewsFragment() {
        super();
        setTitle("News");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        _layout = new RelativeLayout(getActivity());
        // The grey background shows through the 8dp gaps between rows.
        _layout.setBackgroundColor(Color.parseColor("#e9e9e9"));

        PullToRefreshLayout layout = new PullToRefreshLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _layout.addView(layout);

        _topAdView = new AdView(getActivity(), this, AdView.Position.TOP);

        _listView = new StickyHeaderListView(getActivity());
        _listView.setDividerHeight(App.toPixels(8));
        _listView.addHeaderView(_topAdView);
        layout.addView(_listView);

        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        _listView.addFooterView(view);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the top ad header, which opens nothing, so the list index is
                // shifted down by one. With this, position 1 selects article 0.
                if (position > 0) articleTapped(_articles.get(position - 1)); // minus 1 for header view
            }
        });

        // Unlike the ladder screen, a new indicator is made on each view build.
        _progressIndicator = new ProgressIndicator(getActivity());
        _progressIndicator.show();

        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();
        _pullToRefreshAttacher.clearRefreshableViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        params.bottomMargin = 0;
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

        layout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        });

        bindItems();

        return _layout;
    }

    public void onResume() {
        super.onResume();

        // The banner logic matches the ladder screen: the first visible resume requests an ad, and
        // later resumes only resume it.
        if (getUserVisibleHint() && _topAdView != null) {
            if (!_topAdView.isAdRequested()) {
                _topAdView.loadAd();
                _topAdView.resumeAd();
            }
            else {
                _topAdView.resumeAd();
            }
        }

        // A sync runs on every resume, and its result comes back through NewsFeedUpdatedBroadcast.
        SyncManager.getInstance().syncNewsFeed();

        AnalyticsManager.getInstance().trackScreen("News", "News", "News");
        InterstitialManager.getInstance().showInterstitialForFragment(this);
    }

    public void onPause() {
        _progressIndicator.hide();
        if (_topAdView != null)
            _topAdView.pauseAd();
        super.onPause();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once per fragment instance, so updates are still received across view
        // rebuilds until onDestroy removes the observer.
        BroadcastCenter.getInstance().addObserver(this, "NewsFeedUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            public void onReceive(Broadcast broadcast) {
                bindItems();
            }
        });
    }

    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);
        if (_topAdView != null)
            _topAdView.destroyAd();
        super.onDestroy();
    }


    private class NewsListAdapter extends ArrayAdapter<NewsArticle> implements StickyListHeadersAdapter {

        public NewsListAdapter(List<NewsArticle> data) {
            super(getActivity(), 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and refilled by setArticle. The cast assumes the list only
            // hands back NewsTweetListItem views.
            NewsTweetListItem item = (NewsTweetListItem) convertView;
            if (convertView == null)
                item = new NewsTweetListItem(getActivity(), NewsTweetListItem.Mode.NEWS);

            item.setArticle(getItem(position));

            return item;
        }

        /**
         * Every row shares header id 0 and its header view is GONE, so the sticky list shows no
         * visible header.
         */
        @Override
        public long getHeaderId(int i) {
            return 0;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            TextView view = new TextView(getActivity());
            view.setVisibility(View.GONE);
            return view;
        }
    }

    private void bindItems() {
        // Without feed data nothing happens, and the spinner stays until the broadcast arrives.
        if (NewsFeed.getInstance().hasData()) {
            _articles = NewsFeed.getInstance().getArticles();
            if (_listView != null) {
                if (_articles.size() > 0) {
                    if (_noDataView != null && _noDataView.getParent() != null) {
                        ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
                        _noDataView = null;
                    }
                    _listView.setAdapter(new NewsListAdapter(_articles));
                    configureFooterAdvertInView(_listView);
                }
                else {
                    // The panel is made only once, so repeated empty feeds do not stack panels.
                    if (_noDataView == null) {
                        _noDataView = new NoDataView(getActivity(), true);
                        _noDataView.getAdView().setViewFragment(this);
                        _noDataView.setText("There are no news articles available.");
                        _layout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }

                // Runs after both empty and non-empty results, stopping the spinner and the pull
                // animation.
                _progressIndicator.hide();
                _pullToRefreshAttacher.setRefreshComplete();
            }
        }
    }

    private void refresh() {
        _progressIndicator.show();
        SyncManager.getInstance().syncNewsFeed();
    }

    private void articleTapped(NewsArticle article) {
        // The article's URL opens in a WebViewFragment pushed onto the enclosing
        // NavigationFragment, which also updates the title and drawer indicator.
        WebViewFragment fragment = WebViewFragment.newInstance(article.getURL());
        getNavigationFragment().pushFragment(fragment);
    }

    public String getDFPAdUnitSuffix() {
        return "news";
    }

    public String getOmnitureSectionName() {
        return "News";
    }
}
