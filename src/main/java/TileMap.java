/*
 * Holds a grid of tile indices and paints the visible part of it, with the view moved by scroll
 * offsets and the columns wrapping around. A caller sizes the grid with setup, which marks every
 * cell -1 as empty. loadMap then fills the grid from a resource, and createTileImages cuts a strip
 * image into the tiles that the indices select. The mode field chooses both how far into the map
 * resource reading starts and which strip is loaded. paint turns the scroll values into a starting
 * cell and a pixel offset. scrollBy and setScroll move the view.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	int viewWidth, viewHeight;
	Image[] tiles;
	/**
	 * Indexed as [column][row]; each entry selects an image in tiles, and -1 leaves the cell
	 * blank.
	 */
	public byte[][] tileGrid;
	byte[][] tileMask;
	byte[][] spareGrid;
	int mode = 1;
	int cols = 8;
	int rows = 32;
	int w = 16;
	int h = 16;
	int tileSetOffset = 0;
	public int scrollX, scrollY;
	public int scrollDistance = 0;
	int alignX = 0, alignY = 0;
	int x = 0;
	int y = 0;
	int startColumn = 0;
	int startRow = 0;
	int blockX = 0;
	int blockY = 0;

	// ============================================================================

	public void moveY(int dy) {
		scrollY = scrollY + dy;
	}

	public void resetY() {
		scrollY = 0;
	}

	// ============================================================================

	public void resetDrawState() {
		alignX = 0;
		alignY = 0;
		x = 0;
		y = 0;
		startColumn = 0;
		startRow = 0;
		blockX = 0;
		blockY = 0;
	}

	// ===========================================================================

	public void setup(int p_viewWidth, int p_viewHeight, int p_backWidth, int p_backHeight, int p_cellWidth, int p_cellHeight, int p_mode, int p_xOffset, int p_yOffset) {
		viewWidth = p_viewWidth;
		viewHeight = p_viewHeight;
		scrollY = p_yOffset;
		scrollX = p_xOffset;
		h = p_cellHeight;
		w = p_cellWidth;
		cols = p_backWidth;
		rows = p_backHeight;
		mode = p_mode;
		tileGrid = null;
		// The grid is allocated as [cols][rows] to match the indexing in paint and loadMap, so
		// cells that are never loaded draw nothing.
		tileGrid = new byte[cols][rows];
		int i, j;
		for (i = 0; i < cols; i++) {
			for (j = 0; j < rows; j++) {
				tileGrid[i][j] = -1;
			}
		}
	}

	// ===========================================================================

	public void releaseImages(int animationCount, int p1, int p2) {
		// Release the back tile images
		for (int t = 0; t < animationCount; t++) {
			tiles[t] = null;
		}
	}

	// ===========================================================================

	public void paint(Graphics g) {

		try {
			// ---------------------------------------------------------------------

			// negative scroll positions are folded into the positive range
		if (scrollX<= 0){
		// Negative scroll values are folded into 0..1023 first; e.g. scrollX -5 with h 16 gives
		// 1019, so alignX -11 and startColumn 63, and scrollX 0 gives 0.
		alignX = (-((scrollX% 1024 + 1024) % 1024)% h) ; 
		}else{
		// Positive scrollX gives a negative pixel offset; e.g. scrollX 40 with h 16 gives alignX
		// -8, so the first column starts 8 pixels left of the view.
		alignX = -(scrollX % h);
		}
			alignY = -(scrollY % w);

			if (scrollX <= 0) {
				startColumn = (((scrollX % 1024 + 1024) % 1024) / h);
			} else {
				startColumn = (scrollX / h);
			}

			startRow = scrollY / h;

			// ------------------------------------------------------------------------

			y = alignY;
			blockY = startRow;
			// Drawing continues while the cell's top-left corner is inside the view, so partly
			// visible cells at the right and bottom edges are drawn too; cells outside the grid
			// are skipped.
			while (y < viewHeight) {
				x = alignX;
				blockX = startColumn;
				while (x < viewWidth) {
					if (blockX >= 0 && blockX < cols) {
						if (blockY >= 0 && blockY < rows) { //map index
							if (tileGrid[blockX][blockY] != -1)
								g.drawImage(tiles[tileGrid[blockX][blockY]], x,
										y, Graphics.TOP | Graphics.LEFT);
							
						}
					}
					blockX++;
					// The column index wraps after 64, so the map repeats sideways; e.g.
					// startColumn 63 draws column 63 and then column 0.
					if (blockX >= 64) blockX = blockX - 64;
					
					x += w; 
				}
				blockY++;
				
				y += h;

			}

		} catch (Exception exception) { 
			exception.printStackTrace();
			System.out.println("map "+tileGrid[blockX][blockY]);
			
		}
	}   

	public void loadMap() {
		byte[] data = new byte[3];  
		DataInputStream in;
		InputStream stream;
		try { 
			 
			stream = this.getClass().getResourceAsStream("map.png");						
			// Modes 2 and 5 read from the start of the resource, modes 1, 4 and 6 skip 512 bytes,
			// and any other mode skips 1024.
			if (mode != 5 && mode != 2) {
				if (mode == 1 || mode == 4 || mode ==6) {
					stream.skip(512);
				}
				else {
					stream.skip(1024);
				}
			}
			in = new DataInputStream(stream);
			// One byte is read per cell, column by column, so cols*rows bytes are consumed.
			for (int column = 0; column < cols; column++) {
				for (int row = 0; row < rows; row++) {
					data[0] = in.readByte();
					// A byte of -2 is stored as -1, so both values mean an empty cell.
					if (data[0] != -2) {
						tileGrid[column][row] = data[0];

					} else {
						tileGrid[column][row] = -1;
					}
				}
			}
			in.close();
		} catch (Exception e) { 
			System.out.println("Error" + e);
		} 
	}

	public Image loadImage(String filename, int size) {
		byte[] data = new byte[size];
		Image image;
		InputStream stream;

		try {
			stream = this.getClass().getResourceAsStream("/"+filename);
			// The first byte is skipped and the next size bytes are decoded as an image; any
			// exception returns null.
			stream.skip(1);
			new DataInputStream(stream).readFully(data);
			stream.close();
			image = Image.createImage(data, 0, data.length);

			return image;
		} catch (Exception e) {
		}
		return null;

	}
	// ===========================================================================

	public void createTileImages(int animationCount, int tile_width, int tile_height) {

		Image strip;
		
		try {
			tiles = new Image[animationCount];
			if (mode == 5 || mode == 2) {
				tileSetOffset = 0;
				strip = loadImage("1.p", 932);
			} else {
				if (mode == 1 || mode == 4 || mode ==6) {
					tileSetOffset = 16;
					strip = loadImage("2.p", 790);
				} else {
					tileSetOffset = 33;
					strip = loadImage("3.p", 574);
				}
			}
			for (int t = 0; t < animationCount; t++) {
				// Each tile is a new image onto which the strip is drawn shifted left by t tiles,
				// so tile t holds the t-th slice; e.g. t 2 with width 16 copies strip pixels 32 to
				// 47.
				tiles[t] = DirectUtils.createImage(tile_width, tile_height, 0x000000);
				tiles[t].getGraphics().drawImage(strip, -t*tile_width, 0, Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) { 
			System.out.println("Error" + e); 
		} 
	}

	//  =============================================================================
	 

	public void setScroll(int p_x, int p_y) {
		scrollX = p_x;
		scrollY = p_y;
		scrollDistance = 0;
	}

	public void scrollBy(int p_x) {
		scrollX = scrollX + p_x;
		// scrollDistance adds the size of every step, whatever its direction, until setScroll resets
		// it.
		scrollDistance = scrollDistance + (p_x > 0 ? p_x : -p_x);
		// Once scrollX reaches the map's pixel width cols*w, it wraps back; e.g. 8 columns of 16
		// give 128, so 130 becomes 2.
		if (scrollX >= (cols * w)) {
			scrollX = scrollX - (cols * w);// mod
		}
	}

	//============================================================================
	// ===========================================================================

}
