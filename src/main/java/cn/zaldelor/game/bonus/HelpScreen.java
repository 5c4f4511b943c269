package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import java.util.List;

/**
 * A help or about page driven by a script. Type 0 shows paged text, type 2 shows a horizontally
 * swiped carousel of animation actions, and type 1 draws nothing of its own.
 */
public final class HelpScreen extends BaseNode implements Node {
  private int[] fields_actionIds;

  private String fields_aniTag;

  private int fields_pageIndex;

  private int fields_pageType;

  private com.badlogic.gdx.math.Vector3 fields_touchBegin;

  private float fields_scroll;

  private float fields_slideOffset;
  private float fields_slideOffsetStep;
  private float fields_slideTarget;
  private com.badlogic.gdx.math.Rectangle fields_closeButtonRect;
  private List fields_texts;
  private com.badlogic.gdx.graphics.g2d.BitmapFont fields_font;
  private com.badlogic.gdx.graphics.g2d.SpriteBatch fields_batch;
  private com.badlogic.gdx.graphics.OrthographicCamera fields_camera;
  private AnimationData fields_animation;

  @Override
  public final void update(float delta) {
    super.update(delta);
    this.fields_camera.update();
    switch (this.fields_pageType) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        GameAssetManager asserts = BaseScreen.getSceneManager();
        // The animation is loaded asynchronously by initPage, so it is picked up on the first
        // update after loading has finished.
        if ((this.fields_animation == null) && (asserts.isLoaded(this.fields_aniTag))) {
          this.fields_animation = ((AnimationData) asserts.get(this.fields_aniTag, AnimationData.class));
          for (int i = 0; i < this.fields_actionIds.length; i++) {
            this.fields_animation.restart(this.fields_actionIds[i]);
          }
        }
        if (this.fields_animation != null) {
          this.fields_animation.update(delta);
        }
        // step towards the snap target and stop once it is reached
        this.fields_slideOffset += this.fields_slideOffsetStep;
        // The snap ends when the remaining distance is less than one step. The target distance is
        // then folded into fields_scroll and the per-step offset is cleared.
        if (Math.abs(this.fields_slideTarget - this.fields_slideOffset) < Math.abs(this
            .fields_slideOffsetStep)) {
          this.fields_slideOffset = 0.0F;
          this.fields_slideOffsetStep = 0.0F;
          this.fields_scroll += this.fields_slideTarget;
        }
        break;
    }
  }

  @Override
  public final void onRemoved() {
    com.badlogic.gdx.Gdx.input.setInputProcessor(this);
    com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
  }

  @Override
  public final boolean keyDown(int keycode) {
    if (keycode == 4)
      this.removeFromParent();
    return true;
  }

  @Override
  public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
    this.fields_touchBegin = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0.0F);
    this.fields_camera.unproject(this.fields_touchBegin);
    return false;
  }

  @Override
  public final void render(float delta) {
    super.render(delta);
    this.fields_batch.setProjectionMatrix(this.fields_camera.combined);
    this.fields_batch.begin();
    int i;
    switch (this.fields_pageType) {
      case 0:
        this.fields_font.draw(this.fields_batch,
            (CharSequence) this.fields_texts
                .get(this.fields_pageIndex),
            25.0F * BaseScreen.scaleX,
            BaseScreen.screenHeight
                - 155.0F
                * BaseScreen.scaleY,
            BaseScreen.screenWidth
                - 50.0F
                * BaseScreen.scaleX,
            com.badlogic.gdx.utils.Align.center, true);
        // The count of pages sets how many indicator dots are drawn below.
        i = this.fields_texts.size();
        break;
      case 1:
        i = 0;
        break;
      case 2:
        if (this.fields_animation != null) {
          for (int j = 0; j < this.fields_actionIds.length; j++) {
            // Items shrink linearly with their distance from the camera centre, down to a minimum
            // of 0.2. Items are spaced half a screen width apart, so the neighbouring items are
            // drawn at half size.
            float scale = 1.0F - Math
                .abs(this.fields_scroll
                    + BaseScreen.screenWidth
                    * j
                    / 2
                    + this.fields_slideOffset
                    - this.fields_camera.position.x)
                / (BaseScreen.screenWidth / 2.0F);
            if (scale < 0.2F) {
              scale = 0.2F;
            }
            this.fields_animation
                .draw(this.fields_actionIds[j],
                    this.fields_batch,
                    this.fields_scroll
                        + BaseScreen.screenWidth
                        * j
                        / 2
                        + this.fields_slideOffset,
                    this.fields_camera.position.y,
                    scale, scale, 0.0F, false);
          }
        }
        i = this.fields_actionIds.length;
	break;
      default:
        i = 0;
    }
    GameAssetManager assets = BaseScreen.getSceneManager();
    if ((i > 1) && (assets.isLoaded("I_System.xani"))) {
      AnimationData systemAnimation = (AnimationData) assets.get("I_System.xani",
          AnimationData.class);
      float w = systemAnimation.getHitBox(39)[2];
      // This centres a row of i dots, each w wide with gaps of w/2. The result l is the centre of
      // the first dot, and the dots step 1.5w apart. For example, with 3 dots and w=20 the row is
      // 80 wide.
      float l = (BaseScreen.screenWidth - i * w - w / 2.0F * (i - 1))
          / 2.0F
          + w / 2.0F;
      for (int i1 = 0; i1 < i; i1++)
        if (i1 == this.fields_pageIndex) {
          // Action 38 marks the current page and action 39 marks the other pages.
          systemAnimation.draw(38, this.fields_batch,
              l + i1 * (w * 3.0F / 2.0F), BaseScreen.scaleY * 50.0F,
              false);
        } else {
          systemAnimation.draw(39, this.fields_batch,
              l + i1 * (w * 3.0F / 2.0F), BaseScreen.scaleY * 50.0F,
              false);
        }
    }
    this.fields_batch.end();
  }

  public final void initPage(int pageId) {
    this.fields_camera = new com.badlogic.gdx.graphics.OrthographicCamera(BaseScreen.screenWidth,
        BaseScreen.screenHeight);
    this.fields_camera.position.set(BaseScreen.screenWidth / 2,
        BaseScreen.screenHeight / 2, 0.0F);
    this.fields_camera.update();
    this.fields_batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
    // Page id 0 runs the script global "gameHelp" and any other page id runs "gameAbout". The
    // ConfigNode returned by the script supplies the page settings.
    String str = pageId == 0 ? "gameHelp" : "gameAbout";
    ClubPoolGame game = ClubPoolGame
        .getInstance();
    CompiledChunk chunk = (CompiledChunk) game.getInterpreter()
        .getEnvironment().get(str);
    ConfigNode config = (ConfigNode) game.getInterpreter().call(
        chunk, this, null, null);
    this.fields_pageType = ConfigValues
        .asNumber(config.get("type")).intValue();
    switch (this.fields_pageType) {
      case 0:
        String text = ConfigValues.asString(config
            .get("text"));
        String font = "data/" + ConfigValues.asString(config.get("font"));
        this.fields_font = ((com.badlogic.gdx.graphics.g2d.BitmapFont) BaseScreen.getSceneManager().getBlocking(
                font,
                com.badlogic.gdx.graphics.g2d.BitmapFont.class));
        // The text is split into pages that fit the text area below the header.
        this.fields_texts = DialogScreen.splitPages(this.fields_font,
                text,
                BaseScreen.screenWidth
                - 50.0F
                * BaseScreen.scaleX,
                BaseScreen.screenHeight
                - 220.0F
                * BaseScreen.scaleY);
        break;
      case 2:
        this.fields_aniTag = ConfigValues.asString(config
            .get("animation"));
        BaseScreen.getSceneManager().load(this.fields_aniTag,
            AnimationData.class);
        ConfigNode actions = (ConfigNode) config
            .get("actions");
        this.fields_actionIds = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
          // Script lists are indexed from 1, so entry i+1 is stored at i.
          this.fields_actionIds[i] = ConfigValues.asNumber(
              actions.get(i + 1)).intValue();
        }
        // The carousel starts with item 0 at the camera centre.
        this.fields_scroll = this.fields_camera.position.x;
        break;
    }
    this.fields_closeButtonRect = new com.badlogic.gdx.math.Rectangle(BaseScreen.screenWidth
        - 105.0F
        * BaseScreen.scaleX, 5.0F
        * BaseScreen.scaleY, 105.0F
        * BaseScreen.scaleX, 105.0F * BaseScreen.scaleY);
    this.fields_pageIndex = 0;
    BaseScreen.getSceneManager().load("I_System.xani",
        AnimationData.class);
  }

  @Override
  public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
    com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0.0F);
    this.fields_camera.unproject(touch);
    // A drag shorter than 40 scaled units counts as a tap. On text pages a tap moves to the next
    // page and wraps back to the first after the last.
    if (Math.abs(this.fields_slideOffset) < 40.0F
        * BaseScreen.scaleX) {
      if (this.fields_closeButtonRect.contains(touch.x, touch.y)) {
        SoundManager.getInstance().stopSound("click.ogg");
        this.removeFromParent();
      } else if (this.fields_pageType == 0) {
        this.fields_pageIndex = ((this.fields_pageIndex + 1) % this.fields_texts
            .size());
      }
    } else
      switch (this.fields_pageType) {
        case 0:
          break;
        case 1:
          break;
        case 2:
          // snap to the page closest to the camera centre
          float nearest = BaseScreen.screenWidth;
          for (int i = 0; i < this.fields_actionIds.length; i++) {
            float slideTargetX = this.fields_scroll
                + BaseScreen.screenWidth * i / 2
                + this.fields_slideOffset;
            if (Math.abs(this.fields_camera.position.x - slideTargetX) < Math
                .abs(nearest)) {
              nearest = this.fields_camera.position.x - slideTargetX;
              this.fields_pageIndex = i;
              if (nearest > 0.0F) {
                this.fields_slideOffsetStep = (20.0F * BaseScreen.scaleX);
                this.fields_slideTarget = nearest;
              }
              else {
                this.fields_slideOffsetStep = (-20.0F * BaseScreen.scaleX);
                this.fields_slideTarget = nearest;
              }
            }
          }
          // The drag offset is folded into fields_scroll so the snap animation starts from the
          // position where the finger was lifted.
          if (this.fields_slideOffsetStep != 0.0F) {
            this.fields_scroll += this.fields_slideOffset;
            this.fields_slideOffset = 0.0F;
          }
      }
    return false;
  }

  @Override
  public final boolean touchDragged(int screenX, int screenY, int pointer) {
    com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0.0F);
    this.fields_camera.unproject(touch);
    switch (this.fields_pageType) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        this.fields_slideOffset = (touch.x - this.fields_touchBegin.x);
        // Dragging past the first or last item moves at only a third of the finger speed, so the
        // ends resist the drag.
        if (((this.fields_slideOffset > 0.0F) && (this.fields_pageIndex == 0))
            || ((this.fields_slideOffset < 0.0F) && (this.fields_pageIndex == this.fields_actionIds.length - 1)))
          this.fields_slideOffset /= 3.0F;
    }
    return false;
  }

  @Override
  public final void dispose() {
    super.dispose();
    BaseScreen.getSceneManager().unloadObject(this.fields_font);
    BaseScreen.getSceneManager().unload("I_System.xani");
    this.fields_batch.dispose();
    if (this.fields_pageType == 2) {
      BaseScreen.getSceneManager().unload(this.fields_aniTag);
    }
  }
}
