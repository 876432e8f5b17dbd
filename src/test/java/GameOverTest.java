/*
 * Loses games on purpose and follows what comes after: three continues back into stage 1 and then
 * the result, or a declined continue that leads to high-score name entry. loseTheLastLife is
 * shared by both tests and ends in state 40. The second test edits the name through nameChars, the
 * game's live array. It then checks both the table that is shown and its stored form in record 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Game over, its continues and the result; both tests start on the cover. */
public class GameOverTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.startToMenu();
  }

  /** On the last life, with one hit point left, runs into a monster and waits for game over. */
  private static void loseTheLastLife() throws Exception {
    // With no lives and 1 hit point any touch is fatal, so steerIntoMonsters gets 0 to accept any
    // touch damage.
    Phone.set("leftLives", (byte) 0);
    Phone.table("playerData")[0][3] = 1;
    Phone.steerIntoMonsters(0, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return (Boolean) Phone.get("playerDying");
      }
    }, 60000);
    Phone.waitForState(40, 5000);
  }

  @Test
  public void continueThreeTimesAtMostThenTheResult() throws Exception {
    Phone.newGame();
    Phone.setAutoFire(false);
    // continueChosen is true each time, so the left soft key continues; the score's last digit
    // counts the continues so far, and each restores 2 lives at stage 1.
    for (int continues = 1; continues <= 3; continues++) {
      loseTheLastLife();
      assertEquals(true, Phone.get("continueChosen"));
      Phone.pressUntilState(Phone.SOFT_LEFT, 30);
      assertEquals(continues, Phone.num("score") % 10);
      assertEquals(2, Phone.num("leftLives"));
      assertEquals(1, Phone.num("stage"));
    }
    // A fourth game over offers no continue: the left soft key leads to the cover, and lastScore
    // is 3, the score the continues built up.
    loseTheLastLife();
    Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    assertEquals(3, Phone.num("lastScore"));
    assertEquals(0, Phone.num("menuPage"));
  }

  @Test
  public void declineThenEnterANewHighScoreThatIsStoredAndShownInItsPlace() throws Exception {
    Phone.newGame();
    Phone.set("score", 75);
    loseTheLastLife();
    // LEFT flips continueChosen to false, and the left soft key then leads to state 100 instead of
    // play.
    Phone.pressUntil(Phone.LEFT, new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !(Boolean) Phone.get("continueChosen");
      }
    });
    Phone.pressUntilState(Phone.SOFT_LEFT, 100);
    assertEquals(75, Phone.num("lastScore"));

    final char[] name = (char[]) Phone.get("nameChars");
    assertEquals(0, Phone.num("nameCursor"));
    // DOWN steps the letter forward and wraps from Z to A; UP steps it back from A to Z.
    for (final char letter : "XYZA".toCharArray()) {
      Phone.pressUntil(Phone.DOWN, new Callable<Boolean>() {
        public Boolean call() {
          return name[0] == letter;
        }
      });
    }
    Phone.pressUntil(Phone.UP, new Callable<Boolean>() {
      public Boolean call() {
        return name[0] == 'Z';
      }
    });
    // LEFT from position 0 wraps to 2 and RIGHT from 2 wraps to 0, so the name ends as ZXV.
    Phone.pressUntil(Phone.LEFT, Phone.is("nameCursor", 2));
    Phone.pressUntil(Phone.UP, new Callable<Boolean>() {
      public Boolean call() {
        return name[2] == 'V';
      }
    });
    Phone.pressUntil(Phone.RIGHT, Phone.is("nameCursor", 0));
    Phone.pressUntil(Phone.RIGHT, Phone.is("nameCursor", 1));
    Phone.pressUntil(Phone.DOWN, new Callable<Boolean>() {
      public Boolean call() {
        return name[1] == 'X';
      }
    });
    Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    assertEquals(1, Phone.num("menuPage"));

    // 75 takes third place between 100 and 50 and pushes the starting table's 20 out; record 1
    // holds five ints, then all names as one UTF string of three letters each.
    String[] names = {"WWW", "WWW", "ZXV", "WWW", "WWW"};
    int[] scores = {200, 100, 75, 50, 40};
    assertArrayEquals(names, (String[]) Phone.get("highScoreNames"));
    assertArrayEquals(scores, (int[]) Phone.get("highScores"));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record(1)));
    for (int i = 0; i < 5; i++) {
      assertEquals(scores[i], in.readInt());
    }
    assertEquals("WWWWWWZXVWWWWWW", in.readUTF());
  }
}
