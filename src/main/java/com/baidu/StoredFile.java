/*
 * Plain holder for a file's name, size and path.
 */
package com.baidu;

public class StoredFile{
	public String fileName=null;
	public long fileSize=0;
	public String path=null;
}
