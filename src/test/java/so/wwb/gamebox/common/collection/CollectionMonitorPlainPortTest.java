/*
 * Registers three fake Tomcat connector MBeans and starts the singleton monitor, with no domain,
 * against an in-process ZooKeeper server. It checks that the registered URL uses the host's
 * address and the plain HTTP connector's port 8080, passing over the AJP and https connectors. It
 * then writes three sequential collect nodes and waits until the monitor sees all of them. Finally
 * it counts the children that hold the member URL, so that changes to the children have not made
 * the monitor register twice.
 */
package so.wwb.gamebox.common.collection;

import static org.junit.Assert.assertEquals;
import static so.wwb.gamebox.common.collection.MonitorTesting.await;
import static so.wwb.gamebox.common.collection.MonitorTesting.connector;
import static so.wwb.gamebox.common.collection.MonitorTesting.hostAddress;
import static so.wwb.gamebox.common.collection.MonitorTesting.registered;
import static so.wwb.gamebox.common.collection.MonitorTesting.write;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooKeeper;
import org.junit.Test;

/**
 * Runs in a JVM of its own: the monitor is a singleton and registers once.
 */
public class CollectionMonitorPlainPortTest {

	@Test
	public void withNoDomainTakesThePlainConnectorsPortAndRegistersOnce() throws Exception {
		// The AJP and the https connectors come before the plain one in the MBean server's answer.
		connector(8009, "AJP/1.3", "http", false, false);
		// Both earlier connectors must be passed over, so a choice of the first or of the secure
		// connector would produce 8009 or 8443 and fail the assertion.
		connector(8443, "HTTP/1.1", "https", true, false);
		connector(8080, "org.apache.coyote.http11.Http11NioProtocol", "http", false, false);
		try (TestingServer server = new TestingServer(); ZooKeeper zooKeeper = new ZooKeeper(server.getConnectString(), 10000, null)) {
			final CollectionMonitor monitor = CollectionMonitor.getInstance().config(server.getConnectString(), "sport", "/Sports/Daq");
			// The expected URL joins the http scheme, hostAddress(), port 8080 and the context
			// path given to config.
			String url = "http://" + hostAddress() + ":8080/Sports/Daq";
			assertEquals(Collections.singleton(url), registered(monitor));

			for (int i = 0; i < 3; i++) {
				// PERSISTENT_SEQUENTIAL appends a ten-digit counter to collect, so the three
				// writes create three distinct children of /sport.
				write(zooKeeper, "/sport/collect", "{\"url\":\"http://collect" + i + "\",\"type\":1}", CreateMode.PERSISTENT_SEQUENTIAL);
			}
			// Once all three are seen, the monitor has handled the child changes, so a
			// registration repeated on each change would already show in the count below.
			await(() -> monitor.getNodes(CollectionMonitor.COLLECT) != null && monitor.getNodes(CollectionMonitor.COLLECT).size() == 3);
			int registrations = 0;
			// Scans every child of /sport for the member URL; exactly one match means the monitor
			// wrote itself once.
			for (String child : zooKeeper.getChildren("/sport", false)) {
				if (new String(zooKeeper.getData("/sport/" + child, false, null), StandardCharsets.UTF_8).contains(url)) {
					registrations++;
				}
			}
			assertEquals(1, registrations);
		}
	}
}
