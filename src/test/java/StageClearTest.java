/*
 * Clears stage 1 by letting its boss scene play out, then checks what follows: the summary's kill
 * bonus and stage 2's title, the ending after stage 6, and continuing from the stage kept in
 * record 4. clearStageOne drives playBossScene with a turn hook. The hook notes score and kills,
 * and at scene step 7 it puts the boss at 2001 hit points and keeps the player in its line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stage 1 cleared: its boss scene, the summary and what follows; each test starts on the cover. */
public class StageClearTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu();
  }

  /**
   * Plays stage 1 as if its length had passed: the boss scene, and the boss, brought to its last
   * hit points, driven off by the player's shots. Returns the score and kills before the summary.
   */
  static int[] clearStageOne() throws Exception {
    Phone.set("levelThreshold", (short) 0);
    // Filled on every turn, so it holds the last values seen before state 50, before the summary
    // adds anything.
    final int[] scoreAndKills = new int[2];
    Phone.playBossScene(Phone.is("state", 50), new Runnable() {
      // Makes the 2001 write happen once; writing it on each turn would undo the hits.
      boolean lastHitPoints;

      public void run() {
        try {
          scoreAndKills[0] = Phone.num("score");
          scoreAndKills[1] = Phone.num("killCount");
          if (Phone.num("sceneStep") == 7) {
            int[] boss = Phone.table("sprites")[Phone.num("bossIndex")];
            if (!lastHitPoints) {
              boss[3] = 2001;
              lastHitPoints = true;
            }
            Phone.alignWith(boss);
          }
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }, 60000);
    return scoreAndKills;
  }

  @Test
  public void summaryThenTheNextStagesTitle() throws Exception {
    Phone.newGame();
    // A kill is awaited first so that the bonus checked below is not zero.
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.num("killCount") > 0;
      }
    }, 30000);
    int[] scoreAndKills = clearStageOne();
    assertTrue(scoreAndKills[1] > 0);
    Phone.waitForState(110, 10000);
    // Each kill adds 20: from a score of 150 with 3 kills it reads 210.
    assertEquals(scoreAndKills[0] + scoreAndKills[1] * 20, Phone.num("score"));
    assertEquals(2, Phone.num("stage"));
    // Record 4's first byte now holds 2, the next stage.
    assertArrayEquals(new byte[] {2, 1}, Phone.record(4));
    Phone.waitForState(30, 10000);
    Phone.backToMenu();
  }

  @Test
  public void afterStageSixTheClosingTextThenTheResult() throws Exception {
    Phone.newGame();
    clearStageOne();
    // Changed while state 50 shows; after 40 ticks the state and stage must still be 50 and 6, and
    // the left soft key then leads to the cover or to state 100.
    Phone.set("stage", (byte) 6);
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.num("tick") > 40;
      }
    }, 10000);
    assertEquals(50, Phone.num("state"));
    assertEquals(6, Phone.num("stage"));
    Phone.pressUntil(Phone.SOFT_LEFT, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return Phone.num("state") != 50;
      }
    });
    assertTrue(Phone.num("state") == 60 || Phone.num("state") == 100);
    if (Phone.num("state") == 100) {
      Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    }
  }

  @Test
  public void continueStartsAtTheHighestStageReachedAsStored() throws Exception {
    Phone.newGame();
    clearStageOne();
    Phone.waitForState(30, 20000);
    assertEquals(2, Phone.record(4)[0]);
    Phone.backToMenu();
    // Item 1 starts at the stage held in record 4, with 2 lives.
    Phone.openMenuItem(1);
    assertEquals(110, Phone.num("state"));
    assertEquals(2, Phone.num("stage"));
    Phone.waitForState(30, 10000);
    assertEquals(2, Phone.num("leftLives"));
    Phone.backToMenu();
  }
}
