package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import java.util.Iterator;

import lib.collection.JEMap;

/**
 * A sliding dialog panel with up to two buttons: left (key 0) pauses the game and right (key 1)
 * ends it, and either one slides the panel back out and removes it.
 */
public final class AimScreen extends BaseNode implements Node {
  private com.badlogic.gdx.graphics.g2d.a_2 font;

  private String message;

  private boolean rightButtonEnabled;
  private boolean leftButtonEnabled;
  private float speed;
  private boolean arrived;
  private boolean closing;
  private com.badlogic.gdx.math.i position;
  private com.badlogic.gdx.math.i startPosition;
  private byte direction;
  private JEMap buttons;
  private com.badlogic.gdx.graphics.j camera;
  private com.badlogic.gdx.graphics.g2d.g batch;
  /**
   * Pairs of x,y offsets from the panel centre, indexed by button key: entries 0-1 for the left
   * button and 2-3 for the right button.
   */
  private float[] buttonOffsets;
  private AnimationData animation;

  public AimScreen() {
    this.camera = new com.badlogic.gdx.graphics.j(BaseScreen.screenWidth, BaseScreen.screenHeight);
    this.camera.a.a(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0.0F);
    this.camera.a();
    this.batch = new com.badlogic.gdx.graphics.g2d.g();
    this.animation = (AnimationData) BaseScreen.getSceneManager().getBlocking("I_System.xani", AnimationData.class);

    this.font = new com.badlogic.gdx.graphics.g2d.a_2(
        com.badlogic.gdx.g.e.b("data/F_Text.fnt"),
        com.badlogic.gdx.g.e.b("data/F_Text.png"));
    this.font.a(BaseScreen.scaleX);
    this.buttonOffsets = new float[] { -183.0F * BaseScreen.scaleX, -65.0F * BaseScreen.scaleY,
        183.0F * BaseScreen.scaleX, -65.0F * BaseScreen.scaleY };
  }

