/*
 * Tests TileMap scrolling and wrapped painting. The game is started once for the class, and each
 * test builds its own map through stageMap. The first test checks scrollX and scrollDistance after
 * steps of different sizes. The second paints near the right edge and samples the centre of each
 * tile.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TileMap as setupIntroScene sets it up: 64 columns of 8 rows of 16-pixel tiles, mode 2. */
public class TileMapTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  private static TileMap stageMap() {
    TileMap map = new TileMap();
    map.resetDrawState();
    map.setup(128, 128, 64, 8, 16, 16, 2, 800, 0);
    map.createTileImages(16, 16, 16);
    map.loadMap();
    return map;
  }

  @Test
  public void scrollingWrapsAtTheMapsWidthAndCountsEveryStepsSize() {
    TileMap map = stageMap();
    for (int i = 0; i < 223; i++) {
      map.scrollBy(1);
    }
    // 1023 is one pixel short of the map's 1024-pixel width (64 columns of 16).
    assertEquals(1023, map.scrollX);
    // 1023 + 3 = 1026, which wraps by 1024 to 2.
    map.scrollBy(3);
    assertEquals(2, map.scrollX);
    // Scrolling left past zero gives -2, which is not wrapped back to the right end.
    map.scrollBy(-4);
    assertEquals(-2, map.scrollX);
    // 223 + 3 + 4 = 230, because every step's size is added, the leftward one included.
    assertEquals(230, map.scrollDistance);
    map.setScroll(16, 0);
    assertEquals(0, map.scrollDistance);
    assertEquals(16, map.scrollX);
  }

  @Test
  public void paintShowsColumnZeroAfterTheLastColumn() {
    TileMap map = stageMap();
    // With column 60 at the left edge, columns 60 to 63 fill the first 64 pixels and, by wrapping,
    // columns 0 to 3 fill the rest.
    map.setScroll(60 * 16, 0);
    Image screen = Image.createImage(128, 128);
    int[] pixel = new int[1];
    screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    int background = pixel[0];
    map.paint(screen.getGraphics());
    int drawn = 0;
    for (int row = 0; row < 8; row++) {
      for (int view = 0; view < 8; view++) {
        int column = (60 + view) % 64;
        // Samples each 16-pixel cell at its centre; a tileGrid value of -1 means that cell should
        // stay background.
        screen.getRGB(pixel, 0, 1, view * 16 + 8, row * 16 + 8, 1, 1);
        boolean tile = map.tileGrid[column][row] != -1;
        assertEquals("column " + column + " row " + row, tile, pixel[0] != background);
        // Counts only wrapped columns 0 to 3 that hold a tile, so the final check proves the wrap
        // drew something.
        drawn += tile && column < 60 ? 1 : 0;
      }
    }
    assertEquals(true, drawn > 0);
  }
}
