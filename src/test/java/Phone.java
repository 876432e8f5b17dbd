/*
 * Boots the game in a headless MicroEmulator on its own thread and gives tests three ways in.
 * Through get, num, set and table it reaches GameCanvas's private fields by reflection. It calls
 * the canvas's keyPressed and keyReleased directly, and it reads the game's record store "long".
 * On top sit polling helpers, waitFor and pressUntil, which fail with an AssertionError naming the
 * current state, and routines for menus, steering and the boss scene. canvas and midlet are static
 * state set by start, which every other method needs to have run first.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless phone, in this JVM, and hands keys to its canvas as
 * the phone does. Each test class runs in a JVM of its own, so each starts the game afresh.
 */
final class Phone {
  /**
   * Key codes as keyPressed receives them: negative values for arrows and soft keys, and the
   * character codes of '*' and '#' for the keypad, as PlayTest also does with '9', '1' and '7'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  static final int STAR = 42, POUND = 35;

  static GameCanvas canvas;
  static MIDlet midlet;

  private Phone() {
  }

  /** Starts the game, its record store in memory, and waits for its canvas. */
  static GameCanvas start() throws Exception {
    return start("memory");
  }

  /** Starts the game with the record store kind ("memory" or "file") and waits for its canvas. */
  static GameCanvas start(final String recordStore) throws Exception {
    // Set before the emulator starts so that AWT runs without a display.
    System.setProperty("java.awt.headless", "true");
    // Headless.main runs on its own thread so this one can poll; as a daemon it never holds the
    // JVM open after the tests.
    Thread host = new Thread(new Runnable() {
      public void run() {
        Headless.main(new String[] {"--rms", recordStore, "--appclassloader", "system", "GameMIDlet"});
      }
    });
    host.setDaemon(true);
    host.start();
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        // midlet is taken on every poll; the wait ends once GameMIDlet is current and its
        // GameCanvas is on the display.
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
      }
    }, 20000);
    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    return canvas;
  }

  /** Starts the game and waits for the main menu (state 60), skipping the intro. */
  static GameCanvas startToMenu() throws Exception {
    start();
    // State 70 comes first after start, and the right soft key moves on from it to the cover.
    waitForState(70, 20000);
    pressUntilState(SOFT_RIGHT, 60);
    return canvas;
  }

  /** From the main menu's cover, moves to the item and opens it with the left soft key. */
  static void openMenuItem(final int item) throws Exception {
    // Holding RIGHT moves menuIndex until it reaches item; the index wraps, so any starting item
    // works.
    pressUntil(RIGHT, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num("menuIndex") == item;
      }
    });
    // Done once the state leaves 60, the page changes or the MIDlet ends, which covers items that
    // start play, open a page or exit.
    final int before = num("menuPage");
    pressUntil(SOFT_LEFT, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num("state") != 60 || num("menuPage") != before || !midletRunning();
      }
    });
  }

  /** Waits for the game's MIDlet to end, the phone back at its launcher. */
  static void waitForExit() throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !midletRunning();
      }
    }, 5000);
  }

  /**
   * Compares by identity with the MIDlet found at start; after the game ends, another MIDlet or
   * none is current.
   */
  static boolean midletRunning() {
    return MIDletBridge.getCurrentMIDlet() == midlet;
  }

  /** Record id of the game's record store "long". */
  static byte[] record(int id) throws Exception {
    // false means the store is opened, never created, so it must already exist; record ids start
    // at 1, and the store is closed in finally even when the read throws.
    RecordStore store = RecordStore.openRecordStore("long", false);
    try {
      return store.getRecord(id);
    } finally {
      store.closeRecordStore();
    }
  }

  static int recordCount() throws Exception {
    RecordStore store = RecordStore.openRecordStore("long", false);
    try {
      return store.getNumRecords();
    } finally {
      store.closeRecordStore();
    }
  }

  /** Picks "new game" on the cover and waits for stage 1 to be in play (state 30). */
  static void newGame() throws Exception {
    // openMenuItem needs the cover, so a subpage is left first with the right soft key.
    if (num("menuPage") != 0) {
      pressUntil(SOFT_RIGHT, is("menuPage", 0));
    }
    openMenuItem(0);
    waitForState(30, 10000);
  }

  /**
   * Steers the player onto the nearest monster that hurts on touch (by touchDamage, or by any
   * amount when it is 0) until done holds.
   */
  static void steerIntoMonsters(int touchDamage, Callable<Boolean> done, long millis) throws Exception {
    // Works on the player's centre and each candidate's centre, sprite positions divided by 10
    // first; the candidate with the least |dx|+|dy| wins.
    long end = System.currentTimeMillis() + millis;
    int held = 0;
    try {
      while (!done.call()) {
        if (System.currentTimeMillis() > end) {
          throw new AssertionError("no monster reached; state " + get("state"));
        }
        int[][] player = table("playerData");
        int px = player[0][0] + num("playerWidth") / 2;
        int py = player[0][1] + num("playerHeight") / 2;
        int key = 0;
        int best = Integer.MAX_VALUE;
        for (int[] s : table("sprites")) {
          // Column 4 at -1 marks an unused sprite and column 21 is the touch damage; a sprite with
          // none is never chosen.
          if (s[4] != -1 && s[21] > 0 && (touchDamage == 0 || s[21] == touchDamage)) {
            int dx = s[0] / 10 + s[8] / 2 - px;
            int dy = s[1] / 10 + s[9] / 2 - py;
            if (Math.abs(dx) + Math.abs(dy) < best) {
              best = Math.abs(dx) + Math.abs(dy);
              // Vertical first: more than 3 off in y means up or down, otherwise left or right; dx
              // -20, dy 2 gives LEFT, and dx -20, dy -5 gives UP.
              key = Math.abs(dy) > 3 ? (dy < 0 ? UP : DOWN) : (dx < 0 ? LEFT : RIGHT);
            }
          }
        }
        // The key changes only when the choice does, so a direction stays held; key 0, no
        // candidate, just releases.
        if (key != held) {
          if (held != 0) {
            keyUp(held);
          }
          if (key != 0) {
            keyDown(key);
          }
          held = key;
        }
        Thread.sleep(20);
      }
    } finally {
      // Releases the last key on every way out, timeouts included, so no key stays down for the
      // next step.
      if (held != 0) {
        keyUp(held);
      }
    }
  }

  /** Nudges the player up or down into the line of the monster, so that its shots hit it. */
  static void alignWith(int[] monster) throws Exception {
    // The same centre test and 3 dead zone as steerIntoMonsters; each call is a 40 ms tap, so
    // repeated calls close the gap step by step.
    int dy = monster[1] / 10 + monster[9] / 2 - table("playerData")[0][1] - num("playerHeight") / 2;
    if (Math.abs(dy) > 3) {
      int key = dy < 0 ? UP : DOWN;
      keyDown(key);
      Thread.sleep(40);
      keyUp(key);
    }
  }

  /**
   * Plays on through stage 1's boss scene, its dialogue skipped with the right soft key, until
   * done holds; each turn first gives atEachTurn its say.
   */
  static void playBossScene(Callable<Boolean> done, Runnable atEachTurn, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("boss scene stuck at step " + num("sceneStep") + ", state " + num("state"));
      }
      int step = num("sceneStep");
      // On steps 3 to 5 and 12 the right soft key is tapped, and atEachTurn is skipped for that
      // turn.
      if (step >= 3 && step <= 5 || step == 12) {
        keyDown(SOFT_RIGHT);
        Thread.sleep(100);
        keyUp(SOFT_RIGHT);
      } else if (atEachTurn != null) {
        atEachTurn.run();
      }
      Thread.sleep(5);
    }
  }

  /** In play, presses # until auto-fire (setting 1) is on or off as asked. */
  static void setAutoFire(boolean on) throws Exception {
    // The live settings array changes as soon as # takes effect, which is what the predicate
    // watches.
    final byte[] settings = (byte[]) get("settingsRecord");
    final int wanted = on ? 1 : 0;
    if (settings[1] != wanted) {
      pressUntil(POUND, new Callable<Boolean>() {
        public Boolean call() {
          return settings[1] == wanted;
        }
      });
    }
  }

  /** From play, through the pause menu back to the cover. */
  static void backToMenu() throws Exception {
    // Needs play: the left soft key opens the pause menu (state 80), and its entry 2 leads back to
    // the cover.
    pressUntilState(SOFT_LEFT, 80);
    pressUntil(DOWN, is("pauseIndex", 2));
    pressUntilState(SOFT_LEFT, 60);
  }

  /**
   * Arrays come back by reference, so writes into the result change the running game.
   */
  static int[][] table(String name) throws Exception {
    return (int[][]) get(name);
  }

  /**
   * -1 in the column marks a free row; any other value counts as active.
   */
  static boolean anyActive(String name, int column) throws Exception {
    for (int[] row : table(name)) {
      if (row[column] != -1) {
        return true;
      }
    }
    return false;
  }

  static Callable<Boolean> is(final String field, final int value) {
    return new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num(field) == value;
      }
    };
  }

  static Object get(String name) throws Exception {
    return field(name).get(canvas);
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  /**
   * The boxed value must unwrap to the field's type or widen to it, hence the callers' (byte) and
   * (short) casts.
   */
  static void set(String name, Object value) throws Exception {
    field(name).set(canvas, value);
  }

  private static Field field(String name) throws Exception {
    // Only fields declared on GameCanvas itself are found; setAccessible opens private ones.
    Field f = GameCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static void keyDown(int key) throws Exception {
    // keyPressed is protected in Canvas, so it is called by reflection from the test thread;
    // invoke dispatches to the canvas's override.
    Method m = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
    m.setAccessible(true);
    m.invoke(canvas, key);
  }

  static void keyUp(int key) throws Exception {
    Method m = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", int.class);
    m.setAccessible(true);
    m.invoke(canvas, key);
  }

  /** Holds the key until the condition holds, then lets it go. */
  static void pressUntil(int key, Callable<Boolean> done) throws Exception {
    // The release sits in finally so a timeout never leaves the key held; the 200 ms pause after
    // it keeps one press apart from the next.
    keyDown(key);
    try {
      waitFor(done, 5000);
    } finally {
      keyUp(key);
    }
    Thread.sleep(200);
  }

  static void pressUntilState(int key, final int state) throws Exception {
    pressUntil(key, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num("state") == state;
      }
    });
  }

  static void waitForState(final int state, long millis) throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return num("state") == state;
      }
    }, millis);
  }

  /**
   * Polls every 5 ms; canvas is still null while start waits for it, so the message shows ? then
   * instead of reading the state.
   */
  static void waitFor(Callable<Boolean> done, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out; state " + (canvas == null ? "?" : String.valueOf(get("state"))));
      }
      Thread.sleep(5);
    }
  }
}
