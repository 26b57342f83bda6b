// Stand-in for the game server's connection factory: hands on to H2 in memory, with sql/ban_hwid.sql run first.
package com.dream;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

public class L2DatabaseFactory {

    private static final String URL = "jdbc:h2:mem:l2db;DB_CLOSE_DELAY=-1";
    private static L2DatabaseFactory _instance;

    public static synchronized L2DatabaseFactory getInstance() throws Exception {
        if (_instance == null)
            _instance = new L2DatabaseFactory();
        return _instance;
    }

    private L2DatabaseFactory() throws Exception {
        try (Connection con = getConnection(); FileReader schema = new FileReader("sql/ban_hwid.sql")) {
            RunScript.execute(con, schema);
        }
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(URL);
    }
}
