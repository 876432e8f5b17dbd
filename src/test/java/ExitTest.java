import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
    Phone.startToMenu();
    Phone.openMenuItem(7);
    Phone.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !Phone.midletRunning();
      }
    }, 5000);
    assertFalse(Phone.midletRunning());
  }
}
