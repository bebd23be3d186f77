/*
 * Mutable record for one keyword entry; set_int fills all fourteen int fields at once.
 */
package com.baidu.input.pub;

public class KeywordInfo{
	public int time;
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
	public int type4;
	public int keyword_count;

	public final void set_int(int end_second, int server_guid, int client_guid, int ver1, int ver2,
			int ver3, int data_type, int inner_ver_from, int inner_ver, int type1, int type2, int type3, int type4, int keyword_number
			){
		// Parameters map one-to-one in declared order; only end_second and keyword_number are
		// renamed, to time and keyword_count.
		this.time = end_second;
		this.server_guid = server_guid;
		this.client_guid = client_guid;
		this.ver1 = ver1;
		this.ver2 = ver2;
		this.ver3 = ver3;
		this.data_type = data_type;
		this.inner_ver_from = inner_ver_from;
		this.inner_ver = inner_ver;
		this.type1 = type1;
		this.type2 = type2;
		this.type3 = type3;
		this.type4 = type4;
		this.keyword_count = keyword_number;
	}
}
