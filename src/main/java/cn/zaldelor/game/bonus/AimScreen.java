/*
 * Shows a panel that slides in from the right with a message and up to two buttons over the game.
 * initAim, called through open, places the panel past the right edge and builds the button map.
 * Each update moves the panel and its buttons toward the screen centre, and render draws the
 * panel, the buttons and the wrapped message from those positions. Once the panel has settled,
 * touchUp hit-tests each button against its animation polygon. A hit pauses or ends the game and
 * reverses speed, so update slides the panel back out and removes the node when it returns to its
 * start.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import java.util.Iterator;

import lib.collection.JEMap;

public final class AimScreen extends BaseNode implements Node {
  private com.badlogic.gdx.graphics.g2d.BitmapFont font;

  private String message;

  /**
   * Both flags copy the showLeft/showRight arguments of initAim; touchUp acts on a button only
   * when its flag is set.
   */
  private boolean rightButtonEnabled;
  private boolean leftButtonEnabled;
  /**
   * Distance moved per update call, not scaled by delta; its sign is flipped to reverse the slide
   * when the panel closes.
   */
  private float speed;
  /**
   * True once the panel reaches the centre while opening, or its start point while closing;
   * touchUp ignores taps until it is true.
   */
  private boolean arrived;
  private boolean closing;
  private com.badlogic.gdx.math.Vector2 position;
  private com.badlogic.gdx.math.Vector2 startPosition;
  /**
   * Slide code read by update: 8 adds speed to x, 4 subtracts it from x, 16 adds it to y, 32
   * subtracts it from y; initAim always sets 4.
   */
  private byte direction;
  /**
   * Maps button key (0 left, 1 right) to a Vector3 whose x and y are the button's world position
   * and whose z is the animation action drawn and hit-tested for it.
   */
  private JEMap buttons;
  private com.badlogic.gdx.graphics.OrthographicCamera camera;
  private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
  /**
   * Two x,y pairs measured from the panel centre, indices 0-1 for button 0 and 2-3 for button 1,
   * already multiplied by the screen scale.
   */
  private float[] buttonOffsets;
  private AnimationData animation;

  public AimScreen() {
    // The camera spans the screen and is centred on it, so world units match the BaseScreen screen
    // size at zoom 1.
    this.camera = new com.badlogic.gdx.graphics.OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
    this.camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0.0F);
    this.camera.update();
    this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
    // Loaded synchronously; render draws action 80 of it as the panel and uses actions 0 and 1 for
    // the buttons.
    this.animation = BaseScreen.getAssetManager().getBlocking("I_System.xani", AnimationData.class);

    this.font = new com.badlogic.gdx.graphics.g2d.BitmapFont(
        com.badlogic.gdx.Gdx.files.internal("data/F_Text.fnt"),
        com.badlogic.gdx.Gdx.files.internal("data/F_Text.png"), false);
    this.font.getData().setScale(BaseScreen.scaleX);
    this.buttonOffsets = new float[] { -183.0F * BaseScreen.scaleX, -65.0F * BaseScreen.scaleY,
        183.0F * BaseScreen.scaleX, -65.0F * BaseScreen.scaleY };
  }

  @Override
  public final void update(float delta) {
    super.update(delta);

    this.camera.update();

    // slide the panel towards the screen centre, or back out once closing
    if ((!this.arrived) && (this.position != null)) {
      // Each case moves the panel one step and ends the slide at either bound. Reaching the screen
      // centre snaps the panel there; passing back over startPosition, which can only happen after
      // speed is negated, ends a closing slide.
      switch (this.direction) {
        case 8:
          this.position.add(this.speed, 0.0F);
          if (this.position.x <= this.startPosition.x) {
            this.arrived = true;
          }
          if (this.position.x >= BaseScreen.screenWidth / 2) {
            this.position.set(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        // Example with screenWidth 800 and scale 1: the panel starts at x 1020, reaches 420 after
        // 20 steps, overshoots to 390 on the 21st step and is snapped to 400.
        case 4:
          this.position.sub(this.speed, 0.0F);
          if (this.position.x >= this.startPosition.x) {
            this.arrived = true;
          }
          if (this.position.x <= BaseScreen.screenWidth / 2) {
            this.position.set(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        case 16:
          this.position.add(0.0F, this.speed);
          if (this.position.y <= this.startPosition.y) {
            this.arrived = true;
          }
          if (this.position.y >= BaseScreen.screenHeight / 2) {
            this.position.set(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        case 32:
          this.position.sub(0.0F, this.speed);
          if (this.position.y >= this.startPosition.y) {
            this.arrived = true;
          }
          if (this.position.y <= BaseScreen.screenHeight / 2) {
            this.position.set(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
      }
      // Buttons follow the panel on every moving frame; each button keeps its z, which holds its
      // action id.
      for (Iterator iterator = this.buttons.keySet().iterator(); iterator.hasNext();) {
        int i = ((Integer) iterator.next()).intValue();
        ((com.badlogic.gdx.math.Vector3) this.buttons.get(Integer.valueOf(i))).set(this.position.x + this.buttonOffsets[(i * 2)],
            this.position.y + this.buttonOffsets[(i * 2 + 1)],
            ((com.badlogic.gdx.math.Vector3) this.buttons.get(Integer.valueOf(i))).z);
      }
      // A closing slide that has arrived detaches the node. Both flags are reset here because
      // initAim does not reset them.
      if ((this.arrived) && (this.closing)) {
        this.closing = false;
        this.arrived = false;
        this.removeFromParent();
      }
    }
  }

  public final void open(String message, boolean showLeft, boolean showRight) {
    this.initAim(message, showLeft, showRight);
  }

  @Override
  public final void onRemoved() {
    // Removal makes this node the input processor and keeps the Android back key caught.
    com.badlogic.gdx.Gdx.input.setInputProcessor(this);
    com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
  }

  @Override
  public final boolean keyDown(int keycode) {
    // Back dismisses the panel at once, without the slide-out; every key is reported as handled.
    if (keycode == com.badlogic.gdx.Input.Keys.BACK)
      this.removeFromParent();
    return true;
  }

  @Override
  public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // Presses are not consumed; the buttons react on release in touchUp.
    return false;
  }

  @Override
  public final void render(float delta) {
    // render relies on initAim having set position and buttons.
    this.batch.setProjectionMatrix(this.camera.combined);
    this.batch.begin();

    if (this.animation != null) {
      this.animation.draw(80, this.batch, this.position.x, this.position.y, 1.0F,
          1.0F, 0.0F, false);
    }
    if (this.animation != null) {
      for (Iterator iterator = this.buttons.keySet().iterator(); iterator.hasNext();) {
        int i = ((Integer) iterator.next()).intValue();
        com.badlogic.gdx.math.Vector3 buttonPos = (com.badlogic.gdx.math.Vector3) this.buttons.get(Integer.valueOf(i));
        // Maps the button's world position through the camera offset and zoom. With zoom 1 and the
        // camera centred as in the constructor, a button at x 217 gives 400 - (400 - 217) = 217.
        this.animation.draw((int) buttonPos.z, this.batch,
            this.camera.position.x - (this.camera.viewportWidth / 2.0F - buttonPos.x) * this.camera.zoom,
            this.camera.position.y - (this.camera.viewportHeight / 2.0F - buttonPos.y)
                * this.camera.zoom,
            this.camera.zoom,
            this.camera.zoom,
            0.0F,
            false);
      }
    }
    // The text box spans buttonOffsets[0] to buttonOffsets[2] around the panel centre, 366*scaleX
    // wide. Its top is 65*scaleY above the centre because buttonOffsets[1] is negative; the text
    // is centred and wrapped.
    if ((this.message != null) && (font != null)) {
      font.draw(this.batch, this.message, this.position.x + this.buttonOffsets[0],
          this.position.y - this.buttonOffsets[1], this.buttonOffsets[2] * 2.0F,
          com.badlogic.gdx.utils.Align.center, true);
    }

    this.batch.end();
  }

  public final void initAim(String message, boolean showLeft, boolean showRight) {
    this.message = message;
    this.leftButtonEnabled = showLeft;
    this.rightButtonEnabled = showRight;
    this.speed = 30.0F;
    this.direction = 4;

    // Start 220 scaled units past the right edge at mid-height; startPosition keeps this point as
    // the end of the slide-out.
    this.position = new com.badlogic.gdx.math.Vector2(BaseScreen.screenWidth + 220.0F * BaseScreen.scaleX, BaseScreen.screenHeight / 2);
    this.startPosition = this.position.cpy();
    // A new map on each call drops any buttons from an earlier open. Only the requested buttons
    // get entries, keyed 0 and 1 with action ids 0 and 1 in z.
    this.buttons = new JEMap();
    if (showLeft) {
      this.buttons.put(Integer.valueOf(0), new com.badlogic.gdx.math.Vector3(this.position.x + this.buttonOffsets[0]
          * BaseScreen.scaleX, this.position.y + this.buttonOffsets[1]
          * BaseScreen.scaleY, 0.0F));
    }
    if (showRight) {
      this.buttons.put(Integer.valueOf(1), new com.badlogic.gdx.math.Vector3(this.position.x + this.buttonOffsets[2]
          * BaseScreen.scaleX, this.position.y + this.buttonOffsets[3]
          * BaseScreen.scaleY, 1.0F));
    }
    // Restarting each button's action replays its animation from the first frame every time the
    // panel opens.
    Iterator iterator = this.buttons.keySet().iterator();
    while (iterator.hasNext()) {
      int i = ((Integer) iterator.next()).intValue();
      com.badlogic.gdx.math.Vector3 buttonPos = (com.badlogic.gdx.math.Vector3) this.buttons.get(Integer.valueOf(i));
      this.animation.restart((int) buttonPos.z);
    }
  }

  @Override
  public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
    com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0.0F);
    this.camera.unproject(touch);
    // Buttons respond only while the panel is settled, so taps during a slide in or out are
    // ignored.
    if (this.arrived) {
      Iterator iterator = this.buttons.keySet().iterator();
      while (iterator.hasNext())
      {
        int i = ((Integer) iterator.next()).intValue();
        com.badlogic.gdx.math.Vector3 buttonPos = (com.badlogic.gdx.math.Vector3) this.buttons.get(Integer.valueOf(i));
        if (this.animation == null)
          break;
        // The hit polygon uses the same camera transform as render, so the tap area lines up with
        // the drawn button.
        com.badlogic.gdx.math.Polygon hitArea = this.animation.getPolygon(
            (int) buttonPos.z,
            this.camera.position.x
                - (this.camera.viewportWidth / 2.0F - buttonPos.x)
                * this.camera.zoom,
            this.camera.position.y
                - (this.camera.viewportHeight / 2.0F - buttonPos.y)
                * this.camera.zoom, this.camera.zoom,
            this.camera.zoom);
        if ((hitArea == null) || (!hitArea.contains(touch.x, touch.y))) {
          continue;
        }
        // The click plays on any hit; the button's flag then decides whether anything else
        // happens.
        SoundManager.getInstance().playSound("click.ogg");
        // Either action starts the slide-out. Clearing arrived resumes movement in update, closing
        // makes arrival remove the node, and the negated speed reverses the direction.
        switch (i) {
          case 0:
            if (this.leftButtonEnabled) {
              ClubPoolGame.getInstance().setPaused(true);
              this.arrived = false;
              this.closing = true;
              this.speed = (-this.speed);
            }
            break;
          case 1:
            if (this.rightButtonEnabled) {
              ClubPoolGame.getInstance().setEnded(true);
              this.arrived = false;
              this.closing = true;
              this.speed = (-this.speed);
            }
            break;
        }
      }
    }
    // Returns false so the touch is not reported as consumed.
    return false;
  }

  @Override
  public final void dispose() {
    super.dispose();

    // Releases the system animation obtained in the constructor.
    BaseScreen.getAssetManager().unloadObject(this.animation);
  }
}
