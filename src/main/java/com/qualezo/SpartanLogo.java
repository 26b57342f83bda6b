/*
 * Prints a four-line banner for the protection system through the logger named after
 * com.dream.Config's class, so it appears alongside the host's config output and in any appender
 * attached to that logger.
 */
package com.qualezo;

import com.dream.Config;

import org.apache.log4j.Logger;

public class SpartanLogo {

    protected static Logger _log = Logger.getLogger(Config.class.getName());

    public static void info() {
        _log.info(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        _log.info("               SPARTAN PROTECTION SYSTEM");
        _log.info("       Server-side guard of the game client's protection");
        _log.info(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
    }
}
