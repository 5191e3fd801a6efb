/*
 * Provisions and removes a MySQL database and its account by connecting to the server's mysql
 * schema on port 3306 with the root credentials given to the constructor. create runs CREATE
 * DATABASE, then a GRANT that also sets the account password. destroy revokes privileges, deletes
 * the user row, flushes privileges and drops the database. Identifiers are backtick-quoted and
 * string values escaped before they are concatenated into statements. Each method catches any
 * Exception, prints it and returns false.
 */
package com.rennebex.pae.storage.mysql;

import com.rennebex.pae.storage.StorageManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class MySQLManager implements StorageManager {

	private String rootUsername;
	private String rootPassword;
	/**
	 * Server address, reused as the host part of each account in GRANT, REVOKE and DELETE.
	 */
	private String host;

	public MySQLManager() {
	}

	public MySQLManager(String host, String rootUsername, String rootPassword) {
		this.rootUsername = rootUsername;
		this.rootPassword = rootPassword;
		this.host = host;
	}

	// Quotes a database name so it cannot break out of the statement
	private static String quoteIdentifier(String name) {
		if (name == null) {
			return "null";
		}
		// Doubles backticks, e.g. my`db becomes `my``db`.
		return "`" + name.replace("`", "``") + "`";
	}

	// Escapes a value placed inside single quotes in a statement
	private static String escapeLiteral(String value) {
		if (value == null) {
			return "null";
		}
		// For example O'Brien becomes O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	// Closes the connection if one was opened, also when a statement failed
	private static void close(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean create(String dataSourceName, String userName, String password) {
		
		boolean isCreated = false;
		Connection con = null;
		try {

			Class.forName("com.mysql.jdbc.Driver");
			String url = "jdbc:mysql://"+host+":3306/mysql";
			con = DriverManager.getConnection(url, rootUsername,rootPassword);
			System.out.println("URL: " + url);
			System.out.println("Connection: " + con);
			Statement stmt = con.createStatement();
			// Throws if the database already exists, so the GRANT is skipped and false is
			// returned.
			stmt.executeUpdate("CREATE DATABASE " + quoteIdentifier(dataSourceName)); 
			stmt.executeUpdate("GRANT SELECT,INSERT,UPDATE,DELETE,CREATE,DROP ON "
+ quoteIdentifier(dataSourceName) +".* TO '" + escapeLiteral(userName) + "'@'" + escapeLiteral(host) +"' "
					+ "IDENTIFIED BY '" + escapeLiteral(password) + "';");

			con.close();
			isCreated = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(con);
		}

		return isCreated;
	}

	@Override
	public boolean destroy(String dataSourceName, String userName, String password) {
		boolean isDestroyed = false;
		Connection con = null;
		try {

			Class.forName("com.mysql.jdbc.Driver");
			String url = "jdbc:mysql://"+host+":3306/mysql";
			con = DriverManager.getConnection(url, rootUsername,rootPassword);
			System.out.println("URL: " + url);
			System.out.println("Connection: " + con);
			Statement stmt = con.createStatement();
			// The steps stop at the first failure, so an error here leaves the database undropped.
			stmt.executeUpdate("REVOKE ALL PRIVILEGES ON *.* FROM '"+escapeLiteral(userName)+"'@'"+escapeLiteral(host)+"'");
			stmt.executeUpdate("REVOKE GRANT OPTION ON *.* FROM '"+escapeLiteral(userName)+"'@'"+escapeLiteral(host)+"'");
			stmt.executeUpdate("DELETE FROM mysql.user WHERE User='"+escapeLiteral(userName)+"' and Host='"+escapeLiteral(host)+"'");
			// Reloads the grant tables so the direct DELETE from mysql.user takes effect.
			stmt.executeUpdate("FLUSH PRIVILEGES");
			stmt.executeUpdate("DROP DATABASE " + quoteIdentifier(dataSourceName));
			
			con.close();
			isDestroyed = true;
		} catch (Exception e) {
			isDestroyed = false;
			 e.printStackTrace();
		} finally {
			close(con);
		}

		return isDestroyed;
	}
}
