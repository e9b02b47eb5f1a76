package au.com.solrotix.nowapps.sync;

import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.SettingsManager;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.TestServer;
import au.com.solrotix.nowapps.models.Competitions;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.models.Teams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

/**
 * Loads the AFL competition (Config, Properties, teams, fixture) from the test server before each
 * test and collects SyncManager's broadcasts.
 */
public abstract class SyncTestBase{

	final SyncManager sync = SyncManager.getInstance();

	@Before
	public void loadAfl(){
		done(h -> Competitions.getInstance().refresh(h::onComplete));
		SettingsManager.getInstance().setCurrentCompetition(Competitions.getSupportedCompetition("afl"));
		done(Config.getInstance()::refresh);
		done(Properties.getInstance()::refresh);
		done(Teams.getInstance()::refresh);
		done(Fixture.getInstance()::refresh);
	}

	@After
	public void stopListening(){
		BroadcastCenter.getInstance().removeObserver(this);
		TestServer.restore();
	}

	/** Starts a refresh and waits for its handler; returns what the handler got. */
	static <T> T done(Consumer<CompletionHandler<T>> refresh){
		final List<T> got = new ArrayList<>();
		refresh.accept(got::add);
		TestServer.await(() -> !got.isEmpty());
		return got.get(0);
	}

	/** Collects the objects broadcast on the channel from now on. */
	List<Object> listen(String channel){
		final List<Object> got = new ArrayList<>();
		BroadcastCenter.getInstance().addObserver(this, channel, b -> got.add(b.getObject()));
		return got;
	}

	/** Runs the sync and waits for n broadcasts on the channel. */
	List<Object> broadcasts(String channel, int n, Runnable sync){
		final List<Object> got = listen(channel);
		sync.run();
		TestServer.await(() -> got.size() >= n);
		return got;
	}

	static Match match(int id){
		for(Match m : Fixture.getInstance().getRoundForMatch(id).getMatches()) if(m.getMatchID() == id) return m;
		return null;
	}
}
