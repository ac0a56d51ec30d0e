// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
