/*
 * Follows one game through every pause-menu entry: resume, help and back into play, main menu, and
 * exit. pause() opens the pause state (80) with the left soft key. choose holds DOWN until
 * pauseIndex reaches the entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class PauseMenuTest {
  private static void pause() throws Exception {
    Phone.pressUntilState(Phone.SOFT_LEFT, 80);
  }

  private static void choose(int entry) throws Exception {
    Phone.pressUntil(Phone.DOWN, Phone.is("pauseIndex", entry));
  }

  @Test
  public void resumeHelpAndBackIntoTheGameThenMainMenuThenExit() throws Exception {
    Phone.startToMenu();
    Phone.newGame();

    pause();
    // UP wraps pauseIndex round to 4; entry 1 and the right soft key each return to play.
    Phone.pressUntil(Phone.UP, Phone.is("pauseIndex", 4));
    choose(1);
    Phone.pressUntilState(Phone.SOFT_LEFT, 30);
    pause();
    Phone.pressUntilState(Phone.SOFT_RIGHT, 30);

    pause();
    choose(3);
    Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    // Help from the pause menu shows the main menu's page 3, yet its right soft key goes back to
    // play, still in stage 1.
    assertEquals(3, Phone.num("menuPage"));
    Phone.pressUntil(Phone.DOWN, Phone.is("helpPage", 1));
    Phone.pressUntilState(Phone.SOFT_RIGHT, 30);
    assertEquals(1, Phone.num("stage"));
    // Back from the help, the play clock holds the time paused, not the moment of the pause.
    assertTrue((Long) Phone.get("pausedTime") < 60000L);

    pause();
    choose(2);
    Phone.pressUntilState(Phone.SOFT_LEFT, 60);
    assertEquals(0, Phone.num("menuPage"));
    assertEquals(0, Phone.num("menuIndex"));

    Phone.newGame();
    pause();
    choose(4);
    // Entry 4 ends the MIDlet, so after the press no state is awaited, only its exit.
    Phone.keyDown(Phone.SOFT_LEFT);
    Phone.waitForExit();
  }
}
