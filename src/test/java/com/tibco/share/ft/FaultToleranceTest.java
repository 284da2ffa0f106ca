/*
 * The first test runs two engines of group G as child JVMs through BusFixture, primary with weight
 * 2 and backup with weight 1, kills the primary and checks that the backup prepares, activates and
 * restarts the checkpointed job. The second test uses an in-process Mem transport and Ft members
 * directly, recording each member's name followed by the action number it receives. The fixture is
 * stopped after each test that created it.
 */
package com.tibco.share.ft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.BusFixture;
import com.tibco.pe.PEMain;
import com.tibco.share.bus.Bus;
import com.tibco.share.bus.BusTibrvProcTransport;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two engines of one fault-tolerance group (child JVMs, sharing the group's checkpoints), and the
 * group protocol of the members alone.
 */
public class FaultToleranceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BusFixture fx;

	@After
	public void stop() {
		if (null != fx) {
			fx.stop();
		}
	}

	private String[] engine(String name, int weight, String project) {
		// Heartbeat every 500, preparation after 1500 and activation after 3000 keep the takeover
		// within a few seconds.
		return new String[] { "-name", name, "-Hawk.Enabled", "false", "-Bus.Default.Daemon", fx.daemon, "-Engine.FT.UseFT", "true",
				"-Engine.FT.GroupName", "G", "-Engine.FT.Weight", String.valueOf(weight), "-Engine.FT.HeartbeatInterval", "500",
				"-Engine.FT.PrepInterval", "1500", "-Engine.FT.ActivationInterval", "3000", "-Engine.FT.ActivationDelay", "100", project };
	}

	@Test
	public void standbyPreparesThenActivatesWhenTheActiveEngineDiesAndRestartsItsCheckpointedJob() throws Exception {
		fx = new BusFixture(tmp.getRoot());
		String project = fx.project(true);
		Process primary = fx.start("primary", PEMain.class, engine("primary", 2, project));
		fx.await("primary", "Engine primary being activated");
		fx.await("primary", "job started");
		fx.start("backup", PEMain.class, engine("backup", 1, project));
		fx.await("backup", "Engine backup started as a fault tolerance backup");
		// Three heartbeat intervals pass with the primary alive, and the backup must not activate
		// in that time.
		Thread.sleep(1500);
		assertFalse(fx.output("backup").contains("being activated"));

		// The primary is killed and awaited so its heartbeats stop at a known moment.
		primary.destroyForcibly().waitFor();
		long stopped = System.currentTimeMillis();
		fx.await("backup", "Engine backup preparing");
		fx.await("backup", "Engine backup being activated");
		// 2500 rather than 3000 because the last heartbeat may have left up to one 500 ms interval
		// before the kill: 3000 - 500 = 2500.
		assertTrue(System.currentTimeMillis() - stopped >= 2500); // the activation interval after the last heartbeat
		String out = fx.await("backup", "BWENGINE-300017");
		// The restart message must name the checkpointed Job-1 and the Main process.
		assertTrue(out, Pattern.compile("BWENGINE-300017 .*Job-1 .*Processes/Main.process").matcher(out).find());
	}

	@Test
	public void heavierMemberTakesOverAndTheLighterReturnsAfterItsSilence() throws Exception {
		Properties props = new Properties();
		props.setProperty("Bus.Mem.Class", BusTibrvProcTransport.class.getName());
		props.setProperty("Ft.Transport", "Mem");
		Bus.init(props, "Bus");
		Ft.init(props);
		final BlockingQueue<String> actions = new LinkedBlockingQueue<String>();
		// A local class so each recorder can add to the shared actions queue.
		class Recorder implements FtMemberCallback {
			final String name;
			Recorder(String name) {
				this.name = name;
			}
			public void onFtAction(FtMember member, int action) {
				actions.add(name + action);
			}
		}
		try {
			Ft.member(new Recorder("light"), "FT.T", 1, 1, 500, 1000, 2000, null);
			// The only member in the group receives action 0.
			assertEquals("light0", actions.poll(10, TimeUnit.SECONDS));
			FtMember heavy = Ft.member(new Recorder("heavy"), "FT.T", 2, 1, 500, 1000, 2000, null);
			List<String> seen = Arrays.asList(actions.poll(10, TimeUnit.SECONDS), actions.poll(10, TimeUnit.SECONDS));
			// When the heavier member joins, light receives 1 and heavy 0, in that order.
			assertEquals(Arrays.asList("light1", "heavy0"), seen);

			heavy.leave();
			seen = Arrays.asList(actions.poll(10, TimeUnit.SECONDS), actions.poll(10, TimeUnit.SECONDS));
			// After heavy leaves, light receives 2 and then 0.
			assertEquals(Arrays.asList("light2", "light0"), seen);
		} finally {
			// Ft is destroyed before the Bus it was initialized on.
			Ft.destroy();
			Bus.destroyAll();
		}
	}
}
