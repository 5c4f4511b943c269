/*
 * Tile map read from a big-endian binary file under data/, holding one or more tile layers and an
 * optional byte mask. TileMapLoader builds it and sets each layer's texture; setOffsets must then
 * run before updateScroll or draw, since it fixes the texture column counts and the parallax
 * weights. Each frame updateScroll turns the camera's top-left corner into per-layer scroll
 * values, and draw renders the layers in file order.
 */
package cn.zaldelor.animation;

import java.io.DataInputStream;

public class TileMap implements com.badlogic.gdx.utils.Disposable {
	private TileLayer layers[];
	private int width;
	private int height;
	private TileMask mask;
	/**
	 * Per-layer parallax weights, created by setOffsets.
	 */
	private byte[] offsets;
	private boolean wrap;

	TileMap(String filename) {
		DataInputStream file = null;
		try {
			file = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + filename).read());
			// Per layer: tile size, grid size, texture name and grid cells; an optional mask follows.
			byte layerCount = file.readByte();
			layers = new TileLayer[layerCount];
			for (int i = 0; i < layerCount; i++) {
				layers[i] = new TileLayer();
				layers[i].tileHeight = file.readShort();
				layers[i].tileWidth = file.readShort();
				layers[i].rowCount = file.readShort();
				layers[i].columnCount = file.readShort();
				// Width and height come from the last layer read, and a mask replaces them.
				width = layers[i].tileWidth * layers[i].columnCount;
				height = layers[i].tileHeight * layers[i].rowCount;
				int length = file.readUnsignedByte();
				byte[] buf = new byte[length];
				// readFully waits for all length bytes, as one read may return fewer.
				file.readFully(buf, 0, length);
				// The name is decoded with the platform default charset.
				layers[i].path = "data/" + new String(buf,0,length);
				layers[i].cells = new short[layers[i].rowCount][layers[i].columnCount];
				for (int j = 0; j < layers[i].rowCount; j++) {
					for (int k = 0; k < layers[i].columnCount; k++) {
						layers[i].cells[j][k] = file.readShort();
					}
				}
				layers[i].map = this;
			}
			boolean hasMask = file.readBoolean();
			if (hasMask) {
				mask = new TileMask();
				mask.tileHeight = file.readShort();
				mask.tileWidth = file.readShort();
				mask.rowCount = file.readShort();
				mask.columnCount = file.readShort();
				width = mask.columnCount * mask.tileWidth;
				height = mask.rowCount * mask.tileHeight;
				mask.cells = new byte[mask.rowCount][mask.columnCount];
				for (int i = 0; i < mask.rowCount; i++) {
					for (int j = 0; j < mask.columnCount; j++) {
						mask.cells[i][j] = file.readByte();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}
	}
	
	public final void updateScroll(com.badlogic.gdx.graphics.OrthographicCamera camera){
		com.badlogic.gdx.math.Vector3 topLeft = new com.badlogic.gdx.math.Vector3();
		topLeft.set(0f,0f,0f);
		// Unprojecting screen point (0, 0) gives the world point at the top-left of the view; y is
		// then flipped against the map height.
		camera.unproject(topLeft);
		float scrollx = topLeft.x;
    	float scrolly = height - topLeft.y;			    	
    	for (int i = 0; i < layers.length; i++) {
    		// Layer x scroll is scaled by its weight over the last layer's, and the remainder
    		// becomes a draw offset. Example: weights {1, 2} and scrollx 100 give layer 0 scroll
    		// 50 with offset 50, and layer 1 scroll 100 with offset 0.
    		layers[i].setScroll(
    				offsets[i] * scrollx / offsets[layers.length-1],
    				scrolly,
    				scrollx - offsets[i] * scrollx / offsets[layers.length-1]);
    	}
	}
	
	public final void draw(com.badlogic.gdx.graphics.OrthographicCamera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
		for (int i = 0; i < layers.length; i++) {
			layers[i].draw(camera, batch);
		}
	}	


	/**
	 * Needs every layer texture set, since updateColumns divides the texture width by tileWidth.
	 * Layers beyond parallax's length reuse its last entry; a null parallax gives every layer
	 * offset 1.
	 */
	public final void setOffsets(boolean wrapped, byte[] parallax) {
		wrap = wrapped;
		offsets = new byte[layers.length];
		if (parallax == null) {
			for (int i = 0; i < layers.length; i++) {
				layers[i].updateColumns();
				offsets[i] = 1;
			}
		} else{
			for (int i = 0; i < layers.length; i++) {
				layers[i].updateColumns();
				if( i < parallax.length )
					offsets[i] = parallax[i];
				else
					offsets[i] = parallax[parallax.length-1];
			}
		}			
	}
	
	final TileLayer[] getLayers() {
		return layers;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	public final boolean isWrap() {
		return wrap;
	}

	@Override
	public void dispose() {
		// Only drops references to grids and layers; layer textures are not disposed here.
		if (layers != null) {
			for (int i = 0; i < layers.length; i++) {
				TileLayer layer = layers[i];
				if (layer.cells != null) {
					for (int j = 0; j < layer.rowCount; j++)
						layer.cells[j] = null;
					layer.cells = null;
				}
				layers[i] = null;
			}
		}
		if (mask != null) {
			if (mask.cells != null) {
				for (int i = 0; i < mask.rowCount; i++)
					mask.cells[i] = null;
				mask.cells = null;
			}
			mask = null;
		}
		offsets = null;
	}

}
