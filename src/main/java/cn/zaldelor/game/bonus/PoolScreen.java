package cn.zaldelor.game.bonus;

import android.app.ProgressDialog;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.animation.TileMap;
import cn.zaldelor.game.actor.Aimer;
import cn.zaldelor.game.actor.Animator;
import cn.zaldelor.game.actor.CueArm;
import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.actor.MovingBall;
import cn.zaldelor.game.actor.ObjectBall;
import cn.zaldelor.game.actor.PhysicsBody;
import cn.zaldelor.game.actor.PooledEntity;
import cn.zaldelor.game.actor.ScorePopups;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.game.text.NumberRenderer;
import cn.zaldelor.physics.BodyFactory;
import cn.zaldelor.physics.PhysicsSprite;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.Set;

import lib.collection.JEList;
import lib.collection.JEMap;

public final class PoolScreen extends BaseNode implements Node {
    protected JEList balls;
    protected JEList contacts;
    ProgressDialog loadingDialog;
    protected final Vector3 dragVec;
    private JEList pockets;
    private JEList animators;
    private TeachScreen teachScreen;
    protected OrthographicCamera camera;
    private Texture backgroundTexture;
    private Texture overlayTexture;
    private TileMap tileMap;
    private JEMap hotspots;
    JEList aimPath;
    JEList aimHits;
    private JEList pendingHits;
    private JEList aimOffsets;
    private JEList rayPoints;
    private Node resultScreen;
    private int markerFrame;
    private Vector2 leftLimit;
    private Vector2 rightLimit;
    private float[] popupPositions;
    protected float pinchBase;
    protected float pinchScale;
    private boolean pendingStory;
    private int levelIndex;
    private boolean playerTurn;
    private boolean tapArmed;
    private boolean aiming;
    private boolean handleTouched;
    private int pointerId;
    private BodyFactory bodyFactory;
    private float accumulator;
    private float elapsedTime;
    private float frameTicks;
    private float fixedStep;
    private int[] counters;
    private boolean settled;
    private AnimationData playerAnim;
    private AnimationData systemAnim;
    private boolean introPending;
    protected final Vector3 dragAnchor;
    protected final Vector3 touchWorld;
    private Vector3 touchStart;
    private SpriteBatch batch;
    private ConfigNode config;
    Vector2 aimTarget;
    Vector2 poleOrigin;
    protected GameObject cueArm;
    RayCastCallback rayCallback;
    Vector2 scratch;
    private float aimAngle;
    protected GameObject activeBall;
    protected GameObject cueBall;
    protected World world;

    public PoolScreen() {
        // 1/60 s physics step used by update().
        this.fixedStep = 0.016666668f;
        this.accumulator = 0.0f;
        this.pinchBase = 0.0f;
        this.touchWorld = new Vector3();
        // (-1,-1,-1) is the "no pan anchor" sentinel.
        this.dragAnchor = new Vector3(-1.0f, -1.0f, -1.0f);
        this.dragVec = new Vector3();
        this.aimTarget = new Vector2();
        this.poleOrigin = new Vector2();
        this.rayCallback = new RayHitCollector(this);
        this.scratch = new Vector2();
        this.camera = new OrthographicCamera((float)BaseScreen.screenWidth, (float)BaseScreen.screenHeight);
        this.camera.position.set(BaseScreen.screenWidth / 2.0f, BaseScreen.screenHeight / 2.0f, 50.0f);
        this.pinchScale = this.camera.zoom;
        this.batch = new SpriteBatch();
        this.balls = new JEList();
        this.contacts = new JEList();
        this.animators = new JEList();
        this.aimPath = new JEList();
        this.aimHits = new JEList();
        this.pockets = new JEList();
        this.rayPoints = new JEList();
        this.pendingHits = new JEList();
        this.leftLimit = new Vector2();
        this.rightLimit = new Vector2();
        (this.popupPositions = new float[3])[0] = 600.0f * BaseScreen.scaleX;
        this.popupPositions[1] = 300.0f * BaseScreen.scaleY;
        this.popupPositions[2] = BaseScreen.screenHeight - 20.0f * BaseScreen.scaleY;
        BaseScreen.getSceneManager().load("M_Pole.xani", AnimationData.class);
        this.systemAnim = (AnimationData)BaseScreen.getSceneManager().getBlocking("I_System.xani", AnimationData.class);
        (this.hotspots = new JEMap()).put(0, new Vector3(BaseScreen.screenWidth - 40.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 8.0f));
        this.hotspots.put(4, new Vector3(40.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 83.0f));
        this.hotspots.put(3, new Vector3(100.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 82.0f));
        this.hotspots.put(6, new Vector3(250.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 50.0f, 87.0f));
        this.hotspots.put(5, new Vector3(500.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 50.0f, 86.0f));
        this.hotspots.put(7, new Vector3(300.0f * BaseScreen.scaleX, BaseScreen.screenHeight - 18.0f * BaseScreen.scaleY, 88.0f));
        this.hotspots.put(8, new Vector3(500.0f * BaseScreen.scaleX, BaseScreen.screenHeight - 18.0f * BaseScreen.scaleY, 88.0f));
        this.hotspots.put(11, new Vector3(300.0f * BaseScreen.scaleX, 30.0f * BaseScreen.scaleY, 90.0f));
        this.hotspots.put(12, new Vector3(500.0f * BaseScreen.scaleX, 30.0f * BaseScreen.scaleY, 89.0f));
        this.systemAnim.reset();
        this.playerAnim = (AnimationData)BaseScreen.getSceneManager().getBlocking("A_Player.xani", AnimationData.class);
        this.introPending = true;
    }

