/*
 * Draws one screen element described by a config node: an animation, a sprite atlas frame, a
 * texture, a tinted rectangle or a line of text. The constructor picks the kind from the extension
 * of "file", or else from "color" or "text", and keeps the loaded object in content. update
 * advances an animation, render branches on the runtime type of content, and dispose unloads the
 * assets. Config positions are scaled to the screen and y is flipped, so a config y counts down
 * from the top edge while drawing uses a bottom-left origin.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SpriteAtlas;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public final class LayoutElement
  extends BaseNode
  implements Node
{
  private float x;
  private float y;
  private Object content;
  private int width;
  private int height;
  private OrthographicCamera camera;
  private SpriteBatch batch;
  private int frameIndex;
  private Texture shadeTexture;
  private int alignment;
  private BitmapFont font;
  
  public LayoutElement(ConfigNode config)
  {
    // A null config returns here with every field at its default, including camera and batch.
    if (config == null) {
      return;
    }
    // Centring the camera on half the screen makes one world unit one screen pixel, with the
    // origin at the bottom-left corner.
    this.camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
    this.camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    // Full-screen size is the default; only the png and color branches replace it with a scaled
    // "w" and "h".
    this.width = BaseScreen.screenWidth;
    this.height = BaseScreen.screenHeight;
    this.x = (ConfigValues.asNumber(config.get("x")).floatValue() * BaseScreen.scaleX);
    // Flip to a bottom-up y that marks the element's top edge: with screenHeight 480, scaleY 1 and
    // config y 100 this gives 380, and render subtracts the height to reach the bottom.
    this.y = (BaseScreen.screenHeight - ConfigValues.asNumber(config.get("y")).floatValue() * BaseScreen.scaleY);
    String file = ConfigValues.asString(config.get("file"));
    if (file != null)
    {
      // Without "id", frameIndex stays 0; it is the animation id for .xani files and the frame
      // index for .xmod files.
      if (config.get("id") != null) {
        this.frameIndex = ConfigValues.asNumber(config.get("id")).intValue();
      }
      // Any other extension leaves content null, so render draws nothing for this element.
      if (file.endsWith(".xani"))
      {
        this.content = BaseScreen.getAssetManager().getBlocking(file, AnimationData.class);
        ((AnimationData)this.content).restart(this.frameIndex);
      }
      else if (file.endsWith(".xmod"))
      {
        this.content = BaseScreen.getAssetManager().getBlocking(file, SpriteAtlas.class);
      }
      else if (file.endsWith(".png"))
      {
        // Sizes are scaled and truncated to int: w 100 with scaleX 1.5 gives 150.
        if (config.get("w") != null) {
          this.width = ((int)(ConfigValues.asNumber(config.get("w")).intValue() * BaseScreen.scaleX));
        }
        if (config.get("h") != null) {
          this.height = ((int)(ConfigValues.asNumber(config.get("h")).intValue() * BaseScreen.scaleY));
        }
        // Only png paths get the "data/" prefix; .xani and .xmod paths are used as given.
        this.content = BaseScreen.getAssetManager().getBlocking("data/" + file, Texture.class);
      }
    }
    else
    {
      ConfigNode colorNode = (ConfigNode)config.get("color");
      if (colorNode != null)
      {
        if (config.get("w") != null) {
          this.width = ((int)(ConfigValues.asNumber(config.get("w")).intValue() * BaseScreen.scaleX));
        }
        if (config.get("h") != null) {
          this.height = ((int)(ConfigValues.asNumber(config.get("h")).intValue() * BaseScreen.scaleY));
        }
        // The colour table is read 1-based: entries 1 to 4 are red, green, blue and alpha.
        this.content = new Color(ConfigValues.asNumber(colorNode.get(1)).floatValue(), ConfigValues.asNumber(colorNode.get(2)).floatValue(), ConfigValues.asNumber(colorNode.get(3)).floatValue(), ConfigValues.asNumber(colorNode.get(4)).floatValue());
        // The shade texture is drawn tinted by this colour to fill the rectangle.
        this.shadeTexture = BaseScreen.getAssetManager().getBlocking("data/D_Shade.png", Texture.class);
      }
      else
      {
        // With no "text" either, content stays null and nothing is drawn.
        this.content = ConfigValues.asString(config.get("text"));
        if (this.content != null)
        {
          // Left is the default; only align codes 1, 4 and 8 change it, and any other code keeps
          // left.
          this.alignment = Align.left;
          String fontPath = "data/" + ConfigValues.asString(config.get("font"));
          this.font = BaseScreen.getAssetManager().getBlocking(fontPath, BitmapFont.class);
          if (config.get("align") != null)
          {
            int align = ConfigValues.asNumber(config.get("align")).intValue();
            if (align == 1) {
              this.alignment = Align.center;
            } else if (align == 4) {
              this.alignment = Align.left;
            } else if (align == 8) {
              this.alignment = Align.right;
            }
          }
        }
      }
    }
  }
  
  @Override
  public final void update(float delta)
  {
    this.camera.update();
    if ((this.content instanceof AnimationData)) {
      ((AnimationData)this.content).update(delta);
    }
  }
  
  @Override
  public final void render(float delta)
  {
    // Each element owns its batch and opens and closes it on every render.
    this.batch.setProjectionMatrix(this.camera.combined);
    this.batch.begin();
    if ((this.content instanceof TextureRegion)) {
      this.batch.draw((TextureRegion)this.content, this.x, this.y - this.height);
    } else if ((this.content instanceof Texture)) {
      // This overload draws a width by height region from the texture's origin at that same size,
      // so "w" and "h" crop the image rather than stretch it.
      this.batch.draw((Texture)this.content, this.x, this.y - this.height, 0, 0, this.width, this.height);
    } else if ((this.content instanceof AnimationData)) {
      ((AnimationData)this.content).draw(this.frameIndex, this.batch, this.x, this.y, false);
    } else if ((this.content instanceof SpriteAtlas)) {
      ((SpriteAtlas)this.content).draw(this.batch, this.frameIndex, this.x, this.y - ((SpriteAtlas)this.content).getHeight(this.frameIndex));
    } else if ((this.content instanceof String)) {
      // A target width of 0 with no wrapping makes the alignment act around the x point itself.
      this.font.draw(this.batch, (String)this.content, this.x, this.y, 0, this.alignment, false);
    } else if ((this.content instanceof Color)) {
      // SpriteBatch.getColor returns the batch's own colour object, so it is copied before the
      // tint and restored afterwards; otherwise later draws would stay tinted.
      Color previousColor = this.batch.getColor().cpy();
      this.batch.setColor((Color)this.content);
      this.batch.draw(this.shadeTexture, this.x, this.y - this.height, 0, 0, this.width, this.height);
      this.batch.setColor(previousColor);
    }
    this.batch.end();
  }
  
  @Override
  public final void dispose()
  {
    super.dispose();
    GameAssetManager assets = BaseScreen.getAssetManager();
    // Content of any kind is unloaded; shadeTexture and font are set only for colour and text
    // elements.
    assets.unloadObject(this.content);
    assets.unloadObject(this.shadeTexture);
    assets.unloadObject(this.font);
    // The batch is null when the constructor got a null config.
    if (this.batch != null) {
      this.batch.dispose();
    }
  }
}
