/*
 * Asset loader for TileMap: getDependencies parses the file and asks for each layer texture, then
 * loadSync, on the rendering thread after those textures load, attaches them and returns the map.
 */
package cn.zaldelor.animation;

public final class TileMapLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader {
	/**
	 * Carries the map parsed in getDependencies to loadSync, so one file's pair of calls must
	 * finish before another file's getDependencies.
	 */
	private TileMap tileMap;
	public TileMapLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver){
		super(resolver);
	}

	/**
	 * Nothing happens off the main thread; all parsing is done in getDependencies.
	 */
	@Override
	public final void loadAsync(com.badlogic.gdx.assets.AssetManager am, String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
	}

	@Override
	public final Object loadSync(com.badlogic.gdx.assets.AssetManager am,
			String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
        // Runs after getDependencies, so tileMap is the map parsed there and its textures are already loaded.
        TileLayer[] layers = tileMap.getLayers();
        for( TileLayer layer : layers ){
        	layer.setTexture(am.get( 
        			layer.path, com.badlogic.gdx.graphics.Texture.class));
        }
		return tileMap;
	}

	// Parses the map file and queues each layer's texture as a dependency.
	@Override
	public final com.badlogic.gdx.utils.Array getDependencies(String fileName, com.badlogic.gdx.files.FileHandle file, com.badlogic.gdx.assets.AssetLoaderParameters parameter) {
		com.badlogic.gdx.utils.Array deps = new com.badlogic.gdx.utils.Array();		
		tileMap = new TileMap( fileName );
        TileLayer[] layers = tileMap.getLayers();
        for( TileLayer layer : layers ){
        	// Layer paths already carry the data/ prefix.
        	deps.add(new com.badlogic.gdx.assets.AssetDescriptor(layer.path, com.badlogic.gdx.graphics.Texture.class));
        }
        return deps;
	}

}
