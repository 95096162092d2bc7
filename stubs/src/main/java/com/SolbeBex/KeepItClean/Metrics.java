// Stand-in for the MCStats-style Metrics reporter that 001 starts: it sends nothing.
package com.SolbeBex.KeepItClean;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
    public Metrics(Plugin plugin) throws IOException {
    }

    public boolean start() {
        return true;
    }
}
