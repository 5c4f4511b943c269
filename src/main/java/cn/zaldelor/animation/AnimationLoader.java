package cn.zaldelor.animation;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public final class AnimationLoader extends AsynchronousAssetLoader {
   /**
    * Written by getDependencies and read by the following loadSync, so one loader carries one load
    * at a time.
    */
   private AnimationData data;

   public AnimationLoader(FileHandleResolver resolver) {
      super(resolver);
   }

   /**
    * Runs after the atlas named in the file has loaded and attaches it. With LoadParams the
    * per-region pages and outlines are built too.
    */
   @Override
   public final Object loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
      // The atlas is keyed by the animation's name. It is loaded by now because getDependencies
      // declared it.
      this.data.setAtlas(manager.get(this.data.getName(), SpriteAtlas.class));
      if (parameter instanceof LoadParams) {
         this.data.ensureRegions();
      }
      return this.data;
   }

   /**
    * Nothing happens off the render thread, because parsing already took place in getDependencies.
    */
   @Override
   public final void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
   }

   /**
    * Parses the animation here so its atlas can be declared as a dependency. The data is held in
    * a field between the two calls.
    */
   @Override
   public final Array getDependencies(String fileName, FileHandle file, AssetLoaderParameters parameter) {
      Array dependencies = new Array();
      this.data = new AnimationData(fileName);
      dependencies.add(new AssetDescriptor(this.data.getName(), SpriteAtlas.class));
      return dependencies;
   }
}
