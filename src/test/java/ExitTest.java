/*
 * Opening main-menu item 7 must end the MIDlet within 5 seconds.
 */
import org.junit.Test;

public class ExitTest {
  @Test
  public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
    Phone.startToMenu();
    Phone.openMenuItem(7);
    Phone.waitForExit();
  }
}
