/*
 * Checks the launch order of data: Competitions is refreshed first, and it sets the current
 * competition. Config and Properties are then requested together and waited on as a pair, because
 * both depend on that competition. The test finally checks the season, the single menu augment,
 * and that its icon bytes decode to an image.
 */
package au.com.solrotix.nowapps.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchDataTest{

	@Test
	public void competitionsThenConfigAndPropertiesOfTheCurrentOne(){
		// Slot 0 is for Competitions, 1 for Config and 2 for Properties; the arrays let the
		// anonymous handlers record results.
		final Object[] result = new Object[3];
		final boolean[] done = new boolean[3];
		Competitions.getInstance().refresh(new CompletionHandler<Exception>(){
			@Override
			public void onComplete(Exception e){
				result[0] = e;
				done[0] = true;
			}
		});
		TestServer.await(() -> done[0]);
		assertNull(result[0]);
		assertEquals(2, Competitions.getInstance().getSupportedCompetitions().size());
		// The lookup by lower-case code returns the competition whose code is "AFLW".
		assertEquals("AFLW", Competitions.getSupportedCompetition("aflw").getCode());
		// This must be set before Config and Properties are requested below, since they load the
		// current competition's data.
		assertNotNull(SettingsManager.getInstance().getCurrentCompetition());

		Config.getInstance().refresh(new CompletionHandler<Config>(){
			@Override
			public void onComplete(Config config){
				done[1] = true;
			}
		});
		Properties.getInstance().refresh(new CompletionHandler<Properties>(){
			@Override
			public void onComplete(Properties properties){
				done[2] = true;
			}
		});
		// Both requests are in flight together, so the wait ends only when both handlers have run.
		TestServer.await(() -> done[1] && done[2]);
		assertTrue(Config.getInstance().hasData());
		assertTrue(Config.getInstance().getSeason() > 2000);
		assertTrue(Properties.getInstance().hasData());
		assertEquals(1, Properties.getInstance().getMenuAugments().size());
		Properties.MenuAugment augment = Properties.getInstance().getMenuAugments().get(0);
		assertNotNull(augment.getAlertMessage());
		byte[] icon = augment.getIconData();
		// A null result from decodeByteArray would mean the bytes are not an image.
		assertNotNull(BitmapFactory.decodeByteArray(icon, 0, icon.length));
	}
}
