/*
 * Stand-in for the org.soul gather library's ZookeeperWatcher, which no registry serves: hands on to
 * the ZooKeeper client.
 */
package org.soul.gather.api.zookeeper.watcher;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.soul.commons.log.Log;
import org.soul.commons.log.LogFactory;

/**
 * Tells its observers the JSON data of every child of /parent: once when connected, then on every
 * change of the children.
 */
public class ZookeeperWatcher extends Observable implements Runnable, Watcher {
	private static final Log LOG = LogFactory.getLog(ZookeeperWatcher.class);

	private final String zookeeperUrl;
	private final String path;
	private final CountDownLatch connected = new CountDownLatch(1);
	private ZooKeeper zooKeeper;

	public ZookeeperWatcher(String zookeeperUrl, String parent) {
		this.zookeeperUrl = zookeeperUrl;
		this.path = "/" + parent;
	}

	@Override
	public void run() {
		try {
			zooKeeper = new ZooKeeper(zookeeperUrl, 30000, this);
			connected.await();
			if (zooKeeper.exists(path, false) == null) {
				zooKeeper.create(path, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			}
			notifyNodes();
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	@Override
	public void process(WatchedEvent event) {
		if (event.getState() == Event.KeeperState.SyncConnected) {
			connected.countDown();
		}
		if (event.getType() == Event.EventType.NodeChildrenChanged) {
			try {
				notifyNodes();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}

	private synchronized void notifyNodes() throws KeeperException, InterruptedException {
		Set<String> nodes = new HashSet<String>();
		for (String child : zooKeeper.getChildren(path, this)) {
			nodes.add(new String(zooKeeper.getData(path + "/" + child, false, null), StandardCharsets.UTF_8));
		}
		setChanged();
		notifyObservers(nodes);
	}

	/**
	 * Ephemeral, so the node goes away when this process ends.
	 */
	public void addNode(String json) throws KeeperException, InterruptedException {
		zooKeeper.create(path + "/node", json.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
	}
}
