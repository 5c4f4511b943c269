/*
 * Shows a help or about page whose content comes from a script function. initPage must run first:
 * it builds the camera and batch, calls the script, and sets up wrapped text pages (type 0) or a
 * horizontal animation carousel (type 2). update polls the carousel animation, which loads without
 * blocking, and advances any running snap. touchDown, touchDragged and touchUp share touchBegin,
 * slideOffset and scroll, turning a drag into a swipe and a short release into a close or a page
 * turn. render draws the content, plus a row of page dots once the system animation has loaded.
 */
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

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public final class HelpScreen extends BaseNode implements Node {
  /**
   * Action ids of the carousel items in config order; item j rests screenWidth/2 * j to the right
   * of scroll.
   */
  private int[] actionIds;

  /**
   * Asset name of the carousel animation, queued in initPage and unloaded in dispose.
   */
  private String aniTag;

  /**
   * Current text page, or the carousel item nearest the centre at the last release; render
   * highlights its dot.
   */
  private int pageIndex;

  /**
   * Layout from the script's type field: 0 is text pages, 2 is the carousel, and 1 draws no
   * content and no dots.
   */
  private int pageType;

  /**
   * World-space point of the last press; touchDragged measures the drag from it.
   */
  private Vector3 touchBegin;

  /**
   * World x at which item 0 rests; finished drags and snaps are folded into it.
   */
  private float scroll;

  /**
   * slideOffset is the live shift from a drag or a running snap, slideOffsetStep is the per-update
   * snap increment (0 when idle), and slideTarget is the distance the current snap must cover.
   */
  private float slideOffset;
  private float slideOffsetStep;
  private float slideTarget;
  private Rectangle closeButtonRect;
  private List<String> texts;
  private BitmapFont font;
  private SpriteBatch batch;
  private OrthographicCamera camera;
  private AnimationData animation;

  @Override
  public final void update(float delta) {
    super.update(delta);
    this.camera.update();
    switch (this.pageType) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        GameAssetManager assets = BaseScreen.getAssetManager();
        // The animation is queued in initPage without blocking, so it is polled here and fetched
        // only once. Restarting every action then starts all items from their first frame.
        if ((this.animation == null) && (assets.isLoaded(this.aniTag))) {
          this.animation = assets.get(this.aniTag, AnimationData.class);
          for (int i = 0; i < this.actionIds.length; i++) {
            this.animation.restart(this.actionIds[i]);
          }
        }
        if (this.animation != null) {
          this.animation.update(delta);
        }
        // step towards the snap target and stop once it is reached
        this.slideOffset += this.slideOffsetStep;
        // The snap ends when the remaining distance is less than one step. The target distance is
        // then folded into scroll and the per-step offset is cleared.
        if (Math.abs(this.slideTarget - this.slideOffset) < Math.abs(this
            .slideOffsetStep)) {
          // Example with scaleX 1 and a target of 50: the step is 20, so the offset goes to 20 and
          // then 40, leaving 10, which is less than 20. scroll then grows by 50 and the item sits
          // exactly at the centre. While idle the step is 0 and the strict test can never pass.
          this.slideOffset = 0.0F;
          this.slideOffsetStep = 0.0F;
          this.scroll += this.slideTarget;
        }
        break;
    }
  }

  @Override
  public final void onRemoved() {
    // Removal makes this node the input processor and keeps the Android back key caught.
    Gdx.input.setInputProcessor(this);
    Gdx.input.setCatchBackKey(true);
  }

  @Override
  public final boolean keyDown(int keycode) {
    // Back closes the page; every key is reported as handled.
    if (keycode == Keys.BACK)
      this.removeFromParent();
    return true;
  }

  @Override
  public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // Only records where the press began, unprojected so that drags are compared in world units;
    // the press is not consumed.
    this.touchBegin = new Vector3(screenX, screenY, 0.0F);
    this.camera.unproject(this.touchBegin);
    return false;
  }

  @Override
  public final void render(float delta) {
    super.render(delta);
    this.batch.setProjectionMatrix(this.camera.combined);
    this.batch.begin();
    int dotCount;
    switch (this.pageType) {
      case 0:
        // The text box starts 25*scaleX from the left and is screenWidth - 50*scaleX wide, with
        // its top 155*scaleY below the screen top; the text is centred and wrapped, with one dot
        // per page.
        this.font.draw(this.batch,
            this.texts
                .get(this.pageIndex),
            25.0F * BaseScreen.scaleX,
            BaseScreen.screenHeight
                - 155.0F
                * BaseScreen.scaleY,
            BaseScreen.screenWidth
                - 50.0F
                * BaseScreen.scaleX,
            Align.center, true);
        dotCount = this.texts.size();
        break;
      case 1:
        dotCount = 0;
        break;
      case 2:
        if (this.animation != null) {
          for (int j = 0; j < this.actionIds.length; j++) {
            // Scale shrinks linearly with distance from the camera centre, reaching 0 at half a
            // screen away, and is floored at 0.2. With screenWidth 800, an item 200 units off
            // centre is drawn at 0.5 and one 400 away at 0.2.
            float scale = 1.0F - Math
                .abs(this.scroll
                    + BaseScreen.screenWidth
                    * j
                    / 2
                    + this.slideOffset
                    - this.camera.position.x)
                / (BaseScreen.screenWidth / 2.0F);
            if (scale < 0.2F) {
              scale = 0.2F;
            }
            // Items sit half a screen apart from scroll, all shifted together by the live slide
            // offset.
            this.animation
                .draw(this.actionIds[j],
                    this.batch,
                    this.scroll
                        + BaseScreen.screenWidth
                        * j
                        / 2
                        + this.slideOffset,
                    this.camera.position.y,
                    scale, scale, 0.0F, false);
          }
        }
        dotCount = this.actionIds.length;
	break;
      default:
        dotCount = 0;
    }
    GameAssetManager assets = BaseScreen.getAssetManager();
    // Dots appear only when there is more than one page, and only after the system animation
    // queued in initPage has loaded.
    if ((dotCount > 1) && (assets.isLoaded("I_System.xani"))) {
      AnimationData systemAnimation = assets.get("I_System.xani",
          AnimationData.class);
      float dotWidth = systemAnimation.getHitBox(39)[2];
      // This centres a row of dotCount dots, each dotWidth wide with gaps of dotWidth/2. The
      // result firstDotX is the centre of the first dot, and the dots step 1.5 widths apart. For
      // example, with 3 dots and dotWidth=20 the row is 80 wide.
      float firstDotX = (BaseScreen.screenWidth - dotCount * dotWidth - dotWidth / 2.0F * (dotCount - 1))
          / 2.0F
          + dotWidth / 2.0F;
      // Continuing the example with screenWidth 800: firstDotX = (800 - 60 - 20) / 2 + 10 = 370,
      // which gives dot centres at 370, 400 and 430. Action 38 marks pageIndex and action 39 marks
      // the other dots.
      for (int dot = 0; dot < dotCount; dot++)
        if (dot == this.pageIndex) {
          systemAnimation.draw(38, this.batch,
              firstDotX + dot * (dotWidth * 3.0F / 2.0F), BaseScreen.scaleY * 50.0F,
              false);
        } else {
          systemAnimation.draw(39, this.batch,
              firstDotX + dot * (dotWidth * 3.0F / 2.0F), BaseScreen.scaleY * 50.0F,
              false);
        }
    }
    this.batch.end();
  }

  public final void initPage(int pageId) {
    // The camera and batch are created here, so update, render and the touch handlers all depend
    // on initPage having been called.
    this.camera = new OrthographicCamera(BaseScreen.screenWidth,
        BaseScreen.screenHeight);
    this.camera.position.set(BaseScreen.screenWidth / 2,
        BaseScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new SpriteBatch();
    // pageId 0 selects the script function gameHelp and any other value selects gameAbout. The
    // function is called with this node, and the config table it returns drives the layout.
    String functionName = pageId == 0 ? "gameHelp" : "gameAbout";
    ClubPoolGame game = ClubPoolGame
        .getInstance();
    CompiledChunk chunk = (CompiledChunk) game.getInterpreter()
        .getEnvironment().get(functionName);
    ConfigNode config = (ConfigNode) game.getInterpreter().call(
        chunk, this, null, null);
    this.pageType = ConfigValues
        .asNumber(config.get("type")).intValue();
    switch (this.pageType) {
      case 0:
        String text = ConfigValues.asString(config
            .get("text"));
        String fontFile = "data/" + ConfigValues.asString(config.get("font"));
        this.font = BaseScreen.getAssetManager().getBlocking(
                fontFile,
                BitmapFont.class);
        // The text is split into pages that fit a box 50*scaleX narrower and 220*scaleY shorter
        // than the screen.
        this.texts = DialogScreen.splitPages(this.font,
                text,
                BaseScreen.screenWidth
                - 50.0F
                * BaseScreen.scaleX,
                BaseScreen.screenHeight
                - 220.0F
                * BaseScreen.scaleY);
        break;
      case 2:
        this.aniTag = ConfigValues.asString(config
            .get("animation"));
        // Queued without blocking; update fetches it once isLoaded reports it.
        BaseScreen.getAssetManager().load(this.aniTag,
            AnimationData.class);
        ConfigNode actions = (ConfigNode) config
            .get("actions");
        this.actionIds = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
          // The actions list is read from index 1, so entry i+1 becomes actionIds[i].
          this.actionIds[i] = ConfigValues.asNumber(
              actions.get(i + 1)).intValue();
        }
        // Starting scroll at the camera centre puts item 0 in the middle of the screen.
        this.scroll = this.camera.position.x;
        break;
    }
    // Close hot spot: a square 105*scaleX by 105*scaleY at the right edge, 5*scaleY above the
    // bottom in the camera's world coordinates.
    this.closeButtonRect = new Rectangle(BaseScreen.screenWidth
        - 105.0F
        * BaseScreen.scaleX, 5.0F
        * BaseScreen.scaleY, 105.0F
        * BaseScreen.scaleX, 105.0F * BaseScreen.scaleY);
    this.pageIndex = 0;
    // Queued without blocking for the page dots; dispose unloads it.
    BaseScreen.getAssetManager().load("I_System.xani",
        AnimationData.class);
  }

  @Override
  public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
    Vector3 touch = new Vector3(screenX, screenY, 0.0F);
    this.camera.unproject(touch);
    // A release after a drag shorter than 40*scaleX counts as a tap: it closes the page if it hits
    // the hot spot, otherwise it turns to the next text page and wraps after the last. Text pages
    // never set slideOffset, so every release on them is a tap.
    if (Math.abs(this.slideOffset) < 40.0F
        * BaseScreen.scaleX) {
      if (this.closeButtonRect.contains(touch.x, touch.y)) {
        SoundManager.getInstance().playSound("click.ogg");
        this.removeFromParent();
      } else if (this.pageType == 0) {
        this.pageIndex = ((this.pageIndex + 1) % this.texts
            .size());
      }
    } else
      switch (this.pageType) {
        case 0:
          break;
        case 1:
          break;
        case 2:
          // snap to the page closest to the camera centre
          float nearest = BaseScreen.screenWidth;
          // nearest starts at screenWidth, so only an item less than a screen width from the
          // centre can be picked. The sign of its distance sets the direction of the 20*scaleX
          // step; for example, with the camera at 400 and an item at 380, the distance is +20.
          for (int i = 0; i < this.actionIds.length; i++) {
            float slideTargetX = this.scroll
                + BaseScreen.screenWidth * i / 2
                + this.slideOffset;
            if (Math.abs(this.camera.position.x - slideTargetX) < Math
                .abs(nearest)) {
              nearest = this.camera.position.x - slideTargetX;
              this.pageIndex = i;
              if (nearest > 0.0F) {
                this.slideOffsetStep = (20.0F * BaseScreen.scaleX);
                this.slideTarget = nearest;
              }
              else {
                this.slideOffsetStep = (-20.0F * BaseScreen.scaleX);
                this.slideTarget = nearest;
              }
            }
          }
          // The drag offset is folded into scroll so the snap animation starts from the
          // position where the finger was lifted.
          if (this.slideOffsetStep != 0.0F) {
            this.scroll += this.slideOffset;
            this.slideOffset = 0.0F;
          }
      }
    return false;
  }

  @Override
  public final boolean touchDragged(int screenX, int screenY, int pointer) {
    Vector3 touch = new Vector3(screenX, screenY, 0.0F);
    this.camera.unproject(touch);
    switch (this.pageType) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        // Drag distance in world units since touchDown. Pulling past the first item to the right,
        // or past the last to the left, moves at a third of the finger: a 90-unit pull gives 30.
        this.slideOffset = (touch.x - this.touchBegin.x);
        if (((this.slideOffset > 0.0F) && (this.pageIndex == 0))
            || ((this.slideOffset < 0.0F) && (this.pageIndex == this.actionIds.length - 1)))
          this.slideOffset /= 3.0F;
    }
    return false;
  }

  @Override
  public final void dispose() {
    super.dispose();
    // Releases the text font, the dot animation and the batch. The carousel animation is unloaded
    // only for type 2, the only type that loads it.
    BaseScreen.getAssetManager().unloadObject(this.font);
    BaseScreen.getAssetManager().unload("I_System.xani");
    this.batch.dispose();
    if (this.pageType == 2) {
      BaseScreen.getAssetManager().unload(this.aniTag);
    }
  }
}
