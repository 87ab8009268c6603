/*
 * Registers this server's HTTP endpoint as a node through a ZooKeeper watcher and keeps a local
 * map of the node URLs the watcher reports, grouped by node type. Callers take the singleton, call
 * config, then start, which runs the watcher on a single background thread and attaches
 * NodeObserver. Each watcher notification merges the reported nodes into the map, moves the
 * registration level from 0 to 1 on the first call, and then calls addNode, which registers this
 * server and moves the level to 2. The lock guards level so the registration step completes at
 * most once.
 */
package so.wwb.gamebox.common.collection;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.soul.commons.data.json.JsonTool;
import org.soul.commons.log.Log;
import org.soul.commons.log.LogFactory;
import org.soul.gather.api.zookeeper.Node;
import org.soul.gather.api.zookeeper.watcher.ZookeeperWatcher;

/**
 * 更新节点到zookeeper
 *
 */
public class CollectionMonitor {
	private Log LOG = LogFactory.getLog(CollectionMonitor.class);

	/**
	 * Created lazily by getInstance and shared by every caller, so config on it changes settings
	 * for all users.
	 */
	private static CollectionMonitor instance;
	/**
	 * One thread, so watchers submitted by repeated start calls run one after another.
	 */
	private ExecutorService executor = null;
	private ZookeeperWatcher watcher = null;
	private String zookeeperUrl;
	private String parent;
	private String domain;
	private boolean security;
	private String uri;
	private String prefix;
	private boolean nginx;
	private int type;


	/**
	 * key=type(节点类型)
	 * value=url集合
	 */
	private Map<Integer, Set<String>> nodes = new ConcurrentHashMap<Integer, Set<String>>();

	/**
	 * 节点类型
	 */
	/**
	 * 未知(未初始化成功)
	 */
	public static final int UNKOWN = 0;
	/**
	 * 采集中心
	 */
	public static final int COLLECT = 1;
	/**
	 * 会员中心
	 */
	public static final int MEMBER = 2;
	/**
	 * 管理中心
	 */
	public static final int MANAGER = 3;


	/**
	 * 注册状态(0-未初始化 1-待注册 2-已注册)
	 */
	private int level = 0;
	/**
	 * Guards level: update moves it from 0 to 1 and addNode from 1 to 2 under this lock, so two
	 * notifications cannot both pass the level check and register twice.
	 */
	private Lock lock = new ReentrantLock();


	/**
	 * The second null check inside the class lock keeps two threads racing past the first check
	 * from both constructing an instance.
	 */
	public static CollectionMonitor getInstance() {
		if (instance == null) {
			synchronized (CollectionMonitor.class) {
				if (instance == null) {
					instance = new CollectionMonitor();
				}
			}
		}
		return instance;
	}

