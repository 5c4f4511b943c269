package cn.zaldelor.animation;

public final class TileMapLoader extends com.badlogic.gdx.a.a.b_2 {
	private TileMap tileMap;
	public TileMapLoader(com.badlogic.gdx.a.a.e resolver){
		super(resolver);
	}

	@Override
	public final void a(String fileName, com.badlogic.gdx.a.c parameter) {
	}

	@Override
	public final Object a(com.badlogic.gdx.a.f am,
			String fileName, com.badlogic.gdx.a.c parameter) {
        // Runs after b, so tileMap is the map parsed there and its textures are already loaded.
        TileLayer[] layers = tileMap.getLayers();
        for( TileLayer layer : layers ){
        	layer.setTexture((com.badlogic.gdx.graphics.p) am.b( 
        			layer.path, com.badlogic.gdx.graphics.p.class));
        }
		return tileMap;
	}

	// Parses the map file and queues each layer's texture as a dependency.
	@Override
	public final com.badlogic.gdx.utils.a_2 b(String fileName, com.badlogic.gdx.a.c parameter) {
		com.badlogic.gdx.utils.a_2 deps = new com.badlogic.gdx.utils.a_2();		
		tileMap = new TileMap( fileName );
        TileLayer[] layers = tileMap.getLayers();
        for( TileLayer layer : layers ){
        	deps.a(new com.badlogic.gdx.a.a_2(layer.path, com.badlogic.gdx.graphics.p.class));
        }
        return deps;
	}

}
