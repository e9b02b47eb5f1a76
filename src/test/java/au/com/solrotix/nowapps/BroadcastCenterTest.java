package au.com.solrotix.nowapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastCenterTest{
	private final List<String> _received = new ArrayList<String>();

	@After
	public void tearDown(){
		BroadcastCenter.getInstance().removeAllObservers();
	}

	private BroadcastCenter.OnReceiveListener record(final String label){
		return new BroadcastCenter.OnReceiveListener(){
			@Override
			public void onReceive(Broadcast broadcast){
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				_received.add(label + ":" + broadcast.getObject());
			}
		};
	}

	@Test
	public void removingAnOwnerDropsAllItsObserversOnly(){
		Object first = new Object(), second = new Object();
		BroadcastCenter.getInstance().addObserver(first, "A", record("first"));
		BroadcastCenter.getInstance().addObserver(first, "B", record("firstB"));
		BroadcastCenter.getInstance().addObserver(second, "A", record("second"));
		BroadcastCenter.getInstance().removeObserver(first);
		BroadcastCenter.getInstance().postBroadcast("A", 1);
		BroadcastCenter.getInstance().postBroadcast("B", 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("second:1"), _received);
	}

	@Test
	public void postsFromABackgroundThreadArriveOnTheMainThreadByReference() throws Exception{
		final Object payload = new Object();
		final Object[] seen = new Object[1];
		BroadcastCenter.getInstance().addObserver(this, "A", new BroadcastCenter.OnReceiveListener(){
			@Override
			public void onReceive(Broadcast broadcast){
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				seen[0] = broadcast.getObject();
			}
		});
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				BroadcastCenter.getInstance().postBroadcast("A", payload);
			}
		});
		thread.start();
		thread.join();
		assertTrue(seen[0] == null);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(payload, seen[0]);
	}
}
