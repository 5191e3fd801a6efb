/*
 * Keeps a database name and account, and on each call reads the whole file, opens one connection
 * to the local server on port 3306 and runs its pieces in order until one throws.
 */
package com.rennebex.pae.storage.mysql;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class ScriptExecutor {

	private String dataSourceName;
	private String userName;
	private String password;

	public ScriptExecutor(String dataSourceName, String userName, String password) {
		this.dataSourceName = dataSourceName;
		this.userName = userName;
		this.password = password;
	}

	// Runs the file's statements, separated by ';', in the database as its account
	public void executeScript(String fileName) throws Exception {
		String script = Files.readString(Paths.get(fileName));
		Class.forName("com.mysql.jdbc.Driver");
		String url = "jdbc:mysql://localhost:3306/" + dataSourceName;
		try (Connection con = DriverManager.getConnection(url, userName, password)) {
			Statement stmt = con.createStatement();
			for (String sql : script.split(";")) {
				// Splitting "A;\n" gives "A" and "\n", and the blank piece is skipped.
				if (!sql.isBlank()) {
					stmt.execute(sql);
				}
			}
		}
	}
}
