/*
 * Asset loader for SpriteAtlas. getDependencies parses the atlas file and asks the asset manager
 * to load its texture first, then loadSync attaches that texture and returns the atlas. The atlas
 * being built is kept in a field between the two calls, and no work is done in loadAsync.
 */
package cn.zaldelor.animation;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public final class AtlasLoader extends AsynchronousAssetLoader {
   /**
    * Set in getDependencies and read in loadSync for the same file.
    */
   private SpriteAtlas atlas;

   public AtlasLoader(FileHandleResolver resolver) {
      super(resolver);
   }

   /**
    * Runs after the dependency has loaded and attaches that texture to the atlas built in
    * getDependencies.
    */
   @Override
   public final Object loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
      this.atlas.setTexture(manager.get(this.atlas.getPath(), Texture.class));
      return this.atlas;
   }

   @Override
   public final void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
   }

   @Override
   public final Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameter) {
      Array dependencies = new Array();
      this.atlas = new SpriteAtlas(fileName);
      dependencies.add(new AssetDescriptor(this.atlas.getPath(), Texture.class));
      return dependencies;
   }
}
