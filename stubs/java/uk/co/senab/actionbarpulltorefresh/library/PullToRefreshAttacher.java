// Stands in for ActionBar-PullToRefresh's PullToRefreshAttacher (uk.co.senab.actionbarpulltorefresh.library, v0.7-0.8 API),
// which is not served: a small replacement that keeps the PullToRefreshLayouts (SwipeRefreshLayouts) a pull refreshes.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PullToRefreshAttacher{

	public static class Options{
		// Kept only: SwipeRefreshLayout's own pull distance starts a refresh.
		public float refreshScrollDistance;
	}

	public interface OnRefreshListener{
		public void onRefreshStarted(View view);
	}

	private final View _headerView;
	private final Set<PullToRefreshLayout> _refreshableViews = Collections.newSetFromMap(new WeakHashMap<PullToRefreshLayout, Boolean>());

	protected PullToRefreshAttacher(Activity activity){
		LinearLayout headerView = new LinearLayout(activity);
		View content = new View(activity);
		content.setId(R.id.ptr_content);
		headerView.addView(content);
		_headerView = headerView;
	}

	// Holds the ptr_content view the callers size. It is never on screen: SwipeRefreshLayout shows its own spinner.
	public View getHeaderView(){
		return _headerView;
	}

	void addRefreshableView(PullToRefreshLayout view){
		_refreshableViews.add(view);
		view.setEnabled(true);
	}

	// The cleared views no longer answer a pull.
	public void clearRefreshableViews(){
		for(PullToRefreshLayout view : _refreshableViews){
			view.setEnabled(false);
		}
		_refreshableViews.clear();
	}

	public void setRefreshComplete(){
		for(PullToRefreshLayout view : _refreshableViews){
			view.setRefreshing(false);
		}
	}
}
