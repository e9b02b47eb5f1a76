// Stands in for ActionBar-PullToRefresh's ActionBarCompat extra (uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat,
// v0.7-0.8 API), which is not served: the attacher for an AppCompat activity.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher{

	public static PullToRefreshAttacher get(Activity activity, Options options){
		return new PullToRefreshAttacher(activity);
	}

	protected PullToRefreshAttacher(Activity activity){
		super(activity);
	}
}
