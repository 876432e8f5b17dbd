// Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no registry
// serves: only the members that the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 8192;

  /** Sets the colour of later drawing; MIDP 2.0 drawing has no alpha, so only the RGB part counts. */
  void setARGBColor(int argb);

  /** Draws the image, mirrored left to right when manipulation is FLIP_HORIZONTAL. */
  void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
