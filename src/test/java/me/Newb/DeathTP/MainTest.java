/*
 * Plays scripted sessions through the stub server and checks both the captured console output and
 * the files under plugins/DeathTP. Each script line is a server event such as enable, join with
 * permissions, die, cmd or quit. Tests share those files on disk: run() resets them only when
 * given a config, so a null config resumes the last saved deaths.
 */
package me.Newb.DeathTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.bukkit.Server;
import org.junit.Test;

public class MainTest {
  private static final String VAULT = "vault:\n  use: true\n  price: 10\n";
  private static final String BACK = "] Back where you died.\n";

  /**
   * Redirects System.out to a buffer and System.in to the script, runs the server to the script's
   * end, then restores System.out; an empty config still writes an empty config.yml.
   */
  private static String run(String config, String lines) throws Exception {
    if (config != null) {
      new File("plugins/DeathTP/Locations.dat").delete();
      new File("plugins/DeathTP").mkdirs();
      Files.write(Paths.get("plugins/DeathTP/config.yml"), config.getBytes());
    }
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes));
    System.setIn(new ByteArrayInputStream(lines.getBytes()));
    Server.main(null);
    System.setOut(out);
    return bytes.toString();
  }

  private static String read(String name) throws Exception {
    return new String(Files.readAllBytes(Paths.get("plugins/DeathTP", name)));
  }

  @Test
  public void firstStartWritesDefaultsAndDeathIsSaved() throws Exception {
    String out = run("", "enable\njoin Ann deathtp.bypass\njoin Bo deathtp.use\ndie Ann w 10.5 64 -4.5\ndie Bo w 1 2 3\n");
    assertTrue(read("config.yml").contains("price: 10"));
    // Saved coordinates are floored block values: 10.5 becomes 10 and -4.5 becomes -5.
    assertTrue(read("Locations.dat").contains("Ann,10,64,-5,w\n"));
    assertTrue(out.contains("[to Ann] Type /dback to go back.\n"));
    assertTrue(out.contains("[to Bo] \u00a77For $10 type /dback to go back.\n"));
  }

  @Test
  public void dbackWithoutVaultTakesBackOnce() throws Exception {
    String out = run("", "enable\njoin Ann deathtp.use\ndie Ann w 1.5 2 3\ncmd Ann dback\ncmd Ann dback\n");
    // The first /dback goes to 1,2,3 (1.5 floored); the second finds the death already used.
    assertTrue(out.endsWith("[Ann is at w 1.0,2.0,3.0]\n[to Ann" + BACK + "[to Ann] No death to go back to.\n[to Ann] /dback\n"));
  }

  @Test
  public void dbackWithVault() throws Exception {
    // Ann pays 10 of her 15 after rejoining, Bo with nothing is refused until given 10, and Cy's
    // bypass skips the charge.
    String out = run(VAULT, "vault\nenable\njoin Ann deathtp.use\njoin Bo deathtp.back\njoin Cy deathtp.bypass\nmoney Ann 15\n"
        + "die Ann w 1 2 3\ndie Bo w 1 2 3\ndie Cy w 1 2 3\nquit Ann\njoin Ann deathtp.use\ncmd Ann dback\ncmd Bo dback\ncmd Cy dback\nmoney Bo 10\ncmd Bo dback\n");
    assertTrue(out.contains("[to Ann" + BACK + "[to Ann] \u00a77You were charged $10.\n[Ann has 5.0]\n[to Bo] \u00a7cYou do not have enough money.\n"
        + "[Cy is at w 1.0,2.0,3.0]\n[to Cy" + BACK + "[to Cy] \u00a77Bypassed charge.\n"));
    assertTrue(out.endsWith("[Bo has 0.0]\n"));
  }

  @Test
  public void vaultThatCannotBeUsedIsLeftOut() throws Exception {
    // With Vault missing, or present with price 0, /dback ends with no charge message.
    for (String[] start : new String[][] {{VAULT, "enable"}, {"vault:\n  use: true\n  price: 0\n", "vault\nenable"}}) {
      String out = run(start[0], start[1] + "\njoin Ann deathtp.use\ndie Ann w 1 2 3\ncmd Ann dback\n");
      assertTrue(out.endsWith("[to Ann" + BACK));
    }
  }

  @Test
  public void refusals() throws Exception {
    String out = run("", "enable\njoin Ann\njoin Bo deathtp.use\ncmd Ann dback\ncmd Bo dback now\nconsole dback\n");
    assertTrue(out.contains("[to Ann] You may not use /dback."));
    assertTrue(out.contains("[to Bo] \u00a7cToo many arguements."));
    assertTrue(out.contains("[to console] \u00a7cConsole cannot die"));
  }

  @Test
  public void quitKickAndDisableSave() throws Exception {
    // Ann's death is spent by /dback, so whichever way the run ends only Bo's is saved; the last
    // run keeps that file by passing null.
    for (String last : new String[] {"quit Bo", "kick Bo", "disable"}) {
      run(VAULT, "vault\nenable\njoin Ann deathtp.use\njoin Bo deathtp.use\nmoney Ann 10\ndie Ann w 1 2 3\ndie Bo w 4 5 6\ncmd Ann dback\n" + last);
      assertEquals("Bo,4,5,6,w\n", read("Locations.dat"));
    }
    assertTrue(run(null, "enable\njoin Bo deathtp.use\ncmd Bo dback\n").endsWith("[Bo is at w 4.0,5.0,6.0]\n[to Bo" + BACK));
  }
}
