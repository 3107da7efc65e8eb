// Stands in for Bukkit's plug-in base class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin extends Plugin {
  public Server server;
  public String name;
  public final Map<String, Command> commands = new HashMap<>();
  private FileConfiguration config;

  public Server getServer() {
    return server;
  }

  public Command getCommand(String name) {
    return commands.get(name);
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    config = new FileConfiguration(new File("plugins/" + name, "config.yml"), getClass().getResourceAsStream("/config.yml"));
  }

  /**
   * Unlike Bukkit, which logs a failed save, an I/O error here escapes as UncheckedIOException.
   */
  public void saveConfig() {
    getConfig().save();
  }

  public void onEnable() {
  }

  public void onDisable() {
  }
}
