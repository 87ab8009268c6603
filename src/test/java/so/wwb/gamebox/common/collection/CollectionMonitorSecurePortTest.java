package so.wwb.gamebox.common.collection;

import static org.junit.Assert.assertEquals;
import static so.wwb.gamebox.common.collection.MonitorTesting.connector;
import static so.wwb.gamebox.common.collection.MonitorTesting.hostAddress;
import static so.wwb.gamebox.common.collection.MonitorTesting.registered;

import java.util.Collections;

import org.apache.curator.test.TestingServer;
import org.junit.Test;

/**
 * Runs in a JVM of its own: the monitor is a singleton and registers once.
 */
public class CollectionMonitorSecurePortTest {

	@Test
	public void withNoDomainTakesTheSslConnectorsPort() throws Exception {
		// The AJP connector comes first in the MBean server's answer; SSLEnabled makes the second one https.
		connector(8009, "AJP/1.3", "https", true, false);
		// Scheme and secure both say plain here. Only SSLEnabled marks this connector, so that
		// flag alone must be enough.
		connector(8443, "HTTP/1.1", "http", false, true);
		connector(8080, "HTTP/1.1", "http", false, false);
		try (TestingServer server = new TestingServer()) {
			// The trailing true asks for https, so 8080 is passed over.
			CollectionMonitor monitor = CollectionMonitor.getInstance().config(server.getConnectString(), "sport", "/Sports/Daq", true);

			assertEquals(Collections.singleton("https://" + hostAddress() + ":8443/Sports/Daq"), registered(monitor));
		}
	}
}
