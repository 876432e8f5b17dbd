/*
 * Boots the game, waits for states 10 then 70, then presses the right soft key until state 60.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void logoThenIntroThenMainMenu() throws Exception {
    Phone.start();
    Phone.waitForState(10, 5000);
    Phone.waitForState(70, 10000);
    Phone.pressUntilState(Phone.SOFT_RIGHT, 60);
    assertEquals(60, Phone.num("state"));
  }
}
