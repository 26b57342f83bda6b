// Stand-in for the game server's CloseUtil: closes a connection, ignoring its errors.
package com.dream.util;

import java.sql.Connection;

public class CloseUtil {

    public static void close(Connection con) {
        try {
            if (con != null)
                con.close();
        } catch (Exception e) {
        }
    }
}
