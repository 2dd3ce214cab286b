/*
 * Describes one server line in the switch list: address, port, network (isp), display name and
 * whether it is the selected line. equal treats two lines as the same server when their ip and
 * port strings match, and sorting orders lines by isp.
 */
package com.lanmelia.switchline;

/**
 * One download line (media server) offered in the line-switch list.
 */
public class LineEntity implements Comparable<LineEntity> {
	private String ip;
	private String port;
	private int isp;
	private int index;
	private String lineName;
	private boolean select;

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public int getIntPort() {
		// The port is stored as text and parsed on each call; a null or non-numeric port throws
		// NumberFormatException.
		return Integer.parseInt(port);
	}
	public void setIsp(int isp) {
		this.isp = isp;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

	//同一服务器
	public boolean equal(LineEntity line) {
		// Name and isp are ignored; if this line's ip or port is null the result is false, even
		// when the other line's is null too.
		return ip != null && ip.equals(line.ip) && port != null && port.equals(line.port);
	}

	//按网络(isp)排序
	@Override
	public int compareTo(LineEntity another) {
		return isp < another.isp ? -1 : (isp == another.isp ? 0 : 1);
	}
}
