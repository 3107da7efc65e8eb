// Stands in for Bukkit's command handler.
package org.bukkit.command;

public interface CommandExecutor {
  boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
