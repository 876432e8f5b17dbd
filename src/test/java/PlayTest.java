/*
 * Plays the opening of stage 1 from a fresh start: movement, auto-fire and manual fire, then the
 * sound and auto-fire settings as stored in record 2, the bomb and the special attack. The
 * player's row is taken once as the game's live array, so each later check sees current positions
 * and energy.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class PlayTest {
  @Test
  public void newGamePlaysStageOne() throws Exception {
    Phone.startToMenu();
    // Item 0 goes through state 110 before play, state 30.
    Phone.openMenuItem(0);
    assertEquals(110, Phone.num("state"));
    assertEquals(1, Phone.num("stage"));
    Phone.waitForState(30, 10000);
    final int[][] player = Phone.table("playerData");

    // Movement shows as a change of more than 10 in x, then in y, while the key is held.
    final int x = player[0][0];
    Phone.pressUntil(Phone.RIGHT, new Callable<Boolean>() {
      public Boolean call() {
        return player[0][0] > x + 10;
      }
    });
    final int y = player[0][1];
    Phone.pressUntil(Phone.DOWN, new Callable<Boolean>() {
      public Boolean call() {
        return player[0][1] > y + 10;
      }
    });

    // Auto-fire is on by default: shots fly, and one brings a monster down for its score.
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        // Column 2 of a shot row is -1 when the row is unused.
        return Phone.anyActive("playerShots", 2);
      }
    }, 2000);
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.num("killCount") > 0;
      }
    }, 30000);
    assertTrue(Phone.num("score") > 0);
    // In the first stage the overall score and the stage's score agree.
    assertEquals(Phone.num("score"), Phone.num("stageScore"));

    // # turns auto-fire off and stores it; then only the 9 key fires.
    Phone.setAutoFire(false);
    assertArrayEquals(new byte[] {1, 0}, Phone.record(2));
    // Shots already in flight must leave first; 500 ms more with none shows that no new ones start
    // without a key.
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !Phone.anyActive("playerShots", 2);
      }
    }, 5000);
    Thread.sleep(500);
    assertTrue(!Phone.anyActive("playerShots", 2));
    // pressUntil takes a key code, and the char '9' is passed as its code.
    Phone.pressUntil('9', new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.anyActive("playerShots", 2);
      }
    });
    // * turns the sound off and stores it.
    final byte[] settings = (byte[]) Phone.get("settingsRecord");
    Phone.pressUntil(Phone.STAR, new Callable<Boolean>() {
      public Boolean call() {
        return settings[0] == 0;
      }
    });
    assertArrayEquals(new byte[] {0, 0}, Phone.record(2));

    // The 1 key sets off a bomb, which uses up one of three.
    assertEquals(3, Phone.num("bombsLeft"));
    Phone.pressUntil('1', new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return (Boolean) Phone.get("bombActive");
      }
    });
    // By the time bombsLeft reads 2, bombActive must be off again.
    Phone.waitFor(Phone.is("bombsLeft", 2), 10000);
    assertTrue(!(Boolean) Phone.get("bombActive"));
    // The 7 key spends the energy on a special attack.
    assertEquals(100, player[0][4]);
    Phone.pressUntil('7', new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return (Boolean) Phone.get("specialActive");
      }
    });
    // The energy in column 4 goes from 100 to 0 in one use, and specialTimer starts above 100.
    assertEquals(0, player[0][4]);
    assertTrue(Phone.num("specialTimer") > 100);

    assertEquals(30, Phone.num("state"));
  }
}
