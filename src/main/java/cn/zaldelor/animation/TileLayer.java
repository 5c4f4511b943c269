package cn.zaldelor.animation;

/**
 * One grid of tiles; cells is indexed [row][column].
 */
final class TileLayer {
	String path;
	short rowCount;
	short columnCount;
	short tileWidth;
	short tileHeight;
	private com.badlogic.gdx.graphics.Texture texture;
	private int texColumns;
	private float scrollX;
	private float scrollY;
	private float offsetX;
	private float offsetY;
	short[][] cells;
	TileMap map;

	final void updateColumns() {
		texColumns = texture.getWidth() / tileWidth;
	}
	
    final void setScroll(float sx, float sy, float ox){
    	scrollX = sx;
    	scrollY = sy;
    	offsetX = ox;
    	offsetY = 0;
    }	

	final void draw(com.badlogic.gdx.graphics.OrthographicCamera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {		
		// Pixel offset inside the first tile; for negative scroll it is shifted to stay within one
		// tile.
		float x = scrollX > 0 ? scrollX % tileWidth : tileWidth + scrollX
				% tileWidth;
		float y = scrollY > 0 ? scrollY % tileHeight : tileHeight + scrollY
				% tileHeight;
		int top;
		// Integer division truncates toward zero, so negative scroll steps back one tile to floor
		// the index.
		if (scrollY > 0)
			top = (int) scrollY / tileHeight;
		else
			top = (int) scrollY / tileHeight - 1;
		int left;
		if (scrollX > 0)
			left = (int) scrollX / tileWidth;
		else
			left = (int) scrollX / tileWidth - 1;
		// Visible tile count plus one spare on each side, scaled by camera.zoom. Example:
		// screenHeight 480, y 10, tileHeight 32 and zoom 1 give 1 + 15 + 1 = 17 rows.
		int rows = (int) (1 + ((int) (BaseScreen.screenHeight + y) / tileHeight + 1)
				* camera.zoom);
		int cols = (int) (1 + ((int) (x + BaseScreen.screenWidth) / tileWidth + 1)
				* camera.zoom);
		float drawY = map.getHeight() - scrollY - (tileHeight - y);
		float drawX;
		for (int i = top; i < top + rows; i++) {
			if (scrollX > 0)
				drawX = scrollX - scrollX % tileWidth;
			else
				drawX = scrollX - (tileWidth + scrollX % tileWidth);
			for (int j = left; j < left + cols; j++) {
				int row, col;
				// Java % keeps the sign, so a negative remainder is moved up by the count to wrap.
				if (map.isWrap()) {
					row = (i % this.rowCount + this.rowCount) % this.rowCount;
					col = (j % this.columnCount + this.columnCount) % this.columnCount;
				} else {
					row = i;
					col = j;
				}
				if ((row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount)) {
					// Negative cells are empty and draw nothing.
					if (cells[row][col] >= 0) {
						// Low 12 bits select the tile in the texture, the high 4 bits hold flip flags.
						int tx = (cells[row][col] & 0xfff) % texColumns
								* tileWidth;
						int ty = (cells[row][col] & 0xfff) / texColumns
								* tileHeight;
						// Flag bit 2 flips x and bit 1 flips y.
						int flags = (cells[row][col] >> 12) & 0xf;
						batch
								.draw(
										texture,
										offsetX + drawX,
										drawY - offsetY,
										0,
										0,
										tileWidth,
										tileHeight,
										1,
										1,
										0,
										tx,
										ty,
										tileWidth,
										tileHeight,
										(flags & 2) != 0,
										(flags & 1) != 0);						
					}
				}
				drawX += tileWidth;
			}
			drawY -= tileHeight;
		}
	}

	final void setTexture(com.badlogic.gdx.graphics.Texture t) {
		texture = t;
	}
	
}