    private boolean allStopped() {
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            if (!gameObject.isStopped() && !(gameObject == this.cueBall && ((ObjectBall)this.cueBall).isCaptured())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops the camera's first coordinate from letting the scaled view pass 0 or the map width,
     * and caps the factor at map width / screen width. The second coordinate is always pinned to
     * half the scaled view height.
     */
    private void clampCamera() {
        if (this.camera == null || this.tileMap == null) {
            return;
        }
        if (this.camera.zoom > (float)this.tileMap.getWidth() / BaseScreen.screenWidth) {
            this.camera.zoom = (float)this.tileMap.getWidth() / BaseScreen.screenWidth;
        }
        if (this.camera.position.x - this.camera.viewportWidth * this.camera.zoom / 2.0f < 0.0f) {
            this.camera.position.x = this.camera.viewportWidth * this.camera.zoom / 2.0f;
        }
        if (this.camera.position.x + this.camera.viewportWidth * this.camera.zoom / 2.0f > this.tileMap.getWidth()) {
            this.camera.position.x = this.tileMap.getWidth() - this.camera.viewportWidth * this.camera.zoom / 2.0f;
        }
        this.camera.position.y = this.camera.viewportHeight * this.camera.zoom / 2.0f;
    }

    /**
     * The marker blinks on a 60-tick cycle: frame n for ticks 0..30, then n + 5 until tick 60,
     * when the tick count resets. Without blinking it always shows n + 5.
     */
    private void drawMarker(final int n, final boolean b, final boolean b2) {
        if (b2) {
            if (this.frameTicks <= 30.0f) {
                this.playerAnim.draw(n, this.batch, b ? (350.0f * BaseScreen.scaleX) : (450.0f * BaseScreen.scaleX), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, b);
            }
            else {
                this.playerAnim.draw(n + 5, this.batch, b ? (BaseScreen.scaleX * 350.0f) : (BaseScreen.scaleX * 450.0f), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, b);
                if (this.frameTicks >= 60.0f) {
                    this.frameTicks = 0.0f;
                }
            }
        }
        else {
            this.playerAnim.draw(n + 5, this.batch, b ? (BaseScreen.scaleX * 350.0f) : (BaseScreen.scaleX * 450.0f), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, b);
        }
    }

    private void collectRayHits(final JEList p, final float n) {
        final int size = p.size();
        for (int i = 0; i < size; ++i) {
            this.rayPoints.add(new Vector3(((Vector2)p.get(i)).x, ((Vector2)p.get(i)).y, n));
        }
        p.clear();
    }

    /**
     * Casts three rays of the same length: one from the ball centre, and two shifted one diameter
     * to each side (the angle plus 90 and minus 90 degrees). Their combined hits, nearest first,
     * become the aim guide.
     */
    private void traceAim(final Vector2 scratch, final Vector2 scratch2, final float n) {
        final float n2 = n + 90.0f;
        final Vector2 polarVector = polarVector(n2, this.cueBall.getDiameter());
        final Vector2 polarVector2 = polarVector(n - 90.0f, this.cueBall.getDiameter());
        this.aimPath.clear();
        this.rayPoints.clear();
        this.aimHits.clear();
        this.world.rayCast(this.rayCallback, scratch.cpy(), scratch2.cpy());
        // collectRayHits copies the points and then empties aimPath. The third component of each
        // point records which ray produced it (0 centre, 1 and 2 sides), so later steps can still
        // tell the centre ray apart.
        this.collectRayHits(this.aimPath, 0.0f);
        this.world.rayCast(this.rayCallback, polarVector.cpy().add(scratch), polarVector.cpy().add(scratch2));
        this.collectRayHits(this.aimPath, 1.0f);
        this.world.rayCast(this.rayCallback, polarVector2.cpy().add(scratch), polarVector2.cpy().add(scratch2));
        this.collectRayHits(this.aimPath, 2.0f);
        final Vector2 a = scratch.cpy();
        final JEList rayPoints = this.rayPoints;
        final JEList aimHits = this.aimHits;
        final float c = ((Vector3)rayPoints.first()).z;
        final float c2 = ((Vector3)rayPoints.last()).z;
        final Vector2 i = new Vector2(((Vector3)rayPoints.first()).x, ((Vector3)rayPoints.first()).y);
        final Vector2 i2 = new Vector2(((Vector3)rayPoints.last()).x, ((Vector3)rayPoints.last()).y);
        final Object h = aimHits.first();
        final Object i3 = aimHits.last();
        // order the hits by distance from the start point
        for (int j = 0; j < rayPoints.size(); ++j) {
            for (int k = 0; k < rayPoints.size(); ++k) {
                if (k <= rayPoints.size() - 2) {
                    final Vector2 i4 = new Vector2(((Vector3)rayPoints.get(k)).x, ((Vector3)rayPoints.get(k)).y);
                    final float c3 = ((Vector3)rayPoints.get(k)).z;
                    final Vector2 i5 = new Vector2(((Vector3)rayPoints.get(k + 1)).x, ((Vector3)rayPoints.get(k + 1)).y);
                    final float c4 = ((Vector3)rayPoints.get(k + 1)).z;
                    final GameObject gameObject = (GameObject)aimHits.get(k);
                    final GameObject gameObject2 = (GameObject)aimHits.get(k + 1);
                    if (a.dst2(i4) <= a.dst2(i5)) {
                        continue;
                    }
                    rayPoints.set(k, new Vector3(i5.cpy().x, i5.cpy().y, c4));
                    rayPoints.set(k + 1, new Vector3(i4.cpy().x, i4.cpy().y, c3));
                    aimHits.set(k, gameObject2);
                    aimHits.set(k + 1, gameObject);
                }
            }
        }
        // aimPath is rebuilt from the sorted points, so its first entry is the nearest hit of any
        // of the three rays.
        for (int l = 0; l < rayPoints.size(); ++l) {
            this.aimPath.add(new Vector2(((Vector3)rayPoints.get(l)).cpy().x, ((Vector3)rayPoints.get(l)).cpy().y));
        }
        // When the nearest thing hit is a moving ball, the first path point becomes where the cue
        // ball's centre sits at contact. That is found by backing off along the aim line from the
        // foot of the perpendicular by sqrt((2d)^2 - p^2), where d is the diameter and p is the
        // perpendicular distance. Example: 2d = 2 and p = 1.2 gives a back-off of 1.6.
        if (aimHits.first() instanceof MovingBall) {
            final Vector2 position = ((GameObject)aimHits.first()).getBody().getPosition();
            final Vector2 i6 = new Vector2();
            Intersector.intersectLines(scratch, scratch2, position.cpy(), position.cpy().add(polarVector(n2, this.cueBall.getDiameter())), i6);
            ((Vector2)this.aimPath.first()).set(i6.cpy().sub(polarVector(n, (float)Math.sqrt(this.cueBall.getDiameter() * 2.0f * this.cueBall.getDiameter() * 2.0f - position.cpy().sub(i6).len2()))));
        }
        else {
            // Otherwise the first point hit by the centre ray (tag 0) replaces entry 0, so a
            // side-ray hit on a cushion does not shorten the guide.
            for (int n3 = 0; n3 < this.rayPoints.size(); ++n3) {
                if (((Vector3)this.rayPoints.get(n3)).z == 0.0f) {
                    this.aimPath.set(0, (Vector2)this.aimPath.get(n3));
                    break;
                }
            }
        }
        this.poleOrigin = scratch.cpy();
    }

    /**
     * For a win, takes the first config entry from index 2 upward that leftLimit's first value
     * exceeds; the stage is that index minus 1, and any stage above 3 becomes 0. The result packs
     * the stage in the low 4 bits and the value above them. Example: stage 2 and value 37 give 2 |
     * 592 = 594.
     */
    private void showResult(final boolean b) {
        int stage = 0;
        if (b) {
            this.leftLimit.add(this.rightLimit);
            this.rightLimit.x = 0.0f;
            for (int i = 2; i <= this.config.size(); ++i) {
                if (this.leftLimit.x > ConfigValues.asNumber(this.config.get(i)).intValue()) {
                    stage = i - 1;
                    if (stage > 3) {
                        stage = 0;
                    }
                    break;
                }
            }
        }
        final ClubPoolGame game = ClubPoolGame.getInstance();
        // The grid data is extended before the result screen is added.
        game.getGameData().extendGrid(game.getStage(), game.getLevel());
        this.resultScreen = new ResultScreen(b, stage | (int)this.leftLimit.x << 4);
        this.addChild(this.resultScreen);
    }

    /**
     * Builds a vector from an angle in degrees and a length. 0.017453292 is pi/180, the
     * degree-to-radian factor, so 180 degrees becomes pi.
     */
    public static Vector2 polarVector(final float n, final float n2) {
        return new Vector2(MathUtils.cos(0.017453292f * n) * n2, MathUtils.sin(0.017453292f * n) * n2);
    }

    /**
     * The two markers use fixed positions (350 and 450 scaled). The flag and whose turn it is
     * decide which marker blinks.
     */
    private void drawMarkers(final boolean b) {
        if (b) {
            if (this.playerTurn) {
                this.drawMarker(9, true, true);
                this.drawMarker(this.markerFrame, false, false);
            }
            else {
                this.drawMarker(this.markerFrame, false, true);
                this.drawMarker(9, true, false);
            }
        }
        else if (!this.playerTurn) {
            this.drawMarker(9, true, true);
            this.drawMarker(this.markerFrame, false, false);
        }
        else {
            this.drawMarker(this.markerFrame, false, true);
            this.drawMarker(9, true, false);
        }
    }

    private void adjustAim(final float n) {
        this.aimAngle += n;
        final Vector2 i = this.cueBall.getBody().getPosition().cpy();
        ((CueArm)this.cueArm).setAim(i.cpy(), this.aimAngle);
        this.traceAim(i, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(i), this.aimAngle);
        this.handleTouched = false;
    }

    private int countMovingBalls() {
        int n = 0;
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            if (gameObject instanceof MovingBall && gameObject != this.cueBall) {
                ++n;
            }
        }
        return n;
    }

    @Override
    public final void update(final float n) {
        final float frameTicks = this.frameTicks + 1.0f;
        this.frameTicks = frameTicks;
        this.elapsedTime += n;
        this.accumulator += n;
        // Fixed 1/60 s physics steps. The leftover time carries over in the accumulator. Example:
        // a 0.04 s frame runs two steps and carries about 0.0067 s. With no world, time is still
        // consumed.
        while (this.accumulator > this.fixedStep) {
            if (this.world != null) {
                this.world.step(this.fixedStep, 6, 6);
            }
            this.accumulator -= this.fixedStep;
        }
        // Contacts gathered during the steps are delivered once. Both objects receive the same
        // impulse, and a pair is skipped if either body has no resolvable owner. The list is
        // cleared right after, so no contact is handled twice.
        for (final ContactRecord contact : (Iterable<ContactRecord>)this.contacts) {
            final Body a = contact.getBodyA();
            final Body b = contact.getBodyB();
            GameObject gameObject = null;
            if (a.getUserData() instanceof GameObject) {
                gameObject = (GameObject)a.getUserData();
            }
            else if (a.getUserData() instanceof PhysicsSprite) {
                gameObject = (GameObject)((PhysicsSprite)a.getUserData()).getUserData();
            }
            GameObject gameObject2 = null;
            if (b.getUserData() instanceof GameObject) {
                gameObject2 = (GameObject)b.getUserData();
            }
            else if (b.getUserData() instanceof PhysicsSprite) {
                gameObject2 = (GameObject)((PhysicsSprite)b.getUserData()).getUserData();
            }
            if (gameObject != null && gameObject2 != null) {
                gameObject.onCollide(gameObject2, contact.getNormalImpulse());
                gameObject2.onCollide(gameObject, contact.getNormalImpulse());
            }
        }
        this.contacts.clear();
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            gameObject.update(n);
        }
        for (final Animator animator : (Iterable<Animator>)this.animators) {
            animator.update(n);
        }
        if (this.systemAnim != null) {
            this.systemAnim.update(n);
        }
        PooledEntity.updateAll(n);
        ScorePopups.getInstance().update(n);
        this.camera.update();
        if (this.tileMap != null) {
            this.tileMap.updateScroll(this.camera);
        }
        // The assignment inside the condition makes this block run only on the frame the table
        // goes from moving to stopped.
        if (!this.settled && (this.settled = this.allStopped())) {
            // The spread popup is spawned only when counters[3] is 0, and counters[3] is reset
            // right after.
            if (this.counters[3] == 0) {
                ScorePopups.getInstance().spawn(new boolean[] { false, !this.playerTurn, true }, -((ObjectBall)this.cueBall).getIndex() / 2, this.cueBall.getBody().getPosition().cpy().scl(100.0f), new Vector2(this.playerTurn ? this.popupPositions[0] : this.popupPositions[1], this.popupPositions[2]));
            }
            final int[] counters = this.counters;
            final int n2 = 3;
            counters[n2] = 0;
            final boolean b = this.playerTurn;
            boolean playerTurn = this.playerTurn;
            // If counters[1] is positive the turn passes over. When the turn stays, counters[2]
            // and pendingHits are reset; when it passes, counters[1] is added into counters[2].
            // counters[1] and counters[4] are always zeroed here.
            if (this.counters[1] > 0) {
                playerTurn = !playerTurn;
            }
            if ((this.playerTurn = playerTurn) == b) {
                this.counters[2] = 0;
                this.pendingHits.clear();
            }
            else {
                final int[] counters2 = this.counters;
                final int n3 = 2;
                counters2[n3] += this.counters[1];
            }
            this.counters[1] = 0;
            final int[] counters3 = this.counters;
            final int n4 = 4;
            counters3[n4] = 0;
        }
        // The computer shoots once per settled turn. playerTurn is set true at once so the shot is
        // not repeated, and counters[4] = -1 tells render to show the markers the other way round.
        if (this.settled && !this.playerTurn && !((CueArm)this.cueArm).isHitting() && !((ObjectBall)this.cueBall).isCaptured()) {
            new Aimer().aim();
            this.playerTurn = true;
            this.counters[4] = -1;
        }
        final ClubPoolGame instance = ClubPoolGame.getInstance();
        // The teach screen for stage 0, level 28 appears once per level load, guarded by
        // introPending.
        if (instance.getStage() == 0 && instance.getLevel() == 28 && this.introPending) {
            instance.getGameData().markCompleted();
            this.introPending = false;
            this.teachScreen = new TeachScreen();
            this.addChild(this.teachScreen);
        }
        // The story script runs once, only after the intro is done and the teach screen has been
        // removed. resetLevel and releaseAssets set pendingStory again.
        if (this.pendingStory && !this.introPending && !this.hasChild(this.teachScreen)) {
            this.pendingStory = false;
            final ConfigManager config = ClubPoolGame.getInstance().getInterpreter();
            config.call((CompiledChunk)config.getEnvironment().get("story"), Double.valueOf(0.0), null, null);
        }
    }

