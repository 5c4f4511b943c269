/*
 * Script callback that queues assets named in a list passed as its first argument, choosing the
 * asset type by file suffix; nothing is loaded until the asset manager is updated.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class AssetPreloader implements ScriptCallback{
	
	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		ConfigNode files = (ConfigNode) input.get(0);
		if( files == null || files.size() <= 0 )
			return 0;
		// The list is read with indices 1 through size.
		for( int i=1;i<=files.size();i++){
			String fileName = ConfigValues.asString(files.get(i));
			if( fileName.endsWith("xani") ){
				BaseScreen.assetManager.load(fileName, AnimationData.class);
			}else if( fileName.endsWith("xmod") ){
				BaseScreen.assetManager.load(fileName, SpriteAtlas.class);
			}else if( fileName.endsWith("png") ){
				// Only textures get the data/ prefix here.
				BaseScreen.assetManager.load("data/" + fileName, com.badlogic.gdx.graphics.Texture.class);
			}
		}
		return 0;
    }
	
}
