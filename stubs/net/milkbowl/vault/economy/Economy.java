// Stands in for Vault's economy, with balances in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
  public final Map<String, Double> balances = new HashMap<>();

  public double getBalance(String name) {
    return balances.getOrDefault(name, 0.0);
  }

  /**
   * Unlike Vault, returns nothing and prints the balance.
   */
  public void withdrawPlayer(String name, double amount) {
    balances.put(name, getBalance(name) - amount);
    System.out.println("[" + name + " has " + getBalance(name) + "]");
  }
}
