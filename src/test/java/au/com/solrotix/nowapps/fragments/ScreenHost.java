package au.com.solrotix.nowapps.fragments;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.Model;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.VideoFeed;
import au.com.solrotix.nowapps.views.CompetitionChooserButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches the app as a returning user would and picks AFL in the competition chooser, so the
 * screens run in LaunchActivity's own NavigationFragments with the server's data.
 */
final class ScreenHost{

	static LaunchActivity launch(){
		BroadcastCenter.getInstance().removeAllObservers(); // drop the observers of earlier tests' activities
		SettingsManager.getInstance().setBoolean("hasSeenNotificationOnboarding", true);
		for(Model model : new Model[]{Fixture.getInstance(), Teams.getInstance(), Ladder.getInstance(), NewsFeed.getInstance(), VideoFeed.getInstance()}){
			model.clearData(); // as in a new process, so the waits below wait for this launch's answers
		}
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && !all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CompetitionChooserButton.class).isEmpty());
		all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CompetitionChooserButton.class).get(0).performClick();
		TestServer.await(() -> front(activity) != null && front(activity).getRootFragment() instanceof FixtureFragment && Fixture.getInstance().hasData()
				&& Teams.getInstance().hasData() && Ladder.getInstance().hasData() && NewsFeed.getInstance().hasData() && VideoFeed.getInstance().hasData());
		return activity;
	}

	static NavigationFragment front(LaunchActivity activity){
		return (NavigationFragment) activity.getSupportFragmentManager().findFragmentById(2345);
	}

	/** Taps the drawer row whose screen is of the given class. */
	static void open(LaunchActivity activity, Class<?> screen){
		ListView menu = all(activity.getWindow().getDecorView(), ListView.class).stream().filter(l -> l.getAdapter() != null && l.getAdapter().getClass().getSimpleName().equals("MenuItemAdapter")).findFirst().get();
		for(int i = 0; i < menu.getAdapter().getCount(); i++){
			Object row = ((Pair<?, ?>) menu.getAdapter().getItem(i)).first;
			if(row instanceof NavigationFragment && screen.isInstance(((NavigationFragment) row).getRootFragment())){
				menu.performItemClick(null, i, i);
			}
		}
		TestServer.await(() -> screen.isInstance(front(activity).getRootFragment()) && front(activity).getRootFragment().isResumed());
	}

	/** Every row the list would draw, as scrolling through it makes them. */
	static List<View> rows(ListView list){
		List<View> rows = new ArrayList<View>();
		Adapter adapter = list.getAdapter();
		for(int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
		return rows;
	}

	/** A model's JSON (package-private in models), to hand a screen a changed answer. */
	static JsonObject data(Model model) throws Exception{
		Method getData = Model.class.getDeclaredMethod("getData");
		getData.setAccessible(true);
		return (JsonObject) getData.invoke(model);
	}

	static <T extends View> List<T> all(View view, Class<T> type){
		List<T> found = new ArrayList<T>();
		if(type.isInstance(view)) found.add(type.cast(view));
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++){
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}
}
