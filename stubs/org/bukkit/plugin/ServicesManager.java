// Stands in for Bukkit's services manager.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
  private final Map<Class<?>, Object> providers = new HashMap<>();

  /**
   * Bukkit's register also takes a plugin and a priority.
   */
  public <T> void register(Class<T> type, T provider) {
    providers.put(type, provider);
  }

  public <T> RegisteredServiceProvider<T> getRegistration(Class<T> type) {
    return providers.containsKey(type) ? new RegisteredServiceProvider<>(type.cast(providers.get(type))) : null;
  }
}
