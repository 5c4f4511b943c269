package cn.zaldelor.animation;

import com.badlogic.gdx.a.a.b_2;
import com.badlogic.gdx.a.a.e;
import com.badlogic.gdx.a.c;
import com.badlogic.gdx.a.f;
import com.badlogic.gdx.graphics.p;
import com.badlogic.gdx.utils.a_2;

public final class AtlasLoader extends b_2 {
   private SpriteAtlas atlas;

   public AtlasLoader(e resolver) {
      super(resolver);
   }

   /**
    * Runs after the dependency has loaded and attaches that texture to the atlas built in b.
    */
   @Override
   public final Object a(f manager, String fileName, c parameter) {
      this.atlas.setTexture((p)manager.b(this.atlas.getPath(), p.class));
      return this.atlas;
   }

   @Override
   public final void a(String fileName, c parameter) {
   }

   /**
    * Parses the atlas here so its texture path can be declared as a dependency. The atlas is held
    * in a field between the two calls.
    */
   @Override
   public final a_2 b(String fileName, c parameter) {
      a_2 dependencies = new a_2();
      this.atlas = new SpriteAtlas(fileName);
      dependencies.a(new com.badlogic.gdx.a.a_2(this.atlas.getPath(), p.class));
      return dependencies;
   }
}
