package au.com.solrotix.nowapps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.views.CompetitionChooserButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompetitionFragmentTest{

	public static class Host extends AppCompatActivity implements FullScreenFragment.OnCloseListener{
		final List<Boolean> closes = new ArrayList<Boolean>();

		@Override
		public void onClose(boolean cancelled){
			closes.add(cancelled);
		}
	}

	@Test
	public void tapOnARowMakesItCurrentAndCloses(){
		boolean[] done = {false};
		Competitions.getInstance().refresh(e -> done[0] = true);
		TestServer.await(() -> done[0]);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FullScreenFragment chooser = FullScreenFragment.newInstance(CompetitionFragment.class);
		chooser.show(host.getSupportFragmentManager(), "CompetitionChooser");
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.getChildFragmentManager().getFragments().get(0).getView()).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		String current = SettingsManager.getInstance().getCurrentCompetition().getName();
		CompetitionChooserButton other = null;
		for(int i = 0; i < rows.getChildCount(); i++){
			CompetitionChooserButton row = (CompetitionChooserButton) rows.getChildAt(i);
			boolean isCurrent = ((TextView) row.getChildAt(0)).getText().toString().equals(current);
			// the tick is the row's third child
			assertEquals(isCurrent ? View.VISIBLE : View.GONE, row.getChildAt(2).getVisibility());
			if(!isCurrent) other = row;
		}
		String chosen = ((TextView) other.getChildAt(0)).getText().toString();
		other.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(current, chosen);
		assertEquals(chosen, SettingsManager.getInstance().getCurrentCompetition().getName());
		assertFalse(chooser.isAdded());
		assertEquals("[false]", host.closes.toString());
	}
}
