package cn.zaldelor.animation;

/**
 * The optional mask grid of a tile map; like TileLayer, cols is the vertical cell count and rows
 * the horizontal one.
 */
final class TileMask {
	short tileHeight;
	short tileWidth;
	short cols;
	short rows;
	byte[][] cells;
}
