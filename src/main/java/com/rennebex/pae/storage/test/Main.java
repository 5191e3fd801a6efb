/*
 * Demo that creates a database and account on localhost, then runs an SQL script against it, taken
 * from the first argument or a fixed path.
 */
package com.rennebex.pae.storage.test;

import com.rennebex.pae.storage.StorageManager;
import com.rennebex.pae.storage.mysql.MySQLManager;
import com.rennebex.pae.storage.mysql.ScriptExecutor;

public class Main {
	public static void main(String[] args) throws Exception {
		
		System.out.println("Creating database");
		StorageManager manager = new MySQLManager("localhost", "root", "ROOT_PASSWORD");
		// The boolean result is ignored, so the script still runs if creation failed.
		manager.create("DynamicDB", "dbuser", "DB_PASSWORD");
		
		 String sqlFileName = args.length > 0 ? args[0] : "/Users/exampleuser/Work/cusotmer/demo/sample.sql";
		 ScriptExecutor exe = new ScriptExecutor("DynamicDB", "dbuser", "DB_PASSWORD");
		 exe.executeScript(sqlFileName);
		
		System.out.println("Database created");
	}
}
