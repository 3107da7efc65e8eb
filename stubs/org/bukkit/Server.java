// Stands in for a Bukkit server: plays standard input's lines as the game.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
  private final PluginManager pluginManager = new PluginManager();
  private final ServicesManager servicesManager = new ServicesManager();
  private final Map<String, Player> players = new HashMap<>();
  private final Map<String, World> worlds = new HashMap<>();

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public ServicesManager getServicesManager() {
    return servicesManager;
  }

  /**
   * Unlike Bukkit, which returns null for an unknown world, this creates one by name.
   */
  public World getWorld(String name) {
    return worlds.computeIfAbsent(name, World::new);
  }

  /**
   * Bukkit has no such method: here the plugin.yml main class is built and given its declared
   * commands, and a die line moves the player to the given spot, fires the death event, then moves
   * them back to spawn.
   */
  @SuppressWarnings("unchecked")
  public static void main(String[] args) throws Exception {
    new File("plugins").mkdirs();
    Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
    Server server = new Server();
    JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
    plugin.server = server;
    plugin.name = (String) description.get("name");
    ((Map<String, Map<String, String>>) description.get("commands")).forEach((label, command) -> plugin.commands.put(label, new Command(command.get("usage"))));
    Economy economy = new Economy();
    Location spawn = new Location(server.getWorld("world"), 0, 64, 0);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      String[] words = line.trim().split("\\s+");
      Player player = words.length > 1 ? server.players.get(words[1]) : null;
      switch (words[0]) {
        case "vault":
          server.pluginManager.plugins.put("Vault", new Plugin());
          server.servicesManager.register(Economy.class, economy);
          break;
        case "enable":
          plugin.onEnable();
          break;
        case "disable":
          plugin.onDisable();
          break;
        case "join":
          server.players.put(words[1], new Player(words[1], spawn, Arrays.asList(words).subList(2, words.length)));
          break;
        case "money":
          economy.balances.put(words[1], Double.parseDouble(words[2]));
          break;
        case "die":
          player.teleport(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
          server.pluginManager.fire(new PlayerDeathEvent(player));
          player.teleport(spawn);
          break;
        case "quit":
        case "kick":
          server.pluginManager.fire(words[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
          server.players.remove(words[1]);
          break;
        case "cmd":
        case "console":
          int at = words[0].equals("cmd") ? 2 : 1;
          CommandSender sender = at == 2 ? player : new CommandSender("console");
          Command command = plugin.getCommand(words[at]);
          if (!command.executor.onCommand(sender, command, words[at], Arrays.copyOfRange(words, at + 1, words.length))) {
            sender.sendMessage(command.usage);
          }
          break;
      }
    }
  }
}
