/*
 * Plays full-screen splash pages in order: first the "Logos" list, then, once a loading screen
 * reports it is done, the "Title" list. Each page in items is a Texture shown for pageDuration
 * seconds, an AnimationEntry shown until its animation finishes, or a JEList of layers drawn
 * together until every layer is done. render draws the current page and advances pageIndex. update
 * sees pageIndex pass the end: the first time it adds a LoadingScreen child and starts sound, and
 * on a later pass it sets ready so a touch removes the node and dispatches a type-0 message.
 * loadConfig has to run before the first render to fill items.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.util.Iterator;
import lib.collection.JEList;

public final class SplashScreen
  extends BaseNode
  implements Node
{
  /**
   * Seconds since the current page began; reset each time the page advances.
   */
  private float  timer;
  private JEList  items;
  private SpriteBatch batch;
  private OrthographicCamera  camera;
  private ConfigNode  titleNode;
  private boolean  ready;
  private LoadingScreen  loadingScreen;
  /**
   * Bit i is set once layer i of the current layered page is done; bits persist across frames and
   * are cleared when the page advances.
   */
  private int layerMask;
  /**
   * Starting at -1 lets the first render reset the timer and step to page 0, so time spent before
   * the first render does not count.
   */
  private int pageIndex = -1;
  /**
   * Display time in seconds for texture pages and texture layers.
   */
  private static float pageDuration = 1.5F;
  
  public SplashScreen()
  {
    this.camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
    this.camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    this.items = new JEList();
  }
  
  /**
   * Entries are read 1-based. A string ending "png" becomes a texture page, other strings are
   * ignored, and a table becomes a group. Any exception, including a null config, is swallowed and
   * keeps the pages added so far.
   */
  private void loadItems(ConfigNode config)
  {
    try
    {
      int count = config.size();
      for (int i = 1; i <= count; i++)
      {
        Object entry = config.get(i);
        if ((entry instanceof String))
        {
          if (((String)entry).endsWith("png"))
          {
            Texture texture = BaseScreen.getAssetManager().getBlocking("data/" + entry, Texture.class);
            this.items.add(texture);
          }
        }
        else if ((entry instanceof ConfigNode))
        {
          // A plain "xani" string turns the group into one animation page (animation id taken from the group's second entry);
          // other entries become layers shown together on one page.
          ConfigNode group = (ConfigNode)entry;
          int groupSize = group.size();
          int index = 1;
          JEList layers = null;
          while (index <= groupSize)
          {
            Object layer = group.get(index);
            // Taken when the entry is not a string ending "xani"; such entries become layers.
            if (!(layer instanceof String) || !((String)layer).endsWith("xani"))
            {
              if (layers == null) {
                layers = new JEList();
              }
              if ((layer instanceof String))
              {
                if (((String)layer).endsWith("png")) {
                  layers.add(BaseScreen.getAssetManager().getBlocking("data/" + layer, Texture.class));
                }
              }
              else if ((layer instanceof ConfigNode))
              {
                // A nested table is read as {file, animation id}, and only .xani files are used.
                Object file = ((ConfigNode)layer).get(1);
                if ((file instanceof String) && ((String)file).endsWith("xani"))
                {
                  AnimationData animation = BaseScreen.getAssetManager().getBlocking((String)file, AnimationData.class);
                  int animationId = (int)ConfigValues.asNumber(((ConfigNode)layer).get(2)).longValue();
                  layers.add(new AnimationEntry(this, animation, animationId));
                }
              }
              index++;
              continue;
            }
            // The animation id always comes from the group's second entry, wherever the xani
            // string sits. break drops later entries, but layers gathered before it are still
            // added as a page after this one.
            AnimationData animation = BaseScreen.getAssetManager().getBlocking((String)layer, AnimationData.class);
            int animationId = (int)ConfigValues.asNumber(group.get(2)).longValue();
            AnimationEntry animationEntry = new AnimationEntry(this, animation, animationId);
            this.items.add(animationEntry);
            break;
          }
          if (layers != null) {
            this.items.add(layers);
          }
        }
      }
    }
    catch (Exception exception) {}
  }
  
  @Override
  public final void update(float delta)
  {
    super.update(delta);
    this.camera.update();
    this.timer += delta;
    // pageIndex equals the size once render has stepped past the last page.
    if (this.pageIndex == this.items.size())
    {
      // Stepping back to the last page keeps render drawing it while the loading screen runs.
      this.pageIndex = (this.items.size() - 1);
      if (this.loadingScreen == null)
      {
        this.loadingScreen = new LoadingScreen();
        addChild(this.loadingScreen);
        SoundManager soundManager = SoundManager.getInstance();
        soundManager.start();
        soundManager.playChannel(1);
      }
      else
      {
        this.ready = true;
      }
    }
    // Touches are ignored until ready is set.
    if (Gdx.input.justTouched() && this.ready)
    {
      removeFromParent();
      Message message = new Message();
      message.setType(0);
      ClubPoolGame.getInstance().dispatch(message);
    }
  }
  
  @Override
  public final void sendMessage(int type, Object sender, Object value)
  {
    super.sendMessage(type, sender, value);
    // Acts only on a type 0 message with value 0 sent by this node's own loading screen.
    if ((type == 0) && (((Integer)value).intValue() == 0) && (sender == this.loadingScreen))
    {
      // With a title list, every asset of the current pages is unloaded (layer lists one item at a
      // time), then the title pages are loaded and play from page 0.
      if (this.titleNode != null)
      {
        GameAssetManager assets = BaseScreen.getAssetManager();
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext())
        {
          Object item = iterator.next();
          if ((item instanceof JEList))
          {
            JEList layers = (JEList)item;
            int index = 0;
            while (index < layers.size())
            {
              assets.unloadObject(layers.get(index));
              index++;
            }
          }
          else
          {
            assets.unloadObject(item);
          }
        }
        this.items.clear();
        loadItems(this.titleNode);
        this.pageIndex = 0;
      }
      else
      {
        // Without a title list the node leaves at once, as a touch would after ready.
        removeFromParent();
        Message message = new Message();
        message.setType(0);
        ClubPoolGame.getInstance().dispatch(message);
      }
    }
  }
  
  public final void loadConfig(ConfigNode config)
  {
    if (config != null)
    {
      // Logos load now; Title is only kept until the loading screen finishes.
      loadItems((ConfigNode)config.get("Logos"));
      this.titleNode = ((ConfigNode)config.get("Title"));
    }
  }
  
  @Override
  public final void render(float delta)
  {
    super.render(delta);
    this.batch.setProjectionMatrix(this.camera.combined);
    this.batch.begin();
    if (this.pageIndex < 0)
    {
      this.timer = 0.0F;
      this.pageIndex += 1;
    }
    if (this.pageIndex < this.items.size())
    {
      Object item = this.items.get(this.pageIndex);
      if ((item instanceof Texture))
      {
        // A screen-sized region from the texture's origin is drawn at screen size, so the image is
        // not scaled.
        this.batch.draw((Texture)item, 0.0F, 0.0F, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        if (this.timer > pageDuration)
        {
          this.timer = 0.0F;
          this.pageIndex += 1;
        }
      }
      else if ((item instanceof AnimationEntry))
      {
        AnimationEntry entry = (AnimationEntry)item;
        // Animation pages advance inside render, not in update.
        entry.getAnimation().update(delta);
        entry.getAnimation().draw(entry.getAnimationId(), this.batch, BaseScreen.screenWidth / 2.0F, BaseScreen.screenHeight / 2.0F, false);
        if (entry.getAnimation().isFinished(entry.getAnimationId()))
        {
          this.timer = 0.0F;
          this.pageIndex += 1;
        }
      }
      else if ((item instanceof JEList))
      {
        // Each finished layer sets its bit; the page advances once every layer is done.
        JEList layers = (JEList)item;
        for (int i = 0; i < layers.size(); i++)
        {
          Object layer = layers.get(i);
          if ((layer instanceof Texture))
          {
            this.batch.draw((Texture)layer, 0.0F, 0.0F, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
            // A texture layer counts as done once the page timer passes pageDuration.
            if (!(this.timer > pageDuration)) {
              continue;
            }
          }
          else if ((layer instanceof AnimationEntry))
          {
            AnimationEntry entry = (AnimationEntry)layer;
            entry.getAnimation().update(delta);
            entry.getAnimation().draw(entry.getAnimationId(), this.batch, BaseScreen.screenWidth / 2.0F, BaseScreen.screenHeight / 2.0F, false);
            if (!entry.getAnimation().isFinished(entry.getAnimationId())) {
              continue;
            }
          }
          // Reached when a layer is done, and at once for a layer that is neither a texture nor an
          // AnimationEntry.
          this.layerMask |= 1 << i;
        }
        // With a texture layer and an animation layer, bit 0 is set after 1.5 s and bit 1 when the
        // animation ends at, say, 2 s; the mask 3 then covers both layers and the page advances.
        int size = layers.size();
        boolean allDone = true;
        for (int i = 0; i < size; i++)
        {
          if ((this.layerMask & 1 << i) == 0)
          {
            allDone = false;
            break;
          }
        }
        if (allDone)
        {
          this.timer = 0.0F;
          this.pageIndex += 1;
          this.layerMask = 0;
        }
      }
    }
    this.batch.end();
  }
}
