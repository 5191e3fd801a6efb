/*
 * Tests the storage manager and script runner against a live local server. Each test creates its
 * own database and account, checks the result by logging in or counting rows, and destroys them in
 * a finally block so a failed run leaves nothing behind for the next.
 */
package com.rennebex.pae.storage;

import static org.junit.Assert.*;

import com.rennebex.pae.storage.mysql.MySQLManager;
import com.rennebex.pae.storage.mysql.ScriptExecutor;
import com.rennebex.pae.storage.test.Main;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.Test;

// Runs against the MariaDB server that scripts/mariadb.sh starts on localhost:3306
public class StorageTest {

	private final StorageManager manager = new MySQLManager("localhost", "root", "ROOT_PASSWORD");

	private static Connection login(String db, String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + db, user, password);
	}

	/**
	 * Binds each value as string parameter 1, 2 and so on, runs the query and returns the first
	 * column of its first row, so it suits single-row queries such as COUNT(*).
	 */
	private static int count(Connection con, String sql, String... values) throws SQLException {
		// Listing the passed connection in the try closes it as well, which lets callers hand in a
		// fresh login(...) directly.
		try (con; PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void exampleLoadsSampleScript() throws Exception {
		try {
			Main.main(new String[] { "demo/sample.sql" });
			assertEquals(2, count(login("DynamicDB", "dbuser", "DB_PASSWORD"), "SELECT COUNT(*) FROM customer"));
		} finally {
			manager.destroy("DynamicDB", "dbuser", "DB_PASSWORD");
		}
	}

	@Test
	public void createGrantsAccountOnNewDatabaseOnce() throws Exception {
		try {
			assertTrue(manager.create("pae_create", "pae_user", "secret"));
			login("pae_create", "pae_user", "secret").close();
			// A second create with the same names returns false rather than throwing.
			assertFalse(manager.create("pae_create", "pae_user", "secret"));
		} finally {
			manager.destroy("pae_create", "pae_user", "secret");
		}
	}

	@Test
	public void destroyRemovesDatabaseAndAccount() throws Exception {
		manager.create("pae_destroy", "pae_user", "secret");
		assertTrue(manager.destroy("pae_destroy", "pae_user", "secret"));
		// An empty database name logs in without selecting a schema, so root can query
		// information_schema.
		assertEquals(0, count(login("", "root", "ROOT_PASSWORD"),
				"SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name = ?", "pae_destroy"));
		assertThrows(SQLException.class, () -> login("", "pae_user", "secret"));
		// Destroying names that are already gone returns false.
		assertFalse(manager.destroy("pae_destroy", "pae_user", "secret"));
	}

	@Test
	public void quotesNamesAndPasswords() throws Exception {
		// The backtick in the database name and the quote and backslash in the password must be
		// escaped by create and destroy for the account to work.
		String db = "pae`quote", password = "O'Brien\\x";
		try {
			assertTrue(manager.create(db, "pae_user", password));
			login("", "pae_user", password).close();
		} finally {
			assertTrue(manager.destroy(db, "pae_user", password));
		}
	}

	@Test
	public void executeScriptRunsStatementsAndThrowsOnFailure() throws Exception {
		Path script = Files.createTempFile("pae", ".sql");
		try {
			manager.create("pae_script", "pae_user", "secret");
			ScriptExecutor executor = new ScriptExecutor("pae_script", "pae_user", "secret");
			// The last statement has no trailing ';' yet still runs, giving 2 + 1 = 3 rows.
			Files.writeString(script, "CREATE TABLE t (n INT);\nINSERT INTO t VALUES (1), (2);\nINSERT INTO t VALUES (3)");
			executor.executeScript(script.toString());
			assertEquals(3, count(login("pae_script", "pae_user", "secret"), "SELECT COUNT(*) FROM t"));
			Files.writeString(script, "INSERT INTO missing VALUES (1);");
			assertThrows(SQLException.class, () -> executor.executeScript(script.toString()));
		} finally {
			manager.destroy("pae_script", "pae_user", "secret");
			Files.delete(script);
		}
	}
}