	private CollectionMonitor() {
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Defaults to an empty domain, so addNode builds the URL from the local address and connector
	 * port, with plain http and type MEMBER.
	 */
	public CollectionMonitor config(String zookeeperUrl, String parent, String uri) {
		return config(zookeeperUrl, parent, "", uri, false, MEMBER);
	}

	public CollectionMonitor config(String zookeeperUrl, String parent, String uri, boolean security) {
		return config(zookeeperUrl, parent, "", uri, security, MEMBER);
	}

	/**
	 * Must run before start, because start reads zookeeperUrl and parent and addNode reads the
	 * other values; returns the singleton so start can be chained.
	 */
	public CollectionMonitor config(String zookeeperUrl, String parent, String domain, String uri, boolean security, int type) {
		this.zookeeperUrl = zookeeperUrl;
		this.parent = parent;
		this.domain = domain;
		this.uri = uri;
		this.security = security;
		this.type = type;
		return instance;
	}

	public void start() {
		watcher = new ZookeeperWatcher(this.zookeeperUrl, this.parent);
		watcher.addObserver(new NodeObserver());
		executor.submit(watcher);
	}

	/**
	 * Builds this server's URL, wraps it in a Node with the configured type and sends it to the
	 * watcher as JSON.
	 */
	private void addNode() {
		try {
			lock.lock();
			// Acts only at level 1: level 0 means no notification has arrived yet, and level 2
			// means registration already succeeded.
			if (this.level == COLLECT) {
				String pattern = "{0}://{1}{2}{3}";
				String port = getServerPort(security);
				if (domain == null || "".equals(domain)) {
					String host = getHostAddress();
					String url = MessageFormat.format(pattern, security ? "https" : "http", host, ("".equals(port) ? "" : ":" + port), uri);
					Node node = new Node(prefix, nginx, url);
					node.setType(type);
					watcher.addNode(JsonTool.toJson(node));
				} else {
					// With a domain the port part is always empty, so the URL is scheme, domain
					// and uri joined directly.
					String url = MessageFormat.format(pattern, security ? "https" : "http", domain, "", uri);
					Node node = new Node(prefix, nginx, url);
					node.setType(type);
					watcher.addNode(JsonTool.toJson(node));

				}

				LOG.debug("注册节点成功.");
				// Reached only after watcher.addNode returns; if anything before it throws, the
				// catch leaves level at 1 and the next notification retries.
				this.level = MEMBER;
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Returns null for a type that no reported node has used.
	 */
	public Set<String> getNodes(Integer type) {
		return this.nodes.get(type);
	}

	/**
	 * Returns the live concurrent map, so callers see later merges and can alter it.
	 */
	public Map<Integer, Set<String>> getNodes() {
		return this.nodes;
	}


	private class NodeObserver implements Observer {
		@Override
		public void update(Observable o, Object args) {
			// A non-Set argument skips the merge but still advances the level and tries
			// registration.
			if (args instanceof Set) {
				Set<String> sets = (Set<String>) args;
				for (String v : sets) {
					Node node = JsonTool.fromJson(v, Node.class);
					LOG.debug("节点信息:{0}", v);
					Set<String> sub = nodes.get(node.getType());
					if (sub == null) {
						// Concurrent key sets let getNodes callers read while this observer adds
						// URLs.
						sub = ConcurrentHashMap.<String>newKeySet();
						nodes.put(node.getType(), sub);
					}
					sub.add(node.getUrl());
				}
			}

			try {
				lock.lock();
				// Only the first notification moves 0 to 1; later ones leave level at 1 or 2.
				if (level == UNKOWN) {
					level = COLLECT;
				}
			} finally {
				lock.unlock();
			}

			addNode();
		}
	}


	/**
	 * Returns the first site-local (private range) address found on any network interface.
	 */
	private String getHostAddress() throws UnknownHostException {
		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					if (ip.isSiteLocalAddress()) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		// Reached when no interface has a site-local address or enumeration failed.
		return InetAddress.getLocalHost().getHostAddress();

	}

	/**
	 * Finds the port of a Tomcat HTTP connector through JMX whose security matches secure; returns
	 * an empty string when no MBean server, no query result or no matching connector exists.
	 */
	private String getServerPort(boolean secure) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException {
		MBeanServer mBeanServer = null;
		if (MBeanServerFactory.findMBeanServer(null).size() > 0) {
			mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
		}
		if (mBeanServer == null) {
			LOG.debug("调用findMBeanServer查询到的结果为null");
			return "";
		}
		Set<ObjectName> names = null;
		try {
			names = mBeanServer.queryNames(new ObjectName("Catalina:type=Connector,*"), null);
		} catch (Exception e) {
			return "";
		}
		Iterator<ObjectName> it = names.iterator();
		ObjectName oname = null;
		String protocol;
		String scheme;
		Boolean secureValue;
		while (it.hasNext()) {
			oname = it.next();
			protocol = (String) mBeanServer.getAttribute(oname, "protocol");
			scheme = (String) mBeanServer.getAttribute(oname, "scheme");
			secureValue = (Boolean) mBeanServer.getAttribute(oname, "secure");
			Boolean SSLEnabled = (Boolean) mBeanServer.getAttribute(oname, "SSLEnabled");
			// SSLEnabled true makes the connector count as secure https even if its own scheme and
			// secure attributes say otherwise.
			if (SSLEnabled != null && SSLEnabled) {
				secureValue = true;
				scheme = "https";
			}

			// Accepts "HTTP/1.1" or any protocol name containing lowercase "http"; other
			// connectors are skipped.
			if (protocol != null && ("HTTP/1.1".equals(protocol) || protocol.contains("http"))) {
				if (secure && "https".equals(scheme) && secureValue) {
					return (((Integer) mBeanServer.getAttribute(oname, "port")).toString());
				}
				if (!secure && !"https".equals(scheme) && !secureValue) {
					return (((Integer) mBeanServer.getAttribute(oname, "port")).toString());
				}
			}
		}

		return "";
	}

	/**
	 * Configures the singleton with a fixed domain, starts it, waits about ten seconds for
	 * notifications, then logs the URLs known for each type.
	 */
	public static void main(String[] args) {
		getInstance().config(System.getProperty("zookeeper.url", "192.168.0.86:92"), "sport", "www.demo.example", "/Sports/Daq", true, CollectionMonitor.MEMBER).start();

		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		getInstance().LOG.debug("采集中心:{0}", getInstance().getNodes(CollectionMonitor.COLLECT));
		getInstance().LOG.debug("管理中心:{0}", getInstance().getNodes(CollectionMonitor.MANAGER));
		getInstance().LOG.debug("玩家中心:{0}", getInstance().getNodes(CollectionMonitor.MEMBER));
		getInstance().LOG.debug("不明节点:{0}", getInstance().getNodes(CollectionMonitor.UNKOWN));
	}

}