    public final void panCamera(final float a, final float b) {
        this.camera.position.set(a * 100.0f, b * 100.0f, 0.0f);
        this.camera.update();
    }

    /**
     * Only acts while hits are pending. When one side's first value reaches 0 or below, the rest
     * is moved to the other side and the result is shown. Otherwise, with no non-cue moving ball
     * left, the larger value decides the result.
     */
    public final void moveLimit(final float n, final boolean b) {
        if (this.pendingHits.size() > 0) {
            if (b) {
                this.leftLimit.add(n, 0.0f);
                this.rightLimit.sub(n, 0.0f);
                if (this.rightLimit.x <= 0.0f) {
                    this.leftLimit.add(this.rightLimit);
                    this.rightLimit.set(0.0f, 0.0f);
                    this.showResult(true);
                    return;
                }
            }
            else {
                this.rightLimit.add(n, 0.0f);
                this.leftLimit.sub(n, 0.0f);
                if (this.leftLimit.x <= 0.0f) {
                    this.rightLimit.add(this.leftLimit);
                    this.leftLimit.set(0.0f, 0.0f);
                    this.showResult(false);
                    return;
                }
            }
            if (this.countMovingBalls() == 0) {
                if (this.leftLimit.x < this.rightLimit.x) {
                    this.showResult(false);
                }
                else {
                    this.showResult(true);
                }
            }
        }
    }

    /**
     * Like moveLimit but without the pending-hit check. The second flag chooses whether the other
     * side also moves, and a side going below zero ends the level.
     */
    public final void moveLimits(final float n, final boolean b, final boolean b2) {
        if (b) {
            this.leftLimit.sub(n, 0.0f);
            if (b2) {
                this.rightLimit.add(n, 0.0f);
            }
            if (this.leftLimit.x < 0.0f) {
                this.rightLimit.add(this.leftLimit);
                this.leftLimit.set(0.0f, 0.0f);
                this.showResult(false);
            }
        }
        else {
            this.rightLimit.sub(n, 0.0f);
            if (b2) {
                this.leftLimit.add(n, 0.0f);
            }
            if (this.rightLimit.x < 0.0f) {
                this.leftLimit.add(this.rightLimit);
                this.rightLimit.set(0.0f, 0.0f);
                this.showResult(true);
            }
        }
    }

    public final void setLevel(final int levelIndex, final int markerFrame) {
        this.levelIndex = levelIndex;
        this.markerFrame = markerFrame;
        final ConfigNode configNode = (ConfigNode)ClubPoolGame.getInstance().getInterpreter().getEnvironment().get("AIOFFSET");
        this.aimOffsets = new JEList();
        // AIOFFSET entries are 1-based pairs of numbers.
        for (int size = configNode.size(), i = 1; i <= size; ++i) {
            final ConfigNode configNode2 = (ConfigNode)configNode.get(i);
            this.aimOffsets.add(new Vector2(ConfigValues.asNumber(configNode2.get(1)).floatValue(), ConfigValues.asNumber(configNode2.get(2)).floatValue()));
        }
    }

    @Override
    public final void sendMessage(final int n, final Object o, final Object o2) {
        super.sendMessage(n, o, o2);
        // Removes this screen when the result screen sends message 0 with argument 0.
        if (n == 0 && (int)o2 == 0 && o == this.resultScreen) {
            this.removeFromParent();
        }
    }

    public final void setConfig(final ConfigNode config) {
        this.config = config;
    }

    public final void addAnimators(final ConfigNode configNode, final int n) {
        for (int i = 0; i < n; ++i) {
            this.animators.add(new Animator(configNode));
        }
    }

    public final void setActiveBall(final GameObject activeBall) {
        this.activeBall = activeBall;
    }

    public final void setLimits(final Vector2 i) {
        this.leftLimit.x = i.x;
        this.leftLimit.y = 0.0f;
        this.rightLimit.x = i.y;
        this.rightLimit.y = 0.0f;
    }

    /**
     * The owner is found through the body's user data, either directly or through a PhysicsSprite.
     * It is dropped from balls and disposed before the body is destroyed. Nothing happens without
     * a world or a body.
     */
    public final void removeBody(final Body body) {
        if (this.world != null && body != null) {
            GameObject gameObject = null;
            if (body.getUserData() instanceof GameObject) {
                gameObject = (GameObject)body.getUserData();
            }
            else if (body.getUserData() instanceof PhysicsSprite) {
                gameObject = (GameObject)((PhysicsSprite)body.getUserData()).getUserData();
            }
            if (gameObject != null) {
                this.balls.remove(gameObject);
                gameObject.dispose();
            }
            this.world.destroyBody(body);
        }
    }

    public final void setBackground(final String s) {
        if (this.backgroundTexture == null) {
            this.backgroundTexture = (Texture)BaseScreen.getSceneManager().getBlocking("data/" + s, Texture.class);
        }
    }

    public final void loadTileMap(final String s, final boolean b, final ConfigNode configNode) {
        if (this.tileMap == null) {
            this.tileMap = (TileMap)BaseScreen.getSceneManager().getBlocking(s, TileMap.class);
            // A null or empty offset node passes null. Otherwise the 1-based config values are
            // narrowed to bytes.
            if (configNode == null || configNode.size() == 0) {
                this.tileMap.setOffsets(b, null);
            }
            else {
                final byte[] array = new byte[configNode.size()];
                for (int i = 1; i <= configNode.size(); ++i) {
                    array[i - 1] = ConfigValues.asNumber(configNode.get(i)).byteValue();
                }
                this.tileMap.setOffsets(b, array);
            }
            this.clampCamera();
        }
    }

    public final void setCounters(final int[] counters) {
        this.counters = counters;
    }

