// Stands in for Bukkit's YAML config, with the jar's config.yml as defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
  private final File file;
  private final Map<String, Object> values = new LinkedHashMap<>();
  private final Map<String, Object> defaults = new LinkedHashMap<>();
  private boolean copyDefaults;

  public FileConfiguration(File file, InputStream defaults) {
    this.file = file;
    flatten("", new Yaml().load(defaults), this.defaults);
    try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
      flatten("", in == null ? null : new Yaml().load(in), values);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void flatten(String prefix, Map<?, ?> map, Map<String, Object> into) {
    if (map != null) {
      map.forEach((key, value) -> {
        if (value instanceof Map) {
          flatten(prefix + key + ".", (Map<?, ?>) value, into);
        } else {
          into.put(prefix + key, value);
        }
      });
    }
  }

  public FileConfiguration options() {
    return this;
  }

  public void copyDefaults(boolean copyDefaults) {
    this.copyDefaults = copyDefaults;
  }

  /**
   * Unlike Bukkit, which falls back to the jar defaults, getters here read only values from the
   * file or from set().
   */
  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(values.get(path));
  }

  public int getInt(String path) {
    return values.get(path) instanceof Number ? ((Number) values.get(path)).intValue() : 0;
  }

  public String getString(String path) {
    return Objects.toString(values.get(path), null);
  }

  public void set(String path, Object value) {
    values.put(path, value);
  }

  /**
   * Bukkit's FileConfiguration saves only to a given file and throws IOException; this saves to
   * the file given at construction and throws UncheckedIOException.
   */
  @SuppressWarnings("unchecked")
  public void save() {
    if (copyDefaults) {
      defaults.forEach(values::putIfAbsent);
    }
    Map<String, Object> tree = new LinkedHashMap<>();
    values.forEach((path, value) -> {
      Map<String, Object> map = tree;
      String[] keys = path.split("\\.");
      for (int i = 0; i < keys.length - 1; i++) {
        map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
      }
      map.put(keys[keys.length - 1], value);
    });
    file.getParentFile().mkdirs();
    try (Writer out = new FileWriter(file)) {
      new Yaml().dump(tree, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
