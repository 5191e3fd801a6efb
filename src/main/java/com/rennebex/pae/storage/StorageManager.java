/*
 * Creates or removes a data source and its account, returning success.
 */
package com.rennebex.pae.storage;

public interface StorageManager {

	public boolean create(String dataSourceName, String userName, String password);
	public boolean destroy(String dataSourceName, String userName, String password);
	
}
