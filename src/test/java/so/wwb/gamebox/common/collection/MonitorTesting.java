/*
 * Builds the scene the monitor tests run in: fake connectors in the platform MBean server, nodes
 * written directly to ZooKeeper, and the local address that expected URLs are built on. Tests
 * register their connectors before registered() starts the monitor. Results are read by polling
 * for up to about ten seconds.
 */
package so.wwb.gamebox.common.collection;

import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

/**
 * Test support: writing nodes to ZooKeeper, Tomcat's connector MBeans, and waiting for the monitor.
 */
class MonitorTesting {

	static void write(ZooKeeper zooKeeper, String path, String data, CreateMode mode) throws Exception {
		// OPEN_ACL_UNSAFE lets any client read and write the node; create throws if the parent is
		// missing, and for a non-sequential mode also if the path already exists.
		zooKeeper.create(path, data.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, mode);
	}

	/**
	 * Registers a connector in the platform MBean server under Tomcat's name and attribute names.
	 */
	static void connector(int port, String protocol, String scheme, boolean secure, boolean sslEnabled) throws Exception {
		// getAttribute answers only these five names; any other name yields null.
		final Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("port", port);
		attributes.put("protocol", protocol);
		attributes.put("scheme", scheme);
		attributes.put("secure", secure);
		attributes.put("SSLEnabled", sslEnabled);
		DynamicMBean connector = new DynamicMBean() {
			public Object getAttribute(String name) {
				return attributes.get(name);
			}

			// Only getAttribute carries data; a bulk getAttributes call would receive null, and
			// setters and operations do nothing.
			public void setAttribute(Attribute attribute) {
			}

			public AttributeList getAttributes(String[] names) {
				return null;
			}

			public AttributeList setAttributes(AttributeList list) {
				return null;
			}

			public Object invoke(String action, Object[] params, String[] signature) {
				return null;
			}

			public MBeanInfo getMBeanInfo() {
				return new MBeanInfo("Connector", null, null, null, null, null);
			}
		};
		// Follows Tomcat's Catalina:type=Connector,port=N naming so a query on that domain and
		// type finds it; registering the same port twice in one JVM makes registerMBean throw.
		ManagementFactory.getPlatformMBeanServer().registerMBean(connector, new ObjectName("Catalina:type=Connector,port=" + port));
	}

	/**
	 * The first site-local address of this machine, else the local host's address.
	 */
	static String hostAddress() throws Exception {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ip : Collections.list(ni.getInetAddresses())) {
				if (ip.isSiteLocalAddress()) {
					return ip.getHostAddress();
				}
			}
		}
		// Fallback when no interface has a site-local address, for example a machine with only
		// loopback and public addresses.
		return InetAddress.getLocalHost().getHostAddress();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// At most 100 checks 100 ms apart, about ten seconds, ending as soon as the condition
		// holds.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		// The condition is checked once more after the loop, so one that never held fails the test
		// instead of returning quietly.
		assertTrue(condition.call());
	}

	/**
	 * Starts the monitor and returns the member URLs once its own registration has come back.
	 */
	static Set<String> registered(final CollectionMonitor monitor) throws Exception {
		monitor.start();
		// getNodes stays null until the monitor has received the member list; the set is read
		// again after the wait, so it may already include later members.
		await(() -> monitor.getNodes(CollectionMonitor.MEMBER) != null);
		return monitor.getNodes(CollectionMonitor.MEMBER);
	}
}
