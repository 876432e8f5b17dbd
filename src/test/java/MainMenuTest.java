/*
 * Walks the main menu's eight items and the settings, help, high-score and about pages they open.
 * Each check reads the canvas fields that follow the key presses, and the records that settings
 * and scores are kept in. Phone.openMenuItem does the moving to an item. Each test returns to page
 * 0 with the right soft key, and @After both checks that and sets menuIndex back to item 0 for the
 * next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the pages it opens; each test starts and ends on the cover. */
public class MainMenuTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu();
  }

  @After
  public void backOnCover() throws Exception {
    assertEquals(60, Phone.num("state"));
    assertEquals(0, Phone.num("menuPage"));
    Phone.pressUntil(Phone.LEFT, armorIs(0));
  }

  /**
   * Predicate on menuIndex, evaluated on every poll of pressUntil.
   */
  private static Callable<Boolean> armorIs(final int item) {
    return new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.num("menuIndex") == item;
      }
    };
  }

  @Test
  public void eightItemsWrapBothWaysAndTheLeftSoftKeyOpensOne() throws Exception {
    // LEFT from item 0 wraps to 7 and RIGHT from 7 wraps to 0; the index then moves on to 5, which
    // opens page 1.
    Phone.pressUntil(Phone.LEFT, armorIs(7));
    Phone.pressUntil(Phone.RIGHT, armorIs(0));
    Phone.pressUntil(Phone.RIGHT, armorIs(1));
    Phone.pressUntil(Phone.RIGHT, armorIs(5));
    Phone.pressUntil(Phone.SOFT_LEFT, Phone.is("menuPage", 1));
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
  }

  @Test
  public void settingsToggleSoundAndAutoFireAndStoreThem() throws Exception {
    Phone.openMenuItem(3);
    assertEquals(2, Phone.num("menuPage"));
    // The live settings array: entry 0 is sound, entry 1 auto-fire, both 1 at the start.
    final byte[] settings = (byte[]) Phone.get("settingsRecord");
    assertArrayEquals(new byte[] {1, 1}, settings);
    // LEFT flips the focused setting, sound at first; DOWN moves focus to auto-fire, which RIGHT
    // then flips.
    Phone.pressUntil(Phone.LEFT, new Callable<Boolean>() {
      public Boolean call() {
        return settings[0] == 0;
      }
    });
    Phone.pressUntil(Phone.DOWN, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return (Boolean) Phone.get("autoFireFocused");
      }
    });
    Phone.pressUntil(Phone.RIGHT, new Callable<Boolean>() {
      public Boolean call() {
        return settings[1] == 0;
      }
    });
    assertEquals(0, settings[0]);
    // Record 2 keeps the old values while the page is open; the right soft key writes the new
    // ones.
    assertArrayEquals("saved only on leaving", new byte[] {1, 1}, Phone.record(2));
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
    assertArrayEquals(new byte[] {0, 0}, Phone.record(2));
    // The second visit restores both to 1 so that record 2 ends as it began; focus is still on
    // auto-fire on reopening, which is why LEFT flips entry 1 first.
    Phone.openMenuItem(3);
    Phone.pressUntil(Phone.LEFT, new Callable<Boolean>() {
      public Boolean call() {
        return settings[1] == 1;
      }
    });
    Phone.pressUntil(Phone.UP, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !(Boolean) Phone.get("autoFireFocused");
      }
    });
    Phone.pressUntil(Phone.RIGHT, new Callable<Boolean>() {
      public Boolean call() {
        return settings[0] == 1;
      }
    });
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
    assertArrayEquals(new byte[] {1, 1}, Phone.record(2));
  }

  @Test
  public void helpHasSixPagesThatWrapBothWaysThenGoesBack() throws Exception {
    // Help is page 3 and starts at helpPage 0; UP wraps to 5, DOWN wraps back to 0, and then DOWN
    // steps through every page.
    Phone.openMenuItem(4);
    assertEquals(3, Phone.num("menuPage"));
    assertEquals(0, Phone.num("helpPage"));
    Phone.pressUntil(Phone.UP, Phone.is("helpPage", 5));
    Phone.pressUntil(Phone.DOWN, Phone.is("helpPage", 0));
    for (int page = 1; page <= 5; page++) {
      Phone.pressUntil(Phone.DOWN, Phone.is("helpPage", page));
    }
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
  }

  @Test
  public void highScoresShowTheFiveStoredNamesAndScores() throws Exception {
    // Record 1 is read before the page opens: five ints, then one UTF string with three letters
    // per name.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record(1)));
    int[] scores = new int[5];
    for (int i = 0; i < 5; i++) {
      scores[i] = in.readInt();
    }
    String names = in.readUTF();
    Phone.openMenuItem(5);
    assertEquals(1, Phone.num("menuPage"));
    // These are the starting table's scores; name i is characters 3i to 3i+2 of the string, so for
    // i = 2 it is substring(6, 9).
    assertArrayEquals(new int[] {200, 100, 50, 40, 20}, scores);
    assertArrayEquals(scores, (int[]) Phone.get("highScores"));
    String[] shown = (String[]) Phone.get("highScoreNames");
    for (int i = 0; i < 5; i++) {
      assertEquals(names.substring(i * 3, i * 3 + 3), shown[i]);
    }
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
  }

  @Test
  public void aboutIsShownAndGoesBack() throws Exception {
    // About is page 5.
    Phone.openMenuItem(6);
    assertEquals(5, Phone.num("menuPage"));
    Phone.pressUntil(Phone.SOFT_RIGHT, Phone.is("menuPage", 0));
  }
}
