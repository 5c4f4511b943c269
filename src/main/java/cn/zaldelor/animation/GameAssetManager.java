/*
 * Asset manager with custom loaders for animations, sprite atlases and tile maps on internal
 * files, plus blocking loads that pump update on the calling thread and unloads that skip missing
 * assets.
 */
package cn.zaldelor.animation;

public final class GameAssetManager extends com.badlogic.gdx.assets.AssetManager {
	
	GameAssetManager(){
		super();
		com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver resolver = new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver();
        setLoader(AnimationData.class, new AnimationLoader(resolver) );
        setLoader(SpriteAtlas.class, new AtlasLoader(resolver) );
        setLoader(TileMap.class, new TileMapLoader(resolver) );
	}
	
	public final static void reloadAnimationPages(){
		AnimationData.resetAll();
	}

	// Queues the asset and keeps updating the manager until it is loaded.
	public final <T> T getBlocking(final String fileName,
			final Class<T> type) {
		load(fileName, type);
		// update is true only once the whole queue is done; isLoaded exits earlier when this file
		// alone is ready, even if other queued assets remain.
		while( !update() ){
			Thread.yield();
			if( isLoaded(fileName) )
				break;
		}
		return get(fileName, type);
	}
	
	public final <T> T getBlockingWithParams(final String fileName,
			final Class<T> type, com.badlogic.gdx.assets.AssetLoaderParameters<T> params) {
		load(fileName, type,params);
		while( !update() ){
			Thread.yield();
			if( isLoaded(fileName) )
				break;
		}
		return get(fileName, type);
	}
	
	public final void unloadObject(Object obj){
		if( obj != null ){
			// Objects the manager holds no file name for are ignored.
			String name = getAssetFileName(obj);
			if( name != null )
				super.unload(name);
		}
	}
	
	@Override
	public final void unload(String fileName){
		// Names not currently loaded are skipped rather than passed to the base unload.
		if( isLoaded(fileName))
			super.unload(fileName);
	}
	
}
