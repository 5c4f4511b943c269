/*
 * Base for a game screen that is both the application listener and the root of a node tree. create
 * builds the shared asset manager, loads the string table through a script interpreter, and
 * registers script callbacks in a "game" table. Message 0 flattens the tree into a list and picks
 * its top node. render then updates and draws that list starting from two cut-off indices.
 * Subclasses supply readState and writeState, and save writes their state to a local file.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptCallback;
import cn.zaldelor.script.core.ScriptHost;
import cn.zaldelor.script.core.ScriptTable;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;
import lib.collection.JEList;

import com.badlogic.gdx.ApplicationListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public abstract class BaseScreen extends BaseNode implements Node, ApplicationListener {
   /**
    * Screen size is captured in create, and the scale fields are set to 1 there.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static float scaleX;
   public static float scaleY;
   /**
    * Loaded once in create and shared statically through getString.
    */
   private static ConfigNode stringTable;
   static GameAssetManager assetManager;
   /**
    * Flat depth-first copy of the node tree, rebuilt on message 0. render walks it in this order.
    */
   private Collection items;
   /**
    * render draws items from this index on, and updateFrom plays the same role for updates.
    * collectItems sets both.
    */
   private int renderFrom;
   private int updateFrom;
   private ConfigManager interpreter;
   private ConfigNode gameTable;
   private ScriptHost scriptHost;

   /**
    * Returns null before create has loaded the table, and for ids above its size.
    */
   public static String getString(int id) {
      return stringTable != null && id <= stringTable.size() ? ConfigValues.asString(stringTable.get(id)) : null;
   }

   public static GameAssetManager getAssetManager() {
      return assetManager;
   }

   /**
    * Flattens the node tree depth-first into items. renderFrom and updateFrom end as the index of
    * the last dirty and last enabled node.
    */
   private void collectItems(Node node) {
      if (node != this) {
         this.items.add(node);
         if (node.isDirty()) {
            this.renderFrom = this.items.size() - 1;
         }

         if (node.isEnabled()) {
            this.updateFrom = this.items.size() - 1;
         }
      }

      if (node.getChildren() != null && !node.getChildren().isEmpty()) {
         Iterator iterator = node.getChildren().iterator();

         while(iterator.hasNext()) {
            Node child = (Node)iterator.next();
            this.collectItems(child);
         }

      }
   }

   @Override
   public void create() {
      // The asset manager must exist before any AnimationData.load or atlas lookup, since both go
      // through getAssetManager.
      com.badlogic.gdx.graphics.Texture.setAssetManager(assetManager = new GameAssetManager());
      this.items = (new JEList()).asCollection();
      this.renderFrom = 0;
      this.updateFrom = 0;
      screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
      screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
      scaleX = 1.0F;
      scaleY = 1.0F;
      this.interpreter = new ConfigManager(System.out);
      // The chunk's return value is taken as the string table, so the script must return a table.
      CompiledChunk chunk = ConfigManager.loadChunk("string.luac", this.interpreter.getEnvironment());
      stringTable = (ConfigNode)this.interpreter.call(chunk, null, null, null);
      // The callbacks registered below become fields of the "game" global that scripts see.
      this.gameTable = new ScriptTable();
      this.interpreter.getEnvironment().set("game", this.gameTable);
      this.registerFunction("wait", new WaitFunction());
      this.registerFunction("preLoad", new AssetPreloader());
      this.registerFunction("loadSound", new LoadSoundFunction());
      this.registerFunction("init", new ScreenConfig());
      this.registerFunction("getScreenInfo", new ScreenInfoFunction());
      this.registerFunction("save", new SaveFunction(this));
   }

   @Override
   public final void update(float delta) {
   }

   @Override
   public final void sendMessage(int message, Object first, Object second) {
      // Message 0 rebuilds the flat list and makes only the last enabled node past updateFrom
      // removable.
      if (message == 0) {
         com.badlogic.gdx.Gdx.input.setInputProcessor(null);
         this.items.clear();
         this.renderFrom = 0;
         this.updateFrom = 0;
         this.collectItems(this);
         // Counts from 1 here, so index > updateFrom selects the same items that render selects
         // with index >= updateFrom counting from 0. Example: with updateFrom 2, the scan covers
         // the third item onward. enabledTop ends as the last enabled item among them, and top as
         // the last item of all.
         int index = 0;
         Node enabledTop = null;
         Node top = null;
         Iterator iterator = this.items.iterator();

         Node item;
         while(iterator.hasNext()) {
            item = (Node)iterator.next();
            ++index;
            if (index > this.updateFrom) {
               if (item.isEnabled()) {
                  enabledTop = item;
                  top = item;
               } else {
                  top = item;
               }
            }
         }

         iterator = this.items.iterator();

         while(iterator.hasNext()) {
            item = (Node)iterator.next();
            // Clears the removable flag on every other item, so at most one item stays removable.
            if (item != enabledTop && item.isRemovable()) {
               item.setRemovable(false);
            }
         }

         if (enabledTop != null && !enabledTop.isRemovable()) {
            enabledTop.setRemovable(true);
         }

         // The last node past updateFrom gets onRemoved after input processing is cleared.
         if (top != null) {
            com.badlogic.gdx.Gdx.input.setCatchBackKey(false);
            com.badlogic.gdx.Gdx.input.setInputProcessor(null);
            top.onRemoved();
         }

      }
   }

   public final void setScriptHost(ScriptHost host) {
      this.scriptHost = host;
   }

   public abstract void readState(DataInputStream input);

   public abstract void writeState(DataOutputStream output);

   /**
    * Does nothing before create has built the game table.
    */
   public final void registerFunction(String name, ScriptCallback callback) {
      if (this.gameTable != null) {
         this.gameTable.set(name, callback);
      }

   }

   @Override
   public void pause() {
      // Finishes queued loads before asking the asset manager to rebuild animation pages.
      assetManager.finishLoading();
      GameAssetManager.reloadAnimationPages();
   }

   @Override
   public void render() {
      // Items from updateFrom onward update and items from renderFrom onward render, so nodes
      // before the last dirty one are not drawn.
      assetManager.update();
      com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
      float delta = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
      // long pauses between frames count as no elapsed time
      if (delta > 0.5F) {
         delta = 0.0F;
      }

      int index = 0;

      Node item;
      for(Iterator iterator = this.items.iterator(); iterator.hasNext(); ++index) {
         item = (Node)iterator.next();
         if (index >= this.updateFrom) {
            item.update(delta);
         }
      }

      index = 0;

      for(Iterator iterator = this.items.iterator(); iterator.hasNext(); ++index) {
         item = (Node)iterator.next();
         if (index >= this.renderFrom) {
            item.render(delta);
         }
      }

   }

   @Override
   public void resume() {
   }

   @Override
   public void resize(int width, int height) {
   }

   // The application's dispose and the node's dispose are one method: children go first.
   @Override
   public void dispose() {
      super.dispose();
      assetManager.dispose();
   }

   public final ConfigManager getInterpreter() {
      return this.interpreter;
   }

   /**
    * Overwrites a local file named after the runtime class, so each subclass keeps its own save.
    * Any error, including one thrown by writeState, is discarded.
    */
   public final void save() {
      DataOutputStream stream = null;

      try {
         stream = new DataOutputStream(com.badlogic.gdx.Gdx.files.local("data_" + this.getClass().getName()).write(false));
         this.writeState(stream);
      } catch (Throwable ex) {
         ;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
               ;
            }
         }

      }

   }

   /**
    * True when the save file can be opened for reading. The stream is closed straight away.
    */
   public final boolean hasSavedState() {
      boolean exists = false;

      DataInputStream stream;
      try {
         stream = new DataInputStream(com.badlogic.gdx.Gdx.files.local("data_" + this.getClass().getName()).read());
      } catch (Throwable ex) {
         return exists;
      }

      exists = true;

      try {
         stream.close();
      } catch (IOException ignored) {
         ;
      }

      return exists;
   }
}
