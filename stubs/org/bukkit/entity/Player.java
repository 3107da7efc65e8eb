// Stands in for a Bukkit player.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
  private final List<String> permissions;
  private Location location;

  public Player(String name, Location location, List<String> permissions) {
    super(name);
    this.location = location;
    this.permissions = permissions;
  }

  public Player getPlayer() {
    return this;
  }

  public Location getLocation() {
    return location;
  }

  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  /**
   * Unlike Bukkit, returns nothing and prints the new location.
   */
  public void teleport(Location location) {
    this.location = location;
    System.out.println("[" + getName() + " is at " + location + "]");
  }
}
