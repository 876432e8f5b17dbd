/*
 * Starts the game twice in one JVM with a record store kept in files. It checks the four records
 * written on a first start, then that an auto-fire change made in play is read back by the second
 * start. Before the first start, user.home is set to a new temporary directory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The record store "long", kept in files, over two starts of the game. */
public class RecordsTest {
  @Test
  public void firstStartWritesTheFourRecordsAndTheNextStartReadsThemBack() throws Exception {
    File home = Files.createTempDirectory("phone").toFile();
    System.setProperty("user.home", home.getPath());
    Phone.start("file");
    Phone.waitForState(70, 10000);
    // Record 1 is five ints and a UTF string of names, 2 the settings, 3 the best time as a long,
    // and 4 two bytes that StageClearTest sees become {2, 1} after stage 1.
    assertEquals(4, Phone.recordCount());
    DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Phone.record(1)));
    for (int score : new int[] {200, 100, 50, 40, 20}) {
      assertEquals(score, scores.readInt());
    }
    assertEquals("WWWWWWWWWWWWWWW", scores.readUTF());
    assertArrayEquals(new byte[] {1, 1}, Phone.record(2));
    assertEquals(1000000L, new DataInputStream(new ByteArrayInputStream(Phone.record(3))).readLong());
    assertArrayEquals(new byte[] {1, 1}, Phone.record(4));

    // Auto-fire off, set in play, is kept in record 2 for the next start.
    Phone.pressUntilState(Phone.SOFT_RIGHT, 60);
    Phone.newGame();
    Phone.setAutoFire(false);
    Phone.backToMenu();
    Phone.openMenuItem(7);
    Phone.waitForExit();

    Phone.start("file");
    Phone.waitForState(70, 10000);
    assertEquals(4, Phone.recordCount());
    // The second start's fields come from the store: the settings keep auto-fire off and the rest
    // keep their first values.
    assertArrayEquals(new byte[] {1, 0}, (byte[]) Phone.get("settingsRecord"));
    assertArrayEquals(new int[] {200, 100, 50, 40, 20}, (int[]) Phone.get("highScores"));
    assertEquals(1000000L, Phone.get("bestTime"));
    assertArrayEquals(new byte[] {1, 1}, (byte[]) Phone.get("progress"));
  }
}
