// Stand-in for the game server's start: does the host's part of loading the guard and no more.
package com.dream;

import com.qualezo.GameGuardManager;
import com.qualezo.Loader;
import com.qualezo.SpartanConfig;

import org.apache.log4j.BasicConfigurator;

public class GameServer {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        SpartanConfig.load();
        if (SpartanConfig.SPARTAN_ENABLED) {
            Loader.getInstance();
            GameGuardManager.getInstance();
        }
    }
}
