// Stand-in for the game server's (the host's) Config: only the values the guard reads.
package com.dream;

public class Config {

    public static String EXTERNAL_HOSTNAME = "localhost";
    public static int MAXIMUM_ONLINE_USERS = 100;
}
