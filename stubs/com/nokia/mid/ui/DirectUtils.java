// Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no registry serves:
// only the members that the game calls, done with MIDP 2.0's own Graphics and Image.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
  private DirectUtils() {
  }

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
      }

      public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Any other manipulation, combined flags included, draws unchanged here, unlike Nokia's,
        // which also rotates and flips vertically.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
      }
    };
  }

  /** A mutable image of that size, filled with the colour (its RGB part). */
  public static Image createImage(int width, int height, int argb) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(argb & 0xFFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}
