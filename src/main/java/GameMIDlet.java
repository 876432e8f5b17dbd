/*
 * Builds a GameCanvas in the constructor, shows and starts it, and shuts everything down through
 * exitGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
  private GameCanvas canvas;

  public GameMIDlet() {
    canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(canvas);
    canvas.startGame();
  }
  
  public void pauseApp() {
  }

  public void startApp() {
  }

  /**
   * Stops the canvas first, then clears the display before reporting destruction.
   */
  public void exitGame() {
      canvas.stopGame();
      Display.getDisplay(this).setCurrent(null);
      destroyApp(true);
  }

  public void destroyApp(boolean p_unconditional) {
    notifyDestroyed();
  }
}
