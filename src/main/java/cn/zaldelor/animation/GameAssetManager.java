package cn.zaldelor.animation;

public final class GameAssetManager extends com.badlogic.gdx.a.f {
	
	GameAssetManager(){
		super();
		com.badlogic.gdx.a.a.a.a_2 resolver = new com.badlogic.gdx.a.a.a.a_2();
        a(AnimationData.class, new AnimationLoader(resolver) );
        a(SpriteAtlas.class, new AtlasLoader(resolver) );
        a(TileMap.class, new TileMapLoader(resolver) );
	}
	
	public final static void releaseShared(){
		AnimationData.resetAll();
	}

	// Queues the asset and keeps updating the manager until it is loaded.
	public final Object getBlocking(final String fileName,
			final Class type) {
		c(fileName, type);
		while( !b() ){
			Thread.yield();
			if( b(fileName) )
				break;
		}
		return b(fileName, type);
	}
	
	public final Object getBlockingWithParams(final String fileName,
			final Class type, com.badlogic.gdx.a.c params) {
		b(fileName, type,params);
		while( !b() ){
			Thread.yield();
			if( b(fileName) )
				break;
		}
		return b(fileName, type);
	}
	
	public final void unloadObject(Object obj){
		if( obj != null ){
			String name = b(obj);
			if( name != null )
				super.a(name);
		}
	}
	
	@Override
	public final void a(String fileName){
		if( b(fileName))
			super.a(fileName);
	}
	
}
