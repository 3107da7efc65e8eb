/*
 * Records where each player dies and lets them return there with /dback, charging through a Vault
 * economy when that is enabled and usable. The death handler puts the player's location into a map
 * keyed by player name. save() rewrites the whole Locations.dat file from that map, and load()
 * reads the file's lines back into it. onEnable reads the config, loads the file, registers the
 * listener and command, and settles whether Vault is used. The command handler teleports the
 * player and, on success, drops the entry.
 */
package me.Newb.DeathTP;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener, CommandExecutor{
  
  /**
   * Set only by setupEconomy; it is read only on paths where vault is true.
   */
  private static Economy eco = null;
  /**
   * Assigned in load(), so save() needs load() to have run first, as onEnable ensures.
   */
  private File saves;
  /**
   * Ends up true only when the config enables Vault, price is above zero, the Vault plugin is
   * present and an economy provider is registered.
   */
  private boolean vault;
  private int price;
  private String currency;
  /**
   * Keyed by player name, so an entry outlives a logout and a restart; at most one pending
   * death location per player.
   */
  private HashMap<String, Location> locations = new HashMap<String, Location>();
  private Logger log = Logger.getLogger("Minecraft");
  
  public void onEnable() {
    // Runs before the vault.* keys are read, so missing keys fall back to copied defaults.
    loadConfig();
    vault = getConfig().getBoolean("vault.use");
    price = getConfig().getInt("vault.price");
    currency = getConfig().getString("vault.currency");
    load();
    getServer().getPluginManager().registerEvents(this, this);
    getCommand("dback").setExecutor(this);
    if (getServer().getPluginManager().getPlugin("Vault") != null) {
      if (vault) {
        // A price of 0 or less turns Vault off and writes vault.use=false back to the config.
        if (price > 0) {
          log.info("[DeathTP]: Using Vault!");
          log.info("[DeathTP]: /dback price = " + price);
          vault = setupEconomy();
        }else{
          log.warning("[DeathTP]: Error while attempting to use Vault; could not get defined price.");
          vault = false;
          getConfig().set("vault.use", false);
          saveConfig();
        }
      } else {
        log.info("[DeathTP]: Vault found; not being used.");
      }
    }else{
      log.info("[DeathTP]: Not using Vault; could not be found.");
      vault = false;
    }
    save();
  }
  
  private void loadConfig() {
    // Copying defaults and then saving writes any missing keys into config.yml, and reloading
    // re-reads the result.
    getConfig().options().copyDefaults(true);
    saveConfig();
    reloadConfig();
  }

  private boolean setupEconomy() {
    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);   
      if (economyProvider != null) {     
        eco = (Economy) economyProvider.getProvider();   
      }   
    // eco is static, so this reports whether any provider is held now.
    return (eco != null);
  }
  
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if(sender instanceof Player) {
      Player player = (Player) sender;
      if(args.length == 0) {
        // Any one of the three permissions allows the command.
        if(player.hasPermission("deathtp.use") || player.hasPermission("deathtp.bypass") || player.hasPermission("deathtp.back")) {
          if(!vault){
            // Re-reads the file into the map, so hand edits to it take effect, and entries with
            // the same name are overwritten.
            load();
            loadConfig();
            if(locations.containsKey(player.getName())) {
              Location where = locations.get(player.getName());
              player.teleport(where);
              player.sendMessage(getConfig().getString("messages.teleport"));
              locations.remove(player.getName());
              save();
              return true;
            }
            player.sendMessage(getConfig().getString("messages.no-death"));
          }else{     
            if(locations.containsKey(player.getName())) {
              Location where = locations.get(player.getName());
              // Without bypass the location is dropped only once paid, so no failed
              // payment costs the saved spot.
              if(!player.hasPermission("deathtp.bypass")){                 
                // With price 50, a balance of 49.99 is refused, while a balance of exactly 50 is
                // teleported and then charged.
                if(eco.getBalance(player.getName()) >= price){
                  player.teleport(where);                  
                  player.sendMessage(getConfig().getString("messages.teleport"));                 
                  // With currency "$" and price 50, this shows "You were charged $50.".
                  player.sendMessage(ChatColor.GRAY + ("You were charged " + currency) + price + ".");                  
                  eco.withdrawPlayer(player.getName(), price); 
                  locations.remove(player.getName());
                }else{
                  player.sendMessage(ChatColor.RED + "You do not have enough money.");    
                }                 
                return true;
              }else{
                player.teleport(where);
                player.sendMessage(getConfig().getString("messages.teleport"));
                player.sendMessage(ChatColor.GRAY + "Bypassed charge.");
              }            
            }else{
              player.sendMessage(getConfig().getString("messages.no-death"));
            }            
          }          
        }else{
          player.sendMessage(getConfig().getString("messages.no-perms"));
        }
      }
      // Any argument gets an error reply instead of a teleport.
      if(args.length > 0) {
        if(player.hasPermission("deathtp.use") || player.hasPermission("deathtp.bypass") || player.hasPermission("deathtp.back")){
          player.sendMessage(ChatColor.RED + "Too many arguements.");
        }else{
          player.sendMessage(getConfig().getString("messages.no-perms"));
        }
      } 
    } else {
      if(args.length == 0) {
        sender.sendMessage(ChatColor.RED + "Console cannot die, therefore Console cannot use /dback.");
      }
      if(args.length > 0) {
        sender.sendMessage(ChatColor.RED + "Too many arguements.");
      }
    }        
        // Apart from the returns at 104 and 122, every path returns false, which makes Bukkit also
        // show the command's usage text.
        return false;
    } 
  
  @EventHandler
  public void onPlayerDeath(PlayerDeathEvent event) {
    Player player = event.getEntity().getPlayer();
    Location loc = player.getLocation();
    // A new death replaces the older location, so only the latest one is kept.
    if(locations.containsKey(player.getName())) {
      locations.remove(player.getName());
      save();
    }
    locations.put(player.getName(), loc);
    if(player.hasPermission("deathtp.bypass")) {
      player.sendMessage(getConfig().getString("messages.command"));
    }else if(player.hasPermission("deathtp.use") || player.hasPermission("deathtp.back")) {
      // With currency "$" and price 50, the message begins "For $50 ".
      player.sendMessage(ChatColor.GRAY + "For " + currency + price + " " + getConfig().getString("messages.command2"));
    }
    save();
  }

  @EventHandler
  public void onPlayerJoin(PlayerQuitEvent event) {
    String player = event.getPlayer().getName();
    if(locations.containsKey(player)) {
      save();
    }
  }
  
  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    String player = event.getPlayer().getName();
    if(locations.containsKey(player)) {
      save();
    }
  }
  
  @EventHandler
  public void onPlayerKick(PlayerKickEvent event) {
    String player = event.getPlayer().getName();
    if(locations.containsKey(player)) {
      save();
    }
  }
  
  /**
   * The file is opened without append, so it is truncated and rewritten with one
   * "name,x,y,z,world" line per entry, for example "p1,10,64,-3,world".
   */
  private void save() {
    try {
    FileOutputStream out = new FileOutputStream(saves);
    PrintStream printer = new PrintStream(out);          
      for(Map.Entry<String, Location> entry : locations.entrySet()) {     
        String player = entry.getKey();
        Location loc = (Location) entry.getValue();
        String w = loc.getWorld().getName();
        // Block coordinates are floored, so x = -3.7 is stored as -4, and after a reload the
        // player returns to that block corner.
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        printer.println((String.valueOf((String.valueOf(player))) + "," + x + "," + y + "," + z + "," + w));
      }        
      printer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void load() {
    try {
      // The path is relative to the server's working directory, and the folder and an empty file
      // are created on first run.
      saves = new File("plugins/DeathTP/Locations.dat");
      if(saves.exists() == false) {
        new File("plugins/DeathTP").mkdir();
        saves.createNewFile();
      }
      FileInputStream in = new FileInputStream(saves);
      BufferedReader reader = new BufferedReader(new InputStreamReader(new DataInputStream(in)));      
      String s = "";
      while ((s = reader.readLine()) != null) {
        // A line with fewer than five fields or a non-numeric coordinate throws, which stops
        // loading there, while entries already read stay in the map.
        String[] line = s.split(",");
        String p = line[0];
        int x = Integer.parseInt(line[1]);
        int y = Integer.parseInt(line[2]);
        int z = Integer.parseInt(line[3]);
        // getServer().getWorld returns null for a world that is not loaded, and the Location is
        // still built with it.
        World w = getServer().getWorld(line[4]);
        locations.put(p, new Location(w, x, y, z));
      }
      reader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void onDisable() {
    // Writes the map out on shutdown, so entries survive a restart.
    save();
  }
  
}
