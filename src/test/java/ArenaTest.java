/*
 * Drives the arena, main-menu item 2, and checks that it opens at stage 7 with no lives to spare
 * and that its run time is kept only when it beats the stored best. beatTheArena wins the run by
 * holding each monster in turn at one hit point and lining the player up with it, so that shots
 * finish it, until play ends. storedBestTime reads the same value back from the record store. Both
 * tests begin on the cover that startToMenu leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The arena, stage 7; each test starts and ends on the cover. */
public class ArenaTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu();
  }

  /**
   * Record 3 holds a single long, the one RecordsTest finds as 1000000 on a first start.
   */
  private static long storedBestTime() throws Exception {
    return new DataInputStream(new ByteArrayInputStream(Phone.record(3))).readLong();
  }

  /**
   * Each boss in turn is brought to its last hit point and shot down; the last one, that comes
   * back while difficulty lasts, is met with none left. Returns the time of the run.
   */
  private static long beatTheArena() throws Exception {
    Phone.openMenuItem(2);
    Phone.waitForState(30, 10000);
    long end = System.currentTimeMillis() + 90000;
    // Polls every 5 ms while play lasts (state 30); the 90 s deadline turns a stuck run into a
    // failure rather than a hang.
    while (Phone.num("state") == 30) {
      assertTrue("arena not beaten", System.currentTimeMillis() < end);
      for (int[] monster : Phone.table("sprites")) {
        // Only the first active monster with column 15 at 3 is handled each turn; one with column
        // 2 at 7 also has bossPhase zeroed first.
        if (monster[4] != -1 && monster[15] == 3) {
          if (monster[2] == 7) {
            Phone.set("bossPhase", (byte) 0);
          }
          monster[3] = Math.min(monster[3], 1);
          Phone.alignWith(monster);
          break;
        }
      }
      Thread.sleep(5);
    }
    Phone.waitForState(90, 10000);
    // stageTime is read as soon as state 90 shows, before the wait for stageFinished to clear.
    long time = (Long) Phone.get("stageTime");
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !(Boolean) Phone.get("stageFinished");
      }
    }, 2000);
    Thread.sleep(200);
    Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    return time;
  }

  @Test
  public void arenaStartsStageSeven() throws Exception {
    Phone.openMenuItem(2);
    assertEquals(110, Phone.num("state"));
    assertEquals(7, Phone.num("stage"));
    Phone.waitForState(30, 10000);
    assertEquals(0, Phone.num("leftLives"));
    Phone.backToMenu();
  }

  @Test
  public void bestTimeIsStoredOnlyWhenBeaten() throws Exception {
    long time = beatTheArena();
    assertTrue(time > 0 && time < 1000000L);
    assertEquals(time, Phone.get("bestTime"));
    assertEquals(time, storedBestTime());

    // With bestTime set to 1 any second run is slower, so the field must stay 1 and record 3 must
    // keep the first time.
    Phone.set("bestTime", 1L);
    beatTheArena();
    assertEquals(1L, Phone.get("bestTime"));
    assertEquals(time, storedBestTime());
  }
}
