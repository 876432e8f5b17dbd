/*
 * Checks stage 1's rules for touch damage and lives, for the gauge's forms and for the boss's
 * reactions to damage. The tests write into the canvas's own fields and arrays through Phone and
 * then watch what the game does with them. @Before gives each test a fresh game with auto-fire
 * off, and @After goes back to the cover through the pause menu, so tests don't share play state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play in stage 1, auto-fire off; each test starts a new game from the cover. */
public class CombatTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu();
  }

  @Before
  public void newGameWithoutAutoFire() throws Exception {
    Phone.newGame();
    Phone.setAutoFire(false);
  }

  @After
  public void backToMenu() throws Exception {
    Phone.backToMenu();
  }

  @Test
  public void touchDamageLeavesZeroHitPointsAliveAndBelowZeroCostsALife() throws Exception {
    // The array is the game's own, so writing hit points into column 3 here changes the live
    // player, and later reads see the game's updates.
    final int[][] player = Phone.table("playerData");
    player[0][3] = 10;
    // Only monsters with touch damage 10 are steered into, so 10 hit points end at exactly 0.
    Phone.steerIntoMonsters(10, new Callable<Boolean>() {
      public Boolean call() {
        return player[0][3] != 10;
      }
    }, 60000);
    assertEquals(0, player[0][3]);
    assertFalse((Boolean) Phone.get("playerDying"));
    assertTrue((Boolean) Phone.get("invincible"));
    assertTrue(Phone.num("invincibleFrames") > 0 && Phone.num("invincibleFrames") <= 20);

    // Invincibility must run out first, which is why this wait also gets 60 s; a second hit of 10
    // takes 0 to -10.
    Phone.steerIntoMonsters(10, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return (Boolean) Phone.get("playerDying");
      }
    }, 60000);
    assertEquals(-10, player[0][3]);
    assertEquals(2, Phone.num("leftLives"));
    // The life count is still 2 while dying and drops to 1 afterwards, when hit points are back at
    // 100.
    Phone.waitFor(Phone.is("leftLives", 1), 5000);
    assertFalse((Boolean) Phone.get("playerDying"));
    assertEquals(100, player[0][3]);
  }

  @Test
  public void theGaugeChangesTheFormUpAndDrainsItBack() throws Exception {
    // 199 is one below the change: after half a second the form is still 1 and morphTimer still
    // -1.
    Phone.set("gauge", (short) 199);
    Thread.sleep(500);
    assertEquals(1, Phone.num("formation"));
    assertEquals(-1, Phone.num("morphTimer"));

    Phone.set("gauge", (short) 200);
    Phone.waitFor(Phone.is("formation", 2), 5000);
    assertEquals(1, Phone.num("hitBoxIndex"));
    assertEquals(24, Phone.num("bulletType"));
    assertTrue((Boolean) Phone.get("evolving"));

    // Once form 3 is reached from 900, the gauge reads at most 400.
    Phone.set("gauge", (short) 900);
    Phone.waitFor(Phone.is("formation", 3), 5000);
    assertFalse((Boolean) Phone.get("evolving"));
    assertEquals(8, Phone.num("bulletType"));
    assertTrue(Phone.num("gauge") <= 400);

    // In form 3 the gauge drains, and empty it changes back to form 1.
    Phone.set("gauge", (short) 3);
    Phone.waitFor(Phone.is("gauge", 0), 3000);
    Phone.waitFor(Phone.is("formation", 1), 5000);
    assertTrue((Boolean) Phone.get("evolving"));
    assertEquals(24, Phone.num("bulletType"));
    assertEquals(0, Phone.num("hitBoxIndex"));
  }

  @Test
  public void theBossReactsOnlyToHitsThatCrossTwoThirdsOrOneThirdOfItsHitPoints() throws Exception {
    Phone.setAutoFire(true);
    Phone.set("levelThreshold", (short) 0);
    // levelThreshold 0 brings on the boss scene; at step 7 the boss is in play with 12000 hit
    // points and phase 3.
    Phone.playBossScene(Phone.is("sceneStep", 7), null, 30000);
    final int[] boss = Phone.table("sprites")[Phone.num("bossIndex")];
    assertEquals(12000, Phone.num("bossMaxHp"));
    assertEquals(3, Phone.num("bossPhase"));
    // True while bossAttack is -1; each call also nudges the player into the boss's line so
    // auto-fire keeps hitting it.
    Callable<Boolean> reacting = new Callable<Boolean>() {
      public Boolean call() throws Exception {
        Phone.alignWith(boss);
        return Phone.num("bossAttack") == -1;
      }
    };

    // With 12000 maximum the marks are 8000 (two thirds) and 4000 (one third); 8100 is crossed by
    // the next hits, so a reaction must follow and bossPhase drop to 2.
    boss[3] = 8100;
    Phone.waitFor(reacting, 20000);
    assertTrue(boss[3] < 8000);
    Phone.waitFor(Phone.is("bossPhase", 2), 10000);

    // 7000 lies between the marks, so through 3 s of hits reacting must stay false and hit points
    // stay above 4000.
    boss[3] = 7000;
    long quiet = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < quiet) {
      assertFalse(reacting.call());
    }
    assertTrue(boss[3] < 7000 && boss[3] > 4000);

    boss[3] = 4100;
    Phone.waitFor(reacting, 20000);
    assertTrue(boss[3] < 4000);
    // Both reactions spent, the boss leaves with its hit points above 2000.
    Phone.waitFor(Phone.is("sceneStep", 10), 10000);
    assertTrue(boss[3] > 2000);
    Phone.playBossScene(Phone.is("state", 50), null, 30000);
    Phone.waitForState(30, 20000);
  }
}
