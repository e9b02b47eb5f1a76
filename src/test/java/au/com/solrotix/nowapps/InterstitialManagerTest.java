package au.com.solrotix.nowapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest{

	@Test
	public void asksForAnAdOnEveryFifthScreen(){
		boolean[] done = {false, false};
		Competitions.getInstance().refresh(e -> done[0] = true);
		TestServer.await(() -> done[0]);
		Properties.getInstance().refresh(p -> done[1] = true);
		TestServer.await(() -> done[1]);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		// an ad request is answered (no fill) on the main looper: a pending task means an ask
		StringBuilder asks = new StringBuilder();
		for(int i = 0; i < 10; i++){
			InterstitialManager.getInstance().showInterstitialForFragment(new ViewFragment());
			asks.append(looper.isIdle() ? '-' : 'A');
			looper.idle();
		}
		String pattern = asks.toString();
		assertEquals(pattern, 2, pattern.replace("-", "").length());
		assertEquals(pattern, pattern.indexOf('A') + 5, pattern.lastIndexOf('A'));
	}
}
