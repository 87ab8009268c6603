/*
 * Seeds an in-process ZooKeeper with a /sport parent and one collect node. It then configures the
 * monitor with an explicit domain, the secure flag and the MEMBER role. The checks are that the
 * registration uses https and the domain in place of a host address and port, and that the monitor
 * reports the collect node that was already there.
 */
package so.wwb.gamebox.common.collection;

import static org.junit.Assert.assertEquals;
import static so.wwb.gamebox.common.collection.MonitorTesting.registered;
import static so.wwb.gamebox.common.collection.MonitorTesting.write;

import java.util.Collections;

import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooKeeper;
import org.junit.Test;

public class CollectionMonitorTest {

	@Test
	public void registersWithItsDomainAndDiscoversTheOtherNodes() throws Exception {
		try (TestingServer server = new TestingServer(); ZooKeeper zooKeeper = new ZooKeeper(server.getConnectString(), 10000, null)) {
			// Written first because ZooKeeper refuses to create /sport/collect while its parent is
			// missing.
			write(zooKeeper, "/sport", "", CreateMode.PERSISTENT);
			write(zooKeeper, "/sport/collect", "{\"url\":\"http://collect.example/Daq\",\"type\":1}", CreateMode.PERSISTENT);
			CollectionMonitor monitor = CollectionMonitor.getInstance().config(server.getConnectString(), "sport", "www.demo.example", "/Sports/Daq", true, CollectionMonitor.MEMBER);

			assertEquals(Collections.singleton("https://www.demo.example/Sports/Daq"), registered(monitor));
			assertEquals(Collections.singleton("http://collect.example/Daq"), monitor.getNodes(CollectionMonitor.COLLECT));
		}
	}
}
