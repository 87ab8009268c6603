/*
 * Stand-in for the org.soul gather library's Node, which no registry serves: one web node as it is
 * written to ZooKeeper in JSON.
 */
package org.soul.gather.api.zookeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Node {
	@JsonProperty
	private String prefix;
	@JsonProperty
	private boolean nginx;
	@JsonProperty
	private String url;
	@JsonProperty
	private int type;

	private Node() {
	}

	public Node(String prefix, boolean nginx, String url) {
		this.prefix = prefix;
		this.nginx = nginx;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}
}
