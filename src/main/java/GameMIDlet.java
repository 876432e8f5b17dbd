import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
  private GameCanvas m_canvas;

  /**
   * The canvas is shown and started here, so startApp and pauseApp have nothing to do.
   */
  public GameMIDlet() {
    m_canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(m_canvas);
    m_canvas.startGame();
  }
  
  public void pauseApp() {
  }

  public void startApp() {
  }

  public void exitGame() {
      // Stops the canvas before the display is cleared and the MIDlet destroyed.
      m_canvas.stopGame();
      Display.getDisplay(this).setCurrent(null);
      destroyApp(true);
  }

  public void destroyApp(boolean p_unconditional) {
    notifyDestroyed();
  }
}
