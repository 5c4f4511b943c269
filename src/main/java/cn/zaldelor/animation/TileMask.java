package cn.zaldelor.animation;

/**
 * The optional mask grid of a tile map; cells is indexed [row][column], as in TileLayer.
 */
final class TileMask {
	/**
	 * Sizes and counts are shorts, so each one stays at or below 32767.
	 */
	short tileHeight;
	short tileWidth;
	short rowCount;
	short columnCount;
	byte[][] cells;
}