    @Override
    public final void onRemoved() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public final boolean touchDown(final int n, final int n2, final int pointerId, final int button) {
        final Vector3 j = new Vector3((float)n, (float)n2, 0.0f);
        this.camera.unproject(j);
        this.dragAnchor.set((float)n, (float)n2, 0.0f);
        this.touchStart = j.cpy();
        this.pointerId = pointerId;
        // Hotspot buttons are tested first and swallow the touch. Touching 11 or 12 sets
        // handleTouched, which stops the same touch from re-aiming when it is dragged.
        for (final Integer n3 : (Set<Integer>)this.hotspots.keySet()) {
            final Vector3 j2 = (Vector3)this.hotspots.get(n3);
            final com.badlogic.gdx.math.Polygon polygon = this.systemAnim.getPolygon((int)j2.z, this.camera.position.x - (this.camera.viewportWidth / 2.0f - j2.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - j2.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom);
            if (polygon != null && polygon.contains(j.x, j.y)) {
                if (n3 == 11 || n3 == 12) {
                    this.handleTouched = true;
                }
                return false;
            }
        }
        // While the cue arm is missing, busy or hitting, or it is not the player's turn, no aim
        // starts. A second finger (pointerId above 0) also clears the drag anchor so it cannot pan
        // the camera.
        if (this.cueArm == null || !this.playerTurn || ((CueArm)this.cueArm).isActive() || ((CueArm)this.cueArm).isHitting()) {
            if (pointerId > 0) {
                this.dragAnchor.set(-1.0f, -1.0f, -1.0f);
            }
            return false;
        }
        // Aiming is refused while any ball still moves.
        if (!this.allStopped()) {
            return false;
        }
        // Touch coordinates are divided by 100 to match the physics scale. Rendering multiplies by
        // 100 on the way back.
        this.aimTarget.set(j.x / 100.0f, j.y / 100.0f);
        final Vector2 position = this.cueBall.getBody().getPosition();
        final float e = position.cpy().sub(this.aimTarget).angleDeg();
        // Keeps the cue on the side it already points to: a new direction within 45 degrees of the
        // current angle (taken mod 360) is used as is, otherwise it is turned by 180. Example:
        // current 10, new 30 gives 30; new 200 gives 380. Only the stored angle is reduced mod
        // 360, so the value can grow past 360.
        if (Math.abs((e - this.aimAngle % 360.0f + 540.0f) % 360.0f - 180.0f) < 45.0f) {
            this.aimAngle = e;
        }
        else {
            this.aimAngle = e + 180.0f;
        }
        ((CueArm)this.cueArm).setAim(position.cpy(), this.aimAngle);
        ((CueArm)this.cueArm).activate();
        this.aiming = true;
        this.traceAim(position, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(position), this.aimAngle);
        // Only the first finger may pan. The sentinel (-1,-1,-1) marks "no pan anchor" for
        // touchDragged.
        if (pointerId > 0) {
            this.dragAnchor.set(-1.0f, -1.0f, -1.0f);
        }
        return false;
    }

    /**
     * Bonus is (counters[1] + counters[2] - 1) * n / 5 in integer maths. Example: n = 100,
     * counters 2 and 1 give +40, so 140. The last config entry is shown as a popup when
     * counters[0] equals counters[1] and is not 0.
     */
    public final int scoreFor(int n) {
        final int size = this.pendingHits.size();
        if (size > 0) {
            n += (this.counters[1] + this.counters[2] - 1) * n / 5;
            if (size >= 2) {
                for (int i = 0; i < size - 2; ++i) {
                    ((Integer)this.pendingHits.get(i)).intValue();
                    ((Integer)this.pendingHits.get(i + 1)).intValue();
                }
                n = n * 0 / 5 + n;
            }
            if (this.counters[0] == this.counters[1] && this.counters[0] != 0) {
                final int intValue = ConfigValues.asNumber(this.config.get(this.config.size())).intValue();
                ScorePopups.getInstance().spawn(new boolean[] { false, !this.playerTurn, false }, intValue, new Vector2(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2), new Vector2(this.playerTurn ? this.popupPositions[0] : this.popupPositions[1], this.popupPositions[2]));
            }
        }
        return n;
    }

    /**
     * The order matters: bodies are removed while the old world still exists, then the world is
     * disposed and rebuilt with gravity (0, -10) and a new contact handler before the init script
     * spawns objects into it.
     */
    public final void resetLevel() {
        if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
            ((AndroidApplication)Gdx.app).runOnUiThread(new ProgressDialogTask(this));
        }
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            this.removeBody(gameObject.getBody());
        }
        this.balls.clear();
        if (this.world != null) {
            this.world.dispose();
        }
        this.world = null;
        for (final Animator animator : (Iterable<Animator>)this.animators) {
            animator.dispose();
        }
        this.animators.clear();
        this.activeBall = null;
        this.aimPath.clear();
        this.rayPoints.clear();
        this.aimHits.clear();
        this.pendingHits.clear();
        this.pockets.clear();
        this.aimAngle = 0.0f;
        this.elapsedTime = 0.0f;
        this.playerTurn = true;
        this.tapArmed = false;
        this.aiming = false;
        this.handleTouched = false;
        this.settled = true;
        this.pendingStory = true;
        this.introPending = true;
        this.world = new World(new Vector2(0.0f, -10.0f), true);
        this.world.setContactListener(new ContactHandler(this));
        this.bodyFactory = new BodyFactory(this.world);
        final ConfigManager config = ClubPoolGame.getInstance().getInterpreter();
        // The init script runs after the world and body factory exist, since spawning uses both.
        config.call((CompiledChunk)config.getEnvironment().get("init"), null, null, null);
        final SoundManager instance = SoundManager.getInstance();
        instance.stopMusic();
        instance.playChannel(2);
        this.camera.zoom = 1.0f;
        this.clampCamera();
        this.frameTicks = 0.0f;
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
        }
        // counters[0] holds the number of non-cue moving balls present right after init. Later
        // ratios, such as the one in touchUp, use it as the starting count.
        this.counters = new int[5];
        this.counters[0] = this.countMovingBalls();
    }

    @Override
    public final void render(final float n) {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        if (this.backgroundTexture != null) {
            this.batch.draw(this.backgroundTexture, this.camera.position.x / (this.tileMap.getWidth() / BaseScreen.screenWidth) - this.camera.viewportWidth / 2.0f, this.camera.position.y / (this.tileMap.getHeight() / BaseScreen.screenHeight) - this.camera.viewportHeight / 2.0f, this.camera.viewportWidth * this.tileMap.getWidth() / BaseScreen.screenWidth, this.camera.viewportHeight * this.tileMap.getHeight() / BaseScreen.screenHeight, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false, false);
        }
        if (this.overlayTexture != null) {
            this.batch.draw(this.overlayTexture, this.camera.position.x / (this.tileMap.getWidth() / BaseScreen.screenWidth) - this.camera.viewportWidth / 2.0f, this.camera.position.y / (this.tileMap.getHeight() / BaseScreen.screenHeight) - this.camera.viewportHeight / 2.0f, this.camera.viewportWidth * this.tileMap.getWidth() / BaseScreen.screenWidth, this.camera.viewportHeight * this.tileMap.getHeight() / BaseScreen.screenHeight, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false, false);
        }
        if (this.tileMap != null) {
            this.tileMap.draw(this.camera, this.batch);
        }
        for (final Animator animator : (Iterable<Animator>)this.animators) {
            animator.render(this.batch);
        }
        // The batch is ended before the balls draw, because they render with the camera
        // themselves, and begun again for the guide and HUD.
        this.batch.end();
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            if (gameObject != null) {
                gameObject.render(this.camera, this.batch);
            }
        }
        this.batch.begin();
        if (!this.aimPath.isEmpty()) {
            final GameAssetManager sceneManager = BaseScreen.getSceneManager();
            if (sceneManager.isLoaded("M_Pole.xani")) {
                final AnimationData animationData = (AnimationData)sceneManager.get("M_Pole.xani", AnimationData.class);
                final Vector2 b = this.poleOrigin.cpy().sub((Vector2)this.aimPath.first());
                final float e = b.angleDeg();
                // The guide length is the distance to the first path point minus one diameter, in
                // pixels (times 100). Dashes every 12 pixels start at the third slot, so the first
                // two slots near the ball stay empty.
                final float n2 = (b.len() - this.cueBall.getDiameter() * 1.0f) * 100.0f;
                final Vector2 polarVector = polarVector(e, 12.0f);
                for (int k = 0; k < n2 / 12.0f - 2.0f; ++k) {
                    animationData.draw(2, this.batch, ((Vector2)this.aimPath.get(0)).x * 100.0f + polarVector.x * (k + 2), ((Vector2)this.aimPath.get(0)).y * 100.0f + polarVector.y * (k + 2), 1.0f, 1.0f, e, false);
                }
                animationData.draw(1, this.batch, ((Vector2)this.aimPath.first()).x * 100.0f, ((Vector2)this.aimPath.first()).y * 100.0f, 1.0f, 1.0f, 0.0f, false);
                if (!this.aimHits.isEmpty() && this.aimHits.first() instanceof MovingBall) {
                    final Vector2 position = ((GameObject)this.aimHits.first()).getBody().getPosition();
                    animationData.draw(4, this.batch, position.x * 100.0f, position.y * 100.0f, 1.0f, 1.0f, position.cpy().sub((Vector2)this.aimPath.first()).angleDeg(), false);
                }
            }
        }
        ScorePopups.getInstance().draw(this.batch);
        PooledEntity.drawAll(this.batch);
        if (this.systemAnim != null) {
            for (final Integer n3 : (Set<Integer>)this.hotspots.keySet()) {
                final Vector3 j2 = (Vector3)this.hotspots.get(n3);
                // Hotspots 5 to 8 draw at half the factor, and only 7 is mirrored.
                if (n3 == 5 || n3 == 6 || n3 == 7 || n3 == 8) {
                    this.systemAnim.draw((int)j2.z, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2.0f - j2.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - j2.y) * this.camera.zoom, this.camera.zoom / 2.0f, this.camera.zoom / 2.0f, 0.0f, n3 == 7);
                }
                else {
                    this.systemAnim.draw((int)j2.z, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2.0f - j2.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - j2.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, 0.0f, false);
                }
            }
        }
        final LevelState gameData = ClubPoolGame.getInstance().getGameData();
        // Number positions are taken from hotspot entries 5 to 8 plus or minus 20, multiplied by
        // the scale factors again.
        NumberRenderer.drawNumber((int)gameData.getStartPosition().x, this.batch, BaseScreen.scaleX * (((Vector3)this.hotspots.get(6)).x + 20.0f), ((Vector3)this.hotspots.get(Integer.valueOf(6))).y * BaseScreen.scaleY, 0);
        NumberRenderer.drawNumber((int)gameData.getStartPosition().y, this.batch, BaseScreen.scaleX * (((Vector3)this.hotspots.get(5)).x + 20.0f), ((Vector3)this.hotspots.get(Integer.valueOf(5))).y * BaseScreen.scaleY, 0);
        NumberRenderer.drawNumber((int)this.leftLimit.x, this.batch, BaseScreen.scaleX * (((Vector3)this.hotspots.get(7)).x - 20.0f), ((Vector3)this.hotspots.get(Integer.valueOf(7))).y * BaseScreen.scaleY, 1);
        NumberRenderer.drawNumber((int)this.rightLimit.x, this.batch, BaseScreen.scaleX * (((Vector3)this.hotspots.get(8)).x + 20.0f), ((Vector3)this.hotspots.get(Integer.valueOf(8))).y * BaseScreen.scaleY, 0);
        // After the computer's shot (counters[4] == -1) the markers are drawn inverted. While
        // balls move, the flag is false.
        if (this.settled) {
            if (this.counters[4] == -1) {
                this.drawMarkers(!this.playerTurn);
            }
            else {
                this.drawMarkers(this.playerTurn);
            }
        }
        else {
            this.drawMarkers(false);
        }
        this.batch.end();
    }

    public final void loadPockets(final ConfigNode configNode) {
        for (int i = 1, size = configNode.size(); i <= size; ++i) {
            final ConfigNode configNode2 = (ConfigNode)configNode.get(i);
            final float n = ConfigValues.asNumber(configNode2.get(1)).floatValue() * BaseScreen.scaleX;
            final float n2 = ConfigValues.asNumber(configNode2.get(2)).floatValue() * BaseScreen.scaleY;
            this.pockets.add(new Vector2(n, n2));
        }
    }

    public final void setCueArm(final GameObject cueArm) {
        this.cueArm = cueArm;
    }

    public final void setPoleOrigin(final Vector2 poleOrigin) {
        this.poleOrigin = poleOrigin;
    }

    public final void setOverlayTexture(final String s) {
        if (this.overlayTexture == null) {
            this.overlayTexture = (Texture)BaseScreen.getSceneManager().getBlocking("data/" + s, Texture.class);
        }
    }

    @Override
    public final boolean touchUp(final int n, final int n2, final int pointerId, final int button) {
        final Vector3 j2 = new Vector3((float)n, (float)n2, 0.0f);
        this.camera.unproject(j2);
        ClubPoolGame.getInstance();
        for (final Integer n3 : (Set<Integer>)this.hotspots.keySet()) {
            final Vector3 j3 = (Vector3)this.hotspots.get(n3);
            final com.badlogic.gdx.math.Polygon polygon = this.systemAnim.getPolygon((int)j3.z, this.camera.position.x - (this.camera.viewportWidth / 2.0f - j3.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - j3.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom);
            if (polygon != null && polygon.contains(j2.x, j2.y)) {
                SoundManager.getInstance().playSound("click.ogg");
                switch (n3) {
                    case 0: {
                        final GameMenuScreen gameMenuScreen = new GameMenuScreen();
                        gameMenuScreen.load(1);
                        this.addChild(gameMenuScreen);
                        break;
                    }
                    case 3: {
                        final TimedBonus timedBonus = new TimedBonus();
                        timedBonus.configure(3, 10000, 10000);
                        this.addChild(timedBonus);
                        break;
                    }
                    case 4: {
                        // Works out 2 * starting count / balls remaining. Example: 10 at the start
                        // with 5 left gives 4. The result is truncated to int.
                        final float share = 1.0f / ((float)this.countMovingBalls() / this.counters[0] / 2.0f);
                        final TimedBonus timedBonus2 = new TimedBonus();
                        timedBonus2.configure(0, 1000, (int)share);
                        this.addChild(timedBonus2);
                        break;
                    }
                    case 11: {
                        // The fine-adjust buttons only work after a release has armed the shot.
                        // Each tap turns the aim by 0.5 degrees.
                        if (this.tapArmed) {
                            this.adjustAim(0.5f);
                        }
                        break;
                    }
                    case 12: {
                        if (this.tapArmed) {
                            this.adjustAim(-0.5f);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        }
        // Shooting takes two releases: the first release after aiming only sets tapArmed, and the
        // second one shoots. Any drag that re-aims clears tapArmed, so after a drag the next
        // release arms again instead of firing.
        if (pointerId == this.pointerId && this.cueArm != null && this.playerTurn && this.aiming) {
            if (this.tapArmed) {
                this.aimPath.clear();
                this.rayPoints.clear();
                this.aimHits.clear();
                // The guide lists are cleared and the turn ends before the shot settles. update()
                // then waits for all balls to stop before it resolves the turn.
                this.aiming = false;
                ((CueArm)this.cueArm).setHitting();
                this.playerTurn = false;
                this.tapArmed = false;
            }
            else {
                this.tapArmed = true;
            }
        }
        // Lifting either of the first two fingers ends a pinch. The next two-finger drag then
        // records a fresh base distance and starting factor.
        if (pointerId < 2) {
            this.pinchBase = 0.0f;
            this.pinchScale = this.camera.zoom;
        }
        return false;
    }

    public final JEList getPockets() {
        return this.pockets;
    }

    /**
     * Each property is read from the instance first and then from its "prop" node. Defaults:
     * dynamic body, zero density, friction and restitution, shape 2 (circle), hurt 1, forceScale
     * 1, velocityIsZero true.
     */
    public final GameObject spawnFromConfig(final ConfigNode h) {
        final ConfigNode configNode = (ConfigNode)h.get("prop");
        float radians = 0.0f;
        final Object value = h.get("rotation");
        if (value != null) {
            radians = (float)Math.toRadians(ConfigValues.asNumber(value));
        }
        BodyDef.BodyType type = BodyDef.BodyType.DynamicBody;
        Object value2 = h.get("type");
        if (value2 == null) {
            value2 = configNode.get("type");
        }
        if (value2 != null) {
            // type is an index into BodyType.values(), so it must lie within that enum's range.
            type = BodyDef.BodyType.values()[ConfigValues.asNumber(value2).intValue()];
        }
        Object value3 = h.get("density");
        if (value3 == null) {
            value3 = configNode.get("density");
        }
        float floatValue = 0.0f;
        if (value3 != null) {
            floatValue = ConfigValues.asNumber(value3).floatValue();
        }
        Object value4 = h.get("friction");
        if (value4 == null) {
            value4 = configNode.get("friction");
        }
        float floatValue2 = 0.0f;
        if (value4 != null) {
            floatValue2 = ConfigValues.asNumber(value4).floatValue();
        }
        Object value5 = h.get("restitution");
        if (value5 == null) {
            value5 = configNode.get("restitution");
        }
        float floatValue3 = 0.0f;
        if (value5 != null) {
            floatValue3 = ConfigValues.asNumber(value5).floatValue();
        }
        final Vector2 i = new Vector2(0.0f, 0.0f);
        Object value6 = h.get("attenuation");
        if (value6 == null) {
            value6 = configNode.get("attenuation");
        }
        if (value6 != null) {
            i.set(ConfigValues.asNumber(((ConfigNode)value6).get(1)).floatValue(), ConfigValues.asNumber(((ConfigNode)value6).get(2)).floatValue());
        }
        ConfigNode configNode2 = (ConfigNode)h.get("filter");
        if (configNode2 == null) {
            configNode2 = (ConfigNode)configNode.get("filter");
        }
        Object value7 = h.get("shape");
        if (value7 == null) {
            value7 = configNode.get("shape");
        }
        final int intValue = (value7 != null) ? ConfigValues.asNumber(value7).intValue() : 2;
        Object value8 = h.get("hp");
        if (value8 == null) {
            value8 = configNode.get("hp");
        }
        float floatValue4 = 0.0f;
        if (value8 != null) {
            floatValue4 = ConfigValues.asNumber(value8).floatValue();
        }
        Object value9 = h.get("hurt");
        if (value9 == null) {
            value9 = configNode.get("hurt");
        }
        float floatValue5 = 1.0f;
        if (value9 != null) {
            floatValue5 = ConfigValues.asNumber(value9).floatValue();
        }
        Object value10 = h.get("actor");
        if (value10 == null) {
            value10 = configNode.get("actor");
        }
        final GameObject create = GameObject.create((value10 != null) ? ConfigValues.asNumber(value10).intValue() : 0);
        Object value11 = h.get("bronken");
        if (value11 == null) {
            value11 = configNode.get("bronken");
        }
        boolean b = false;
        if (value11 != null) {
            b = (boolean)value11;
        }
        Object value12 = h.get("forceScale");
        if (value12 == null) {
            value12 = configNode.get("forceScale");
        }
        float floatValue6 = 1.0f;
        if (value12 != null) {
            // forceScale is truncated to an integer before being stored as a float.
            floatValue6 = (float)ConfigValues.asNumber(value12).intValue();
        }
        Object value13 = h.get("source");
        if (value13 == null) {
            value13 = configNode.get("source");
        }
        String text = null;
        if (value13 != null) {
            text = ConfigValues.asString(value13);
        }
        Object value14 = h.get("act");
        if (value14 == null) {
            value14 = configNode.get("act");
        }
        int intValue2 = 0;
        if (value14 != null) {
            intValue2 = ConfigValues.asNumber(value14).intValue();
        }
        Object value15 = h.get("exploded");
        if (value15 == null) {
            value15 = configNode.get("exploded");
        }
        boolean booleanValue = false;
        if (value15 != null) {
            booleanValue = (boolean)value15;
        }
        Object value16 = h.get("velocity");
        if (value16 == null) {
            value16 = configNode.get("velocity");
        }
        Vector2 scratch = null;
        if (value16 != null) {
            scratch = new Vector2();
            scratch.set(ConfigValues.asNumber(((ConfigNode)value16).get(1)).floatValue(), ConfigValues.asNumber(((ConfigNode)value16).get(2)).floatValue());
        }
        Object value17 = h.get("cueball");
        if (value17 == null) {
            value17 = configNode.get("cueball");
        }
        boolean booleanValue2 = false;
        if (value17 != null) {
            booleanValue2 = (boolean)value17;
        }
        Object value18 = h.get("bullet");
        if (value18 == null) {
            value18 = configNode.get("bullet");
        }
        boolean booleanValue3 = false;
        if (value18 != null) {
            booleanValue3 = (boolean)value18;
        }
        Object value19 = h.get("velocityIsZero");
        if (value19 == null) {
            value19 = configNode.get("velocityIsZero");
        }
        boolean booleanValue4 = true;
        if (value19 != null) {
            booleanValue4 = (boolean)value19;
        }
        Object value20 = h.get("fixedRotation");
        if (value20 == null) {
            value20 = configNode.get("fixedRotation");
        }
        boolean booleanValue5 = false;
        if (value20 != null) {
            booleanValue5 = (boolean)value20;
        }
        Object value21 = h.get("score");
        if (value21 == null) {
            value21 = configNode.get("score");
        }
        int intValue3 = 0;
        if (value21 != null) {
            intValue3 = ConfigValues.asNumber(value21).intValue();
        }
        Object value22 = h.get("angularDamping");
        if (value22 == null) {
            value22 = configNode.get("angularDamping");
        }
        float floatValue7 = 0.0f;
        if (value22 != null) {
            floatValue7 = ConfigValues.asNumber(value22).floatValue();
        }
        // effect comes only from the "prop" node, never from the instance.
        final ConfigNode configNode3 = (ConfigNode)configNode.get("effect");
        switch (intValue) {
            case 0: {
                final BodyDef boxBodyDef = new BodyDef();
                final PolygonShape boxShape = new PolygonShape();
                final float boxWidth = ConfigValues.asNumber(h.get("w")).floatValue() * BaseScreen.scaleX;
                final float boxHeight = ConfigValues.asNumber(h.get("h")).floatValue() * BaseScreen.scaleY;
                final float boxX = ConfigValues.asNumber(h.get("x")).floatValue() * BaseScreen.scaleX;
                final float boxY = ConfigValues.asNumber(h.get("y")).floatValue() * BaseScreen.scaleY;
                // setAsBox takes half extents, so the configured width and height are halved.
                boxShape.setAsBox(boxWidth / 2.0f, boxHeight / 2.0f);
                final FixtureDef boxFixtureDef = new FixtureDef();
                boxFixtureDef.shape = boxShape;
                boxFixtureDef.density = floatValue;
                boxFixtureDef.friction = floatValue2;
                boxFixtureDef.restitution = floatValue3;
                if (configNode2 != null) {
                    boxFixtureDef.filter.groupIndex = ConfigValues.asNumber(configNode2.get(1)).shortValue();
                    boxFixtureDef.filter.categoryBits = ConfigValues.asNumber(configNode2.get(2)).shortValue();
                    boxFixtureDef.filter.maskBits = ConfigValues.asNumber(configNode2.get(3)).shortValue();
                }
                boxBodyDef.type = type;
                boxBodyDef.position.set(boxX, boxY);
                boxBodyDef.angle = radians;
                final Body boxBody = this.world.createBody(boxBodyDef);
                boxBody.createFixture(boxFixtureDef);
                boxBody.setBullet(booleanValue3);
                boxBody.setFixedRotation(booleanValue5);
                if (create != null) {
                    create.setBody(boxBody);
                    create.setBodyType(type);
                    create.setHealth(floatValue4);
                    create.setWeight(floatValue5);
                    create.setWidth(boxWidth);
                    create.setDepth(boxHeight);
                    create.setLocalCenter(new Vector2(boxWidth / 2.0f, boxHeight / 2.0f));
                    create.setOrigin(scratch);
                    create.setStopped(booleanValue4);
                    if (text != null && text.endsWith(".xani")) {
                        create.setArt(AnimationData.load(text), intValue2);
                    }
                    create.setBreakable(b);
                    create.setForce(i);
                    create.setFriction(floatValue6);
                    create.setConfig(configNode3);
                    create.setActive(booleanValue);
                    create.setIndex(intValue3);
                    create.onSpawn();
                    boxBody.setUserData(create);
                    this.balls.add(create);
                }
                boxShape.dispose();
                break;
            }
            case 2: {
                final BodyDef bodyDef = new BodyDef();
                final CircleShape circleShape = new CircleShape();
                final float n = ConfigValues.asNumber(h.get("radius")).floatValue() * BaseScreen.scaleX;
                final float n2 = ConfigValues.asNumber(h.get("x")).floatValue() * BaseScreen.scaleX;
                final float n3 = ConfigValues.asNumber(h.get("y")).floatValue() * BaseScreen.scaleY;
                circleShape.setRadius(n);
                final FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.shape = circleShape;
                fixtureDef.density = floatValue;
                fixtureDef.friction = floatValue2;
                fixtureDef.restitution = floatValue3;
                if (configNode2 != null) {
                    fixtureDef.filter.groupIndex = ConfigValues.asNumber(configNode2.get(1)).shortValue();
                    fixtureDef.filter.categoryBits = ConfigValues.asNumber(configNode2.get(2)).shortValue();
                    fixtureDef.filter.maskBits = ConfigValues.asNumber(configNode2.get(3)).shortValue();
                }
                bodyDef.type = type;
                // Circles always get angular damping 0.2. The angularDamping key is applied only
                // to shape 3.
                bodyDef.angularDamping = 0.2f;
                bodyDef.position.set(n2, n3);
                bodyDef.angle = radians;
                final Body body = this.world.createBody(bodyDef);
                body.createFixture(fixtureDef);
                body.setBullet(booleanValue3);
                body.setFixedRotation(booleanValue5);
                if (create != null) {
                    create.setBody(body);
                    create.setBodyType(type);
                    create.setHealth(floatValue4);
                    create.setWeight(floatValue5);
                    create.setDiameter(n);
                    create.setWidth(2.0f * n);
                    create.setDepth(2.0f * n);
                    create.setLocalCenter(new Vector2(n, n));
                    create.setStopped(booleanValue4);
                    create.setOrigin(scratch);
                    if (text != null && text.endsWith(".xani")) {
                        create.setArt(AnimationData.load(text), intValue2);
                    }
                    create.setBreakable(b);
                    create.setDone(booleanValue2);
                    create.setForce(i);
                    create.setFriction(floatValue6);
                    create.setConfig(configNode3);
                    create.setActive(booleanValue);
                    create.setIndex(intValue3);
                    create.setName(text);
                    create.onSpawn();
                    body.setUserData(create);
                    this.balls.add(create);
                }
                circleShape.dispose();
                break;
            }
            case 4: {
                float floatValue8 = 1.0f;
                Object value23 = h.get("scale");
                if (value23 == null) {
                    value23 = configNode.get("scale");
                }
                if (value23 != null) {
                    floatValue8 = ConfigValues.asNumber(value23).floatValue();
                }
                final FixtureDef fixtureDef2 = new FixtureDef();
                fixtureDef2.density = floatValue;
                fixtureDef2.friction = floatValue2;
                fixtureDef2.restitution = floatValue3;
                if (configNode2 != null) {
                    fixtureDef2.filter.groupIndex = ConfigValues.asNumber(configNode2.get(1)).shortValue();
                    fixtureDef2.filter.categoryBits = ConfigValues.asNumber(configNode2.get(2)).shortValue();
                    fixtureDef2.filter.maskBits = ConfigValues.asNumber(configNode2.get(3)).shortValue();
                }
                final float n4 = ConfigValues.asNumber(h.get("x")).floatValue() * BaseScreen.scaleX;
                final float n5 = ConfigValues.asNumber(h.get("y")).floatValue() * BaseScreen.scaleY;
                PhysicsSprite physicsSprite = null;
                if (text != null) {
                    if (text.endsWith(".xani")) {
                        // Shapes 4 and 3 take their body from a sprite built from "source", a
                        // .xani or .png file; shape 4 uses a chain outline and shape 3 a polygon.
                        physicsSprite = this.bodyFactory.createAnimatedSprite(text, intValue2, floatValue8, type, Shape.Type.Chain, n4, n5, radians, fixtureDef2);
                    }
                    else if (text.endsWith(".png")) {
                        physicsSprite = this.bodyFactory.createSprite("data/" + text, floatValue8, type, Shape.Type.Chain, n4, n5, radians, fixtureDef2);
                    }
                }
                final Body body2 = physicsSprite.getBody();
                body2.setBullet(booleanValue3);
                if (scratch != null) {
                    body2.setLinearVelocity(scratch);
                }
                body2.setFixedRotation(booleanValue5);
                if (create != null) {
                    create.setBreakable(b);
                    create.setView(physicsSprite);
                    create.setBody(body2);
                    create.setBodyType(type);
                    create.setHealth(floatValue4);
                    create.setWeight(floatValue5);
                    create.setForce(i);
                    create.setFriction(floatValue6);
                    create.setConfig(configNode3);
                    create.setActive(booleanValue);
                    create.setIndex(intValue3);
                    create.setScale(floatValue8);
                    create.setName(text);
                    create.setStopped(booleanValue4);
                    create.setOrigin(scratch);
                    create.onSpawn();
                    physicsSprite.setUserData(create);
                    this.balls.add(create);
                    break;
                }
                break;
            }
            case 1: {
                final BodyDef bodyDef2 = new BodyDef();
                final PolygonShape polygonShape = new PolygonShape();
                final ConfigNode configNode4 = (ConfigNode)h.get("vertices");
                // Shape 1 is always a triangle built from exactly the first three "vertices"
                // entries.
                final Vector2[] array = new Vector2[3];
                final ConfigNode configNode5 = (ConfigNode)configNode4.get(1);
                array[0] = new Vector2(ConfigValues.asNumber(configNode5.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(configNode5.get(2)).floatValue() * BaseScreen.scaleY);
                final ConfigNode configNode6 = (ConfigNode)configNode4.get(2);
                array[1] = new Vector2(ConfigValues.asNumber(configNode6.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(configNode6.get(2)).floatValue() * BaseScreen.scaleY);
                final ConfigNode configNode7 = (ConfigNode)configNode4.get(3);
                array[2] = new Vector2(ConfigValues.asNumber(configNode7.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(configNode7.get(2)).floatValue() * BaseScreen.scaleY);
                final float n6 = ConfigValues.asNumber(h.get("x")).floatValue() * BaseScreen.scaleX;
                final float n7 = ConfigValues.asNumber(h.get("y")).floatValue() * BaseScreen.scaleY;
                polygonShape.set(array);
                final float min = Math.min(Math.min(array[0].x, array[1].x), array[2].x);
                final float max = Math.max(Math.max(array[0].x, array[1].x), array[2].x);
                final float min2 = Math.min(Math.min(array[0].y, array[1].y), array[2].y);
                final float max2 = Math.max(Math.max(array[0].y, array[1].y), array[2].y);
                final FixtureDef fixtureDef3 = new FixtureDef();
                fixtureDef3.shape = polygonShape;
                fixtureDef3.density = floatValue;
                fixtureDef3.friction = floatValue2;
                fixtureDef3.restitution = floatValue3;
                if (configNode2 != null) {
                    fixtureDef3.filter.groupIndex = ConfigValues.asNumber(configNode2.get(1)).shortValue();
                    fixtureDef3.filter.categoryBits = ConfigValues.asNumber(configNode2.get(2)).shortValue();
                    fixtureDef3.filter.maskBits = ConfigValues.asNumber(configNode2.get(3)).shortValue();
                }
                bodyDef2.position.set(n6, n7);
                bodyDef2.angle = radians;
                bodyDef2.type = type;
                final Body body3 = this.world.createBody(bodyDef2);
                body3.createFixture(fixtureDef3);
                body3.setBullet(booleanValue3);
                body3.setFixedRotation(booleanValue5);
                final Vector2 a = body3.getLocalCenter().cpy();
                if (create != null) {
                    create.setBody(body3);
                    create.setBodyType(type);
                    create.setHealth(floatValue4);
                    create.setWeight(floatValue5);
                    create.setWidth(max - min);
                    create.setDepth(max2 - min2);
                    // The local centre is shifted by the triangle's minimum corner values so that
                    // it is relative to its bounding box.
                    create.setLocalCenter(a.sub(min, min2));
                    create.setOrigin(scratch);
                    create.setStopped(booleanValue4);
                    if (text != null && text.endsWith(".xani")) {
                        create.setArt(AnimationData.load(text), intValue2);
                    }
                    create.setBreakable(b);
                    create.setForce(i);
                    create.setFriction(floatValue6);
                    create.setConfig(configNode3);
                    create.setActive(booleanValue);
                    create.setName(text);
                    create.setIndex(intValue3);
                    create.onSpawn();
                    body3.setUserData(create);
                    this.balls.add(create);
                }
                polygonShape.dispose();
                break;
            }
            case 3: {
                float floatValue9 = 1.0f;
                Object value24 = h.get("scale");
                if (value24 == null) {
                    value24 = configNode.get("scale");
                }
                if (value24 != null) {
                    floatValue9 = ConfigValues.asNumber(value24).floatValue();
                }
                final FixtureDef fixtureDef4 = new FixtureDef();
                fixtureDef4.density = floatValue;
                fixtureDef4.friction = floatValue2;
                fixtureDef4.restitution = floatValue3;
                if (configNode2 != null) {
                    fixtureDef4.filter.groupIndex = ConfigValues.asNumber(configNode2.get(1)).shortValue();
                    fixtureDef4.filter.categoryBits = ConfigValues.asNumber(configNode2.get(2)).shortValue();
                    fixtureDef4.filter.maskBits = ConfigValues.asNumber(configNode2.get(3)).shortValue();
                }
                final float n8 = ConfigValues.asNumber(h.get("x")).floatValue() * BaseScreen.scaleX;
                final float n9 = ConfigValues.asNumber(h.get("y")).floatValue() * BaseScreen.scaleY;
                PhysicsSprite physicsSprite2 = null;
                if (text != null) {
                    if (text.endsWith(".xani")) {
                        physicsSprite2 = this.bodyFactory.createAnimatedSprite(text, intValue2, floatValue9, type, Shape.Type.Polygon, n8, n9, radians, fixtureDef4);
                    }
                    else if (text.endsWith(".png")) {
                        physicsSprite2 = this.bodyFactory.createSprite("data/" + text, floatValue9, type, Shape.Type.Polygon, n8, n9, radians, fixtureDef4);
                    }
                }
                final Body body4 = physicsSprite2.getBody();
                body4.setAngularDamping(floatValue7);
                body4.setBullet(booleanValue3);
                body4.setFixedRotation(booleanValue5);
                if (create != null) {
                    create.setBreakable(b);
                    create.setView(physicsSprite2);
                    create.setBody(body4);
                    create.setBodyType(type);
                    create.setHealth(floatValue4);
                    create.setWeight(floatValue5);
                    create.setDone(booleanValue2);
                    create.setForce(i);
                    create.setFriction(floatValue6);
                    create.setConfig(configNode3);
                    create.setActive(booleanValue);
                    create.setIndex(intValue3);
                    create.setScale(floatValue9);
                    create.setName(text);
                    create.setStopped(booleanValue4);
                    create.setOrigin(scratch);
                    create.setVariant(intValue2);
                    create.onSpawn();
                    physicsSprite2.setUserData(create);
                    this.balls.add(create);
                    break;
                }
                break;
            }
            default:
                break;
        }
        return create;
    }

    public final void setCueBall(final GameObject cueBall) {
        this.cueBall = cueBall;
    }

    @Override
    public final boolean touchDragged(final int n, final int i, final int pointerId) {
        final Vector3 j = new Vector3((float)n, (float)i, 0.0f);
        this.camera.unproject(j);
        // Re-aiming by drag needs the same pointer that started aiming, an active aim, no hotspot
        // under the touch, and a movement of more than 10 scaled units from the touch-down point,
        // so that a tap does not jitter the aim.
        if (this.pointerId == pointerId && this.cueArm != null && this.playerTurn && this.aiming && !this.handleTouched && j.cpy().dst(this.touchStart) > 10.0f * BaseScreen.scaleX) {
            final Vector2 i2 = this.cueBall.getBody().getPosition().cpy();
            this.aimTarget.set(j.x / 100.0f, j.y / 100.0f);
            final float e = i2.cpy().sub(this.aimTarget).angleDeg();
            if (Math.abs((e - this.aimAngle % 360.0f + 540.0f) % 360.0f - 180.0f) < 45.0f) {
                this.aimAngle = e;
            }
            else {
                this.aimAngle = e + 180.0f;
            }
            ((CueArm)this.cueArm).setAim(i2.cpy(), this.aimAngle);
            this.traceAim(i2, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(i2), this.aimAngle);
            this.tapArmed = false;
        }
        // With two fingers down, the first frame only stores the finger distance and the current
        // factor. Later frames set the factor to 1 - distance/base + stored factor, and it never
        // goes below 1. Example: base 200, now 100, stored 1.0 gives 1.5.
        if (Gdx.input.isTouched(0) && Gdx.input.isTouched(1)) {
            final float sqrt = (float)Math.sqrt((Gdx.input.getX(0) - Gdx.input.getX(1)) * (Gdx.input.getX(0) - Gdx.input.getX(1)) + (Gdx.input.getY(0) - Gdx.input.getY(1)) * (Gdx.input.getY(0) - Gdx.input.getY(1)));
            if (this.pinchBase != 0.0f) {
                this.camera.zoom = 1.0f - sqrt / this.pinchBase + this.pinchScale;
                if (this.camera.zoom < 1.0f) {
                    this.camera.zoom = 1.0f;
                }
                this.clampCamera();
            }
            else {
                this.pinchBase = sqrt;
                this.pinchScale = this.camera.zoom;
            }
        }
        else {
            this.camera.unproject(this.touchWorld.set((float)n, (float)i, 0.0f));
            // The one-finger pan only runs while a drag anchor is set. The anchor is moved to the
            // current touch after each step, so each frame pans only by the new movement.
            if (this.dragAnchor.x != -1.0f || this.dragAnchor.y != -1.0f || this.dragAnchor.z != -1.0f) {
                this.camera.unproject(this.dragVec.set(this.dragAnchor.x, this.dragAnchor.y, 0.0f));
                this.dragVec.sub(this.touchWorld);
                this.camera.position.add(this.dragVec.x, 0.0f, 0.0f);
                this.clampCamera();
                this.dragAnchor.set((float)n, (float)i, 0.0f);
            }
        }
        return false;
    }

    public final GameObject getCueArm() {
        return this.cueArm;
    }

    /**
     * Picks random points with the first value in 1..7 and the second in 1..3, and keeps drawing
     * new ones until a point clears every moving ball and every table outline. There is no retry
     * limit, so it only returns once such a point exists.
     */
    public final Vector2 findFreeSpot(final GameObject gameObject) {
        Vector2 i = new Vector2(MathUtils.random(1.0f, 7.0f), MathUtils.random(1.0f, 3.0f));
        // retry random spots until one clears every ball and every table part
        de:
        while (true) {
            // The circle uses the object's width as its radius. Moving balls are tested with their
            // own width too, so the clearance is the sum of both widths.
            final Circle circle = new Circle(i, gameObject.getWidth());
            for (int j = 0; j < this.balls.size(); ++j) {
                final GameObject gameObject2 = (GameObject)this.balls.get(j);
                // Any overlap ends the scan of this candidate early, so the point is rejected
                // without reaching the last index.
                if (gameObject2 instanceof MovingBall && Intersector.overlaps(circle, new Circle(gameObject2.getBody().getPosition(), gameObject2.getWidth()))) {
                    break;
                }
                if (gameObject2 instanceof PhysicsBody) {
                    if (gameObject2.getView().containsPoint(i.cpy())) {
                        break;
                    }
                    // The outline is treated as closed. The last vertex pairs with vertex 0, so
                    // the edge back to the start is tested too.
                    final Array outline = gameObject2.getView().getOutline();
                    final Vector2 a = i.cpy();
                    final float width = gameObject.getWidth();
                    final int b = outline.size;
                    boolean b2 = false;
                    for (int k = 0; k < b; ++k) {
                        final Vector2 i2 = (Vector2)outline.get(k);
                        Vector2 i3;
                        if (k == b - 1) {
                            i3 = (Vector2)outline.get(0);
                        }
                        else {
                            i3 = (Vector2)outline.get(k + 1);
                        }
                        if (Intersector.intersectSegmentCircle(i2, i3, a, width)) {
                            b2 = true;
                            break;
                        }
                    }
                    if (b2) {
                        break;
                    }
                }
                // A candidate is accepted only after the check for the last ball in the list
                // passes.
                if (j == this.balls.size() - 1) {
                    break de;
                }
            }
            i = new Vector2(MathUtils.random(1.0f, 7.0f), MathUtils.random(1.0f, 3.0f));
        }
        return i;
    }

    public final GameObject getCueBall() {
        return this.cueBall;
    }

    @Override
    public final void dispose() {
        for (final GameObject gameObject : (Iterable<GameObject>)this.balls) {
            this.removeBody(gameObject.getBody());
        }
        this.balls.clear();
    }

    public final boolean isPlayerTurn() {
        return this.playerTurn;
    }

    public final JEList getPendingHits() {
        return this.pendingHits;
    }

    public final boolean isSettled() {
        return this.settled;
    }

    public final void unsettle() {
        this.settled = false;
    }

    public final JEList getAimPath() {
        return this.aimPath;
    }

    public final JEList getAimHits() {
        return this.aimHits;
    }

    public final void clearAimPath() {
        this.aimPath.clear();
    }

    public final void clearAimHits() {
        this.aimHits.clear();
    }

    public final int[] getCounters() {
        return this.counters;
    }

    public final float[] getPopupPositions() {
        return this.popupPositions;
    }

    public final int getLevelIndex() {
        return this.levelIndex;
    }

    public final Vector2 getLeftLimit() {
        return this.leftLimit;
    }

    public final float getElapsed() {
        return this.elapsedTime;
    }

    public final JEList getAimOffsets() {
        return this.aimOffsets;
    }

    public final JEList getBalls() {
        return this.balls;
    }

    public final World getWorld() {
        return this.world;
    }

    /**
     * Assets are unloaded and the fields cleared, so the set* loaders will fetch again. The intro
     * and story flags are re-armed.
     */
    public final void releaseAssets() {
        final GameAssetManager sceneManager = BaseScreen.getSceneManager();
        sceneManager.unloadObject(this.backgroundTexture);
        sceneManager.unloadObject(this.overlayTexture);
        sceneManager.unloadObject(this.tileMap);
        this.backgroundTexture = null;
        this.overlayTexture = null;
        this.tileMap = null;
        this.introPending = true;
        this.pendingStory = true;
    }
}
