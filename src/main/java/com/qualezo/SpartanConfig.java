/*
 * Holds settings as public static fields that load() reads from a properties file and other
 * classes read directly. A default is used when a key is missing. If reading fails, the failing
 * field and every field after it keep their initial values. SPARTAN_KEY is never read from the
 * file: it starts at -1, meaning no license, until Loader sets it.
 */
package com.qualezo;

import com.dream.annotations.L2Properties;
import com.dream.tools.codec.Base64;

import java.util.Properties;

public class SpartanConfig {

    public static boolean SPARTAN_ENABLED;
    public static String SPARTAN_USERNAME;
    public static String PROTECT_MODE;

    public static int PROTECT_KEY;
    /**
     * -1 means no license key has been loaded; checkGameGuardQuery's masked comparison can never
     * match this value.
     */
    public static int SPARTAN_KEY = -1;
    public static int SPARTAN_PROTOCOL = 797;

    public static final int PAINEL_URL = 1;
    /**
     * Decoded from Base64 when the class initializes; Loader contacts this address for the
     * license.
     */
    public static String SHIELD_URL = new String(Base64.decode("aHR0cDovL3NoaWVsZC5sMmpkcmVhbS5jbHViL0wySkRyZWFtVjIucGhw"));

    public static boolean ANNOUNCE_NON_PROTECT = false;
    public static boolean ANNOUNCE_HACK_ATTEMPT;
    /**
     * Read by prefix in checkGameGuardQuery: "jail", "ban" and "hwid" pick a punishment, and
     * anything else only closes the client.
     */
    public static String ON_HACK_ATTEMPT = "kick";

    public static int POLL_INTERVAL;
    public static int SESSION_FROM_SAME_PC;

    public static int GET_CLIENT_HWID;
    public static boolean LOG_INVALID_LOGONS;

    public static boolean ALLOW_TWINK_ON_OLYMPIAD;
    public static boolean ALLOW_TWINK_ON_SIEGE;

    public static String CUSTOM_RESTRICTOR;

    public static final String SPARTAN_FILE = "./spartan-guard/Spartan.properties";

    public static void load() {
        try {
            Properties p = new L2Properties(SPARTAN_FILE);
            SPARTAN_ENABLED = Boolean.parseBoolean(p.getProperty("EnableSpartan", "false"));
            SPARTAN_USERNAME = p.getProperty("UserName", "");
            PROTECT_MODE = p.getProperty("ProtectMode", "NONE");
            // Byte.parseByte accepts only -128..127, so a larger value throws and aborts the
            // loading of this and every later field; the default 120 fits.
            PROTECT_KEY = Byte.parseByte(p.getProperty("ProtectKey", "120"));

            GET_CLIENT_HWID = Integer.parseInt(p.getProperty("UseClientHWID", "2"));
            SESSION_FROM_SAME_PC = Integer.parseInt(p.getProperty("WindowLimit", "-1"));
            // Boolean.parseBoolean ignores case, so the default "True" gives true and any text
            // other than "true" gives false.
            ANNOUNCE_HACK_ATTEMPT = Boolean.parseBoolean(p.getProperty("AnnounceHackAttempt", "True"));
            POLL_INTERVAL = Integer.parseInt(p.getProperty("SystemInterval", "120"));
            LOG_INVALID_LOGONS = Boolean.parseBoolean(p.getProperty("LogInvalidLogin", "False"));
            ON_HACK_ATTEMPT = p.getProperty("OnHackAttempt", "kick");

            ALLOW_TWINK_ON_OLYMPIAD = Boolean.parseBoolean(p.getProperty("AllowTwinkOnOlympiad", "False"));
            ALLOW_TWINK_ON_SIEGE = Boolean.parseBoolean(p.getProperty("AllowTwinkOnSiege", "True"));

            CUSTOM_RESTRICTOR = p.getProperty("CustomRestrictor", "");
        } catch (Exception e) {
            System.out.println("Spartan:  Failed to Load ./spartan-guard/Spartan.properties File.");
            e.printStackTrace();
        }
    }
}
