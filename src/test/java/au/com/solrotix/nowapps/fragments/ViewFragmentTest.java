package au.com.solrotix.nowapps.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Competitions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewFragmentTest{

	public static class Screen extends ViewFragment{
		int appeared, disappeared;
		ListView list;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
			list = new ListView(getActivity());
			// as a rebind does: a second call must not add a second banner
			configureFooterAdvertInView(list);
			configureFooterAdvertInView(list);
			return list;
		}

		@Override
		public void viewDidAppear(){
			super.viewDidAppear();
			appeared++;
		}

		@Override
		public void viewDidDisappear(){
			super.viewDidDisappear();
			disappeared++;
		}

		String counts(){
			return appeared + "/" + disappeared;
		}
	}

	@Test
	public void appearsAndDisappearsAsPushedAndPopped(){
		boolean[] done = {false};
		Competitions.getInstance().refresh(e -> done[0] = true);
		TestServer.await(() -> done[0]);
		// pushFragment and popFragment need the app's activity (drawer toggle, action bar)
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Screen root = new Screen(), pushed = new Screen();
		NavigationFragment navigation = new NavigationFragment(root);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navigation).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/0", root.counts());
		assertEquals(1, root.list.getFooterViewsCount());

		navigation.pushFragment(pushed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/1", root.counts());
		assertEquals("1/0", pushed.counts());
		assertEquals(1, pushed.list.getFooterViewsCount());

		navigation.popFragment();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/1", root.counts());
		assertEquals("1/1", pushed.counts());
		assertEquals(1, root.list.getFooterViewsCount());
		BroadcastCenter.getInstance().removeObserver(activity);
	}
}