  @Override
  public final void update(float delta) {
    super.update(delta);

    this.camera.a();

    // slide the panel towards the screen centre, or back out once closing
    if ((!this.arrived) && (this.position != null)) {
      // Direction 4 moves left and 8 moves right, while 16 and 32 move along y. A negative speed
      // runs the same case backwards, so closing reuses the opening direction.
      switch (this.direction) {
        case 8:
          this.position.b(this.speed, 0.0F);
          // This test matters only while closing, when the panel has travelled back to where it
          // started off screen.
          if (this.position.e <= this.startPosition.e) {
            this.arrived = true;
          }
          // Snapping to the centre stops the panel from overshooting when the last step jumps past
          // it.
          if (this.position.e >= BaseScreen.screenWidth / 2) {
            this.position.a(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        case 4:
          this.position.c(this.speed, 0.0F);
          if (this.position.e >= this.startPosition.e) {
            this.arrived = true;
          }
          if (this.position.e <= BaseScreen.screenWidth / 2) {
            this.position.a(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        case 16:
          this.position.b(0.0F, this.speed);
          if (this.position.f <= this.startPosition.f) {
            this.arrived = true;
          }
          if (this.position.f >= BaseScreen.screenHeight / 2) {
            this.position.a(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
        case 32:
          this.position.c(0.0F, this.speed);
          if (this.position.f >= this.startPosition.f) {
            this.arrived = true;
          }
          if (this.position.f <= BaseScreen.screenHeight / 2) {
            this.position.a(BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2);
            this.arrived = true;
          }
          break;
      }
      // The buttons follow the panel while it moves. Each button's z holds the animation action it
      // draws.
      for (Iterator iterator = this.buttons.keySet().iterator(); iterator.hasNext();) {
        int i = ((Integer) iterator.next()).intValue();
        ((com.badlogic.gdx.math.j) this.buttons.get(Integer.valueOf(i))).a(this.position.e + this.buttonOffsets[(i * 2)],
            this.position.f + this.buttonOffsets[(i * 2 + 1)],
            ((com.badlogic.gdx.math.j) this.buttons.get(Integer.valueOf(i))).c);
      }
      // A closing slide ends by taking the panel off the scene. The flags are reset so that a
      // later initAim starts from a clean state.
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
    com.badlogic.gdx.g.d.a(this);
    com.badlogic.gdx.g.d.a(true);
  }

  @Override
  public final boolean onKeyDown(int keycode) {
    if (keycode == 4)
      this.removeFromParent();
    return true;
  }

  @Override
  public final boolean onTouchDown(int screenX, int screenY, int pointer) {
    return false;
  }

  @Override
  public final void render(float delta) {
    this.batch.a(this.camera.f);
    this.batch.a();

    if (this.animation != null) {
      this.animation.draw(80, this.batch, this.position.e, this.position.f, 1.0F,
          1.0F, 0.0F, false);
    }
    if (this.animation != null) {
      for (Iterator iterator = this.buttons.keySet().iterator(); iterator.hasNext();) {
        int i = ((Integer) iterator.next()).intValue();
        com.badlogic.gdx.math.j buttonPos = (com.badlogic.gdx.math.j) this.buttons.get(Integer.valueOf(i));
        // The button's world position is mapped through the camera centre and zoom, so it matches
        // the hit polygon in onTouchUp.
        this.animation.draw((int) buttonPos.c, this.batch,
            this.camera.a.a - (this.camera.j / 2.0F - buttonPos.a) * this.camera.o,
            this.camera.a.b - (this.camera.k / 2.0F - buttonPos.b)
                * this.camera.o,
            this.camera.o,
            this.camera.o,
            0.0F,
            false);
      }
    }
    if ((this.message != null) && (font != null)) {
      // The text box starts at the left button's x offset and is twice the right offset wide,
      // which gives 366 scaled units centred on the panel.
      font.a(this.batch, this.message, this.position.e + this.buttonOffsets[0],
          this.position.f - this.buttonOffsets[1], this.buttonOffsets[2] * 2.0F,
          com.badlogic.gdx.graphics.g2d.d.CENTER);
    }

    this.batch.b();
  }

  /**
   * The panel starts 220 scaled units past the right edge and slides left at 30 units per update.
   * At that speed, with a screen 800 wide, it needs about 21 frames to reach the centre.
   */
  public final void initAim(String message, boolean showLeft, boolean showRight) {
    this.message = message;
    this.leftButtonEnabled = showLeft;
    this.rightButtonEnabled = showRight;
    this.speed = 30.0F;
    this.direction = 4;

    this.position = new com.badlogic.gdx.math.i(BaseScreen.screenWidth + 220.0F * BaseScreen.scaleX, BaseScreen.screenHeight / 2);
    this.startPosition = this.position.a();
    this.buttons = new JEMap();
    if (showLeft) {
      // At this point the offsets already include the scale, and scaling them again here only
      // affects the positions before the first update moves the buttons.
      this.buttons.put(Integer.valueOf(0), new com.badlogic.gdx.math.j(this.position.e + this.buttonOffsets[0]
          * BaseScreen.scaleX, this.position.f + this.buttonOffsets[1]
          * BaseScreen.scaleY, 0.0F));
    }
    if (showRight) {
      this.buttons.put(Integer.valueOf(1), new com.badlogic.gdx.math.j(this.position.e + this.buttonOffsets[2]
          * BaseScreen.scaleX, this.position.f + this.buttonOffsets[3]
          * BaseScreen.scaleY, 1.0F));
    }
    Iterator iterator = this.buttons.keySet().iterator();
    while (iterator.hasNext()) {
      int i = ((Integer) iterator.next()).intValue();
      com.badlogic.gdx.math.j buttonPos = (com.badlogic.gdx.math.j) this.buttons.get(Integer.valueOf(i));
      // The button's z holds its animation action id, which is restarted here so its animation
      // plays from the beginning.
      this.animation.restart((int) buttonPos.c);
    }
  }

  @Override
  public final boolean onTouchUp(int screenX, int screenY, int pointer) {
    com.badlogic.gdx.math.j touch = new com.badlogic.gdx.math.j(screenX, screenY, 0.0F);
    this.camera.a(touch);
    // Touches count only once the panel has come to rest. This also ignores taps while it is
    // sliding in or out.
    if (this.arrived) {
      Iterator iterator = this.buttons.keySet().iterator();
      while (iterator.hasNext())
      {
        int i = ((Integer) iterator.next()).intValue();
        com.badlogic.gdx.math.j buttonPos = (com.badlogic.gdx.math.j) this.buttons.get(Integer.valueOf(i));
        if (this.animation == null)
          break;
        com.badlogic.gdx.math.f hitArea = this.animation.getPolygon(
            (int) buttonPos.c,
            this.camera.a.a
                - (this.camera.j / 2.0F - buttonPos.a)
                * this.camera.o,
            this.camera.a.b
                - (this.camera.k / 2.0F - buttonPos.b)
                * this.camera.o, this.camera.o,
            this.camera.o);
        if ((hitArea == null) || (!hitArea.c(touch.a, touch.b))) {
          continue;
        }
        SoundManager.getInstance().stopSound("click.ogg");
        switch (i) {
          case 0:
            if (this.leftButtonEnabled) {
              ClubPoolGame.getInstance().setPaused(true);
              this.arrived = false;
              this.closing = true;
              // Reversing the sign of speed makes update move the panel back the way it came.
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
    return false;
  }

  @Override
  public final void dispose() {
    super.dispose();

    BaseScreen.getSceneManager().unloadObject(this.animation);
  }
}
