/*
 * Mutable record for one cell entry, filled field by field through set_int and set_str, with
 * client_guid decoded by getID and getEnabled.
 */
package com.baidu.input.pub;

public class CellInfo {
	public int server_guid;
	public int client_guid;
	public int ver1;
	public int ver2;
	public int ver3;
	public int data_type;
	public int inner_ver_from;
	public int inner_ver;
	public int type1;
	public int type2;
	public int type3;
	public String name;
	public String author;
	public String keywords;
	public String info;
	public int ci_count;

	public final void set_int(int server, int client, int v1, int v2, int v3, int data_type, int if_online, int i_ver, int t1, int t2, int t3, int count){
		this.server_guid = server;
		this.client_guid = client;
		this.ver1 = v1;
		this.ver2 = v2;
		this.ver3 = v3;
		this.data_type = data_type;
		// The if_online parameter is stored in inner_ver_from.
		this.inner_ver_from = if_online;
		this.inner_ver = i_ver;
		this.type1 = t1;
		this.type2 = t2;
		this.type3 = t3;
		this.ci_count = count;
	}
	public final void set_str(String s1, String s2, String s3, String s4){
		this.name = s1;
		this.author = s2;
		this.keywords = s3;
		this.info = s4;
	}
	/**
	 * Low 8 bits of client_guid; for example, 0x80000105 gives 5.
	 */
	public final int getID(){
		return client_guid & 0xff;
	}
	/**
	 * True when the sign bit is set and the value is not -1: -2 gives true, while -1 and 5 give
	 * false.
	 */
	public boolean getEnabled(){
		return (client_guid & 0x80000000) != 0 && client_guid != -1;
	}

	/**
	 * Copies the client and server GUIDs, the three versions, name, author, ci_count and keywords;
	 * data_type, the inner versions, type1 to type3 and info stay at 0 or null in the copy.
	 */
	public CellInfo copy() {
		CellInfo newCellInfo = new CellInfo();
		newCellInfo.client_guid = client_guid;
		newCellInfo.server_guid = server_guid;
		newCellInfo.ver1 = ver1;
		newCellInfo.ver2 = ver2;
		newCellInfo.ver3 = ver3;
		newCellInfo.name = name;
		newCellInfo.author = author;
		newCellInfo.ci_count = ci_count;
		newCellInfo.keywords = keywords;
		return newCellInfo;
	}
}
