/*
 * Opens the app's first screen and reports it as text and as an image. find() does a depth-first
 * search for the first view of a type, such as the drawer's ListView. texts() and collect() walk
 * the visible views of a subtree and join every non-empty TextView's text with " | ". The window
 * variable switches from the activity to a showing dialog, so the PNG shows whatever is on top.
 */
package au.com.solrotix.nowapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrotix.nowapps.activities.LaunchActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches LaunchActivity in Robolectric (the app's host here) against the replacement
 * server that TestApp starts, runs the main looper until the first screen has its data or a
 * dialog waits for the user, then prints what a person would see and writes target/start.png.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start{

	@Test
	public void start() throws Exception{
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The loop gives up after 20 seconds of wall-clock time even if the screen never settles.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// the screen is ready once nothing has changed for a while (answers come from the server)
		while(quiet < 20 && System.currentTimeMillis() < end){
			// Busyness is sampled before idling, so an iteration counts as quiet only when no
			// main-thread work was queued at its start; a busy one resets the count, and 20 quiet
			// iterations in a row end the loop.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet = busy ? 0 : quiet + 1;
			// Real sleep lets background threads finish network replies and post them to the main
			// looper.
			Thread.sleep(50);
		}
		System.out.println("== Action bar: " + activity.getSupportActionBar().getTitle());
		// The first ListView found depth-first is taken as the drawer; if none is found the loop
		// below prints no rows.
		ListView menu = find(activity.getWindow().getDecorView(), ListView.class);
		System.out.println("== Drawer:");
		for(int i = 0; menu != null && menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++){
			// A null convertView makes the adapter build each row afresh for reading.
			System.out.println("  " + texts(menu.getAdapter().getView(i, null, menu)));
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("== Front screen: " + texts(window.findViewById(2345)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already have been dismissed, so it is checked for isShowing.
		if(dialog != null && dialog.isShowing()){
			window = dialog.getWindow().getDecorView();
			System.out.println("== Dialog: " + texts(window));
		}
		try{
			// The window is measured and laid out at exactly the app's screen size before drawing,
			// so the bitmap gets a full-size view tree.
			window.measure(View.MeasureSpec.makeMeasureSpec(App.screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(App.screenHeight, View.MeasureSpec.EXACTLY));
			window.layout(0, 0, App.screenWidth, App.screenHeight);
			Bitmap bitmap = Bitmap.createBitmap(App.screenWidth, App.screenHeight, Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			try(FileOutputStream out = new FileOutputStream("target/start.png")){
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== Window written to target/start.png");
		} catch(Throwable e){
			System.out.println("== No PNG (native graphics unavailable here: " + e + ")");
		}
	}

	/**
	 * The view itself counts as a match, so a ListView passed in is returned at once.
	 */
	private static <T extends View> T find(View view, Class<T> type){
		if(type.isInstance(view)) return type.cast(view);
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++){
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if(found != null) return found;
		}
		return null;
	}

	private static String texts(View view){
		StringBuilder builder = new StringBuilder();
		collect(view, builder);
		// Trimming drops only the final space, so texts "Home" and "Live" give "Home | Live |".
		return builder.toString().trim();
	}

	private static void collect(View view, StringBuilder builder){
		// A view that is not visible is skipped together with its whole subtree.
		if(view.getVisibility() != View.VISIBLE) return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0){
			builder.append(((TextView) view).getText()).append(" | ");
		}
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++){
			collect(((ViewGroup) view).getChildAt(i), builder);
		}
	}
}
