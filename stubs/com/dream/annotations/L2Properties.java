// Stand-in for the game server's L2Properties: a Properties loaded from the named file.
package com.dream.annotations;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class L2Properties extends Properties {

    public L2Properties(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        }
    }
}
