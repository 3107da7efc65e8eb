// Stands in for Bukkit's plug-in manager: plug-ins and event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
  public final Map<String, Plugin> plugins = new HashMap<>();
  private final List<Listener> listeners = new ArrayList<>();

  public void registerEvents(Listener listener, Plugin plugin) {
    listeners.add(listener);
  }

  public Plugin getPlugin(String name) {
    return plugins.get(name);
  }

  /**
   * Bukkit names this callEvent; handlers here run only when their parameter type is exactly the
   * event's class.
   */
  public void fire(Object event) throws Exception {
    for (Listener listener : listeners) {
      for (Method method : listener.getClass().getMethods()) {
        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
          method.invoke(listener, event);
        }
      }
    }
  }
}
