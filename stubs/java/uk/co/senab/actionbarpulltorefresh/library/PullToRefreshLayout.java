// Stands in for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh.library, v0.7-0.8 API),
// which is not served: androidx SwipeRefreshLayout does the pull gesture, and a pull calls the listener given with the attacher.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshLayout extends SwipeRefreshLayout{

	// A pull does nothing until the layout is given to an attacher.
	public PullToRefreshLayout(Context context){
		super(context);
		setEnabled(false);
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, final PullToRefreshAttacher.OnRefreshListener listener){
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh(){
				listener.onRefreshStarted(PullToRefreshLayout.this);
			}
		});
		attacher.addRefreshableView(this);
	}

	// SwipeRefreshLayout sizes only its spinner (child 0) and the view it scrolls (child 1);
	// a later child (a no-data view) covers the layout, as it did in the library's FrameLayout.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for(int i = 2; i < getChildCount(); i++){
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		for(int i = 2; i < getChildCount(); i++){
			getChildAt(i).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
