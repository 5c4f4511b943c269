/*
 * Runs one level of a ball-and-cue table game on a Box2D world. spawnFromConfig turns script
 * config nodes into bodies and GameObjects kept in balls; update advances physics at a fixed 1/60
 * s step, hands queued contacts to both objects and settles turns; render draws the backdrop, tile
 * map, balls, the aim guide and a screen-fixed HUD. Touch input aims the cue arm by casting three
 * parallel rays in traceAim, fires on a second tap, pans the camera with one finger and zooms with
 * two. Turn and score state lives in the counters array, the pendingHits list and the
 * leftLimit/rightLimit pair, whose transfers end the level through showResult. resetLevel builds
 * the World, the BodyFactory and a fresh counters array, and update, render and spawnFromConfig
 * all read these.
 */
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
import cn.zaldelor.game.actor.ObjectBall;
import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.actor.MovingBall;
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

import lib.collection.JEList;
import lib.collection.JEMap;

public final class PoolScreen extends BaseNode implements Node {
    /**
     * Every GameObject that spawnFromConfig built with a non-null object; removeBody takes entries
     * out and disposes them. Update, render, allStopped and findFreeSpot all walk this list.
     */
    protected JEList<GameObject> balls;
    /**
     * Contact records waiting to be delivered; update hands each one to both objects' onCollide
     * once, then empties the list so no contact is delivered twice.
     */
    protected JEList<ContactRecord> contacts;
    ProgressDialog loadingDialog;
    /**
     * Scratch vector for the pan delta in touchDragged, reused so a drag event does not allocate.
     */
    protected final Vector3 dragVec;
    /**
     * Pocket positions from loadPockets, already multiplied by the screen scale; resetLevel
     * empties it.
     */
    private JEList<Vector2> pockets;
    private JEList<Animator> animators;
    private TeachScreen teachScreen;
    protected OrthographicCamera camera;
    private Texture backgroundTexture;
    private Texture overlayTexture;
    private TileMap tileMap;
    /**
     * Maps a HUD button key to (x, y, frame): x and y are screen-space offsets and z is the
     * systemAnim frame used both to draw the button and to build its hit polygon. touchUp acts on
     * keys 0, 3, 4, 11 and 12; render shows numbers beside keys 5 to 8.
     */
    private JEMap<Integer, Vector3> hotspots;
    /**
     * Aim guide points in world units, sorted by distance from the ray start; traceAim replaces
     * the first entry with the contact point, and render draws the dashed guide from it.
     */
    JEList<Vector2> aimPath;
    /**
     * Objects struck by the aim rays. traceAim's sort swaps entries here in step with rayPoints,
     * so both lists must have the same length and order.
     */
    JEList<GameObject> aimHits;
    /**
     * Hits of the current turn; update clears it when the turn does not change, moveLimit does
     * nothing while it is empty, and scoreFor uses its size.
     */
    private JEList<Integer> pendingHits;
    private JEList<Vector2> aimOffsets;
    /**
     * Working list of every ray hit: x and y are the point, z tags the ray it came from (0 centre,
     * 1 and 2 the two side rays).
     */
    private JEList<Vector3> rayPoints;
    private Node resultScreen;
    private int markerFrame;
    /**
     * Only x carries a value; y is kept at 0 so Vector2 add and sub move amounts between the two
     * sides along x alone. render prints leftLimit.x next to hotspot 7 and rightLimit.x next to
     * hotspot 8.
     */
    private Vector2 leftLimit;
    private Vector2 rightLimit;
    /**
     * Popup targets: [0] is the x used while playerTurn is true, [1] the x used otherwise, [2] the
     * shared y near the top edge.
     */
    private float[] popupPositions;
    /**
     * Finger distance when a pinch began; 0 means no pinch is in progress, so the next two-finger
     * drag records a new base.
     */
    protected float pinchBase;
    /**
     * Camera zoom when the current pinch began; the pinch formula adds it back so zooming
     * continues from where it was.
     */
    protected float pinchScale;
    private boolean pendingStory;
    private int levelIndex;
    private boolean playerTurn;
    /**
     * Two-step fire switch: the first release on the aiming pointer sets it, the next release
     * fires. An aim drag clears it, and the nudge buttons 11 and 12 only turn the aim while it is
     * set.
     */
    private boolean tapArmed;
    /**
     * Set by touchDown once the cue arm has been activated; touchUp and touchDragged only act on
     * the aim while it is true, and firing clears it.
     */
    private boolean aiming;
    /**
     * Set when a touch goes down on button 11 or 12, so the drag that follows does not re-aim;
     * adjustAim clears it.
     */
    private boolean handleTouched;
    /**
     * Pointer that made the last touchDown; aim drags and the fire release are accepted only from
     * this pointer.
     */
    private int pointerId;
    private BodyFactory bodyFactory;
    /**
     * Unspent frame time. update takes whole fixedStep slices off it and carries the remainder
     * into the next frame.
     */
    private float accumulator;
    private float elapsedTime;
    /**
     * Counts update calls, not seconds. drawMarker uses it as a 60-tick blink cycle and resets it
     * to 0 at 60.
     */
    private float frameTicks;
    private float fixedStep;
    /**
     * Five turn counters shared by reference with whoever calls setCounters or getCounters. [0] is
     * the starting count of non-cue moving balls, [1] a value that flips the turn when positive,
     * [2] the running sum of [1] across flipped turns, [3] suppresses the settle popup when
     * non-zero, and [4] is set to -1 after the Aimer shot.
     */
    private int[] counters;
    /**
     * True once every ball has stopped. update runs its settle step only on the frame this goes
     * from false to true, so something must call unsettle for the step to run again.
     */
    private boolean settled;
    private AnimationData playerAnim;
    private AnimationData systemAnim;
    /**
     * Keeps the tutorial check in update to one run per reset; releaseAssets and resetLevel set it
     * again.
     */
    private boolean introPending;
    /**
     * Screen coordinates of the last pan point. The value (-1, -1, -1) means no pan anchor, and
     * touchDragged then skips panning.
     */
    protected final Vector3 dragAnchor;
    /**
     * Scratch vector holding the current drag point in world space for the pan delta.
     */
    protected final Vector3 touchWorld;
    private Vector3 touchStart;
    private SpriteBatch batch;
    private ConfigNode config;
    /**
     * Touch point divided by 100, which brings screen pixels into the body coordinates that
     * getPosition returns.
     */
    Vector2 aimTarget;
    /**
     * Start of the last traced aim; render measures the guide from the contact point back to this
     * point. setPoleOrigin stores the caller's vector as given, while traceAim stores a copy.
     */
    Vector2 poleOrigin;
    protected GameObject cueArm;
    /**
     * Ray callback given this screen; after each ray cast traceAim moves the points it collected
     * in aimPath into rayPoints.
     */
    RayCastCallback rayCallback;
    Vector2 scratch;
    /**
     * Aim direction in degrees. It is never wrapped, so it can leave 0..360 (for example 359 +
     * 180); the angle comparisons apply % 360 before using it.
     */
    private float aimAngle;
    protected GameObject activeBall;
    protected GameObject cueBall;
    protected World world;

    /**
     * Builds the camera, batch, lists and the HUD button table, and loads the three animation
     * sets. Only M_Pole.xani is queued without blocking, so render checks isLoaded before drawing
     * the aim guide with it.
     */
    public PoolScreen() {
        // One physics step is 1/60 s; update runs as many whole steps as the accumulated time
        // allows.
        this.fixedStep = 0.016666668f;
        this.accumulator = 0.0f;
        this.pinchBase = 0.0f;
        this.touchWorld = new Vector3();
        // Start with no pan anchor until the first touchDown records one.
        this.dragAnchor = new Vector3(-1.0f, -1.0f, -1.0f);
        this.dragVec = new Vector3();
        this.aimTarget = new Vector2();
        this.poleOrigin = new Vector2();
        this.rayCallback = new RayHitCollector(this);
        this.scratch = new Vector2();
        this.camera = new OrthographicCamera((float)BaseScreen.screenWidth, (float)BaseScreen.screenHeight);
        // Centres the camera on the screen; clampCamera later pins y to the bottom edge of the
        // map.
        this.camera.position.set(BaseScreen.screenWidth / 2.0f, BaseScreen.screenHeight / 2.0f, 50.0f);
        // The pinch base zoom starts at the camera's own zoom, so the first pinch begins from the
        // current view.
        this.pinchScale = this.camera.zoom;
        this.batch = new SpriteBatch();
        this.balls = new JEList<>();
        this.contacts = new JEList<>();
        this.animators = new JEList<>();
        this.aimPath = new JEList<>();
        this.aimHits = new JEList<>();
        this.pockets = new JEList<>();
        this.rayPoints = new JEList<>();
        this.pendingHits = new JEList<>();
        this.leftLimit = new Vector2();
        this.rightLimit = new Vector2();
        this.popupPositions = new float[3];
        this.popupPositions[0] = 600.0f * BaseScreen.scaleX;
        this.popupPositions[1] = 300.0f * BaseScreen.scaleY;
        this.popupPositions[2] = BaseScreen.screenHeight - 20.0f * BaseScreen.scaleY;
        // Only queued here; render draws the guide with this set after the asset manager reports
        // it loaded.
        BaseScreen.getAssetManager().load("M_Pole.xani", AnimationData.class);
        // Loaded at once, because touchDown, touchUp and render build button polygons and draw
        // frames from this set.
        this.systemAnim = BaseScreen.getAssetManager().getBlocking("I_System.xani", AnimationData.class);
        this.hotspots = new JEMap<>();
        // Each entry places a button relative to the screen in scaled pixels, with z as its
        // systemAnim frame; render and the touch handlers convert it into world space under the
        // current camera zoom.
        this.hotspots.put(0, new Vector3(BaseScreen.screenWidth - 40.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 8.0f));
        this.hotspots.put(4, new Vector3(40.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 83.0f));
        this.hotspots.put(3, new Vector3(100.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 35.0f, 82.0f));
        // Keys 5 to 8 are drawn at half the zoom scale, and render prints numbers at 20 px beside
        // 5 and 6 (start position) and 7 and 8 (the two limits).
        this.hotspots.put(6, new Vector3(250.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 50.0f, 87.0f));
        this.hotspots.put(5, new Vector3(500.0f * BaseScreen.scaleX, BaseScreen.screenHeight - BaseScreen.scaleY * 50.0f, 86.0f));
        this.hotspots.put(7, new Vector3(300.0f * BaseScreen.scaleX, BaseScreen.screenHeight - 18.0f * BaseScreen.scaleY, 88.0f));
        this.hotspots.put(8, new Vector3(500.0f * BaseScreen.scaleX, BaseScreen.screenHeight - 18.0f * BaseScreen.scaleY, 88.0f));
        // Buttons 11 and 12 sit near the bottom; touching them sets handleTouched, and releasing
        // on them turns the aim by +0.5 or -0.5 degrees while tapArmed is set.
        this.hotspots.put(11, new Vector3(300.0f * BaseScreen.scaleX, 30.0f * BaseScreen.scaleY, 90.0f));
        this.hotspots.put(12, new Vector3(500.0f * BaseScreen.scaleX, 30.0f * BaseScreen.scaleY, 89.0f));
        this.systemAnim.reset();
        this.playerAnim = BaseScreen.getAssetManager().getBlocking("A_Player.xani", AnimationData.class);
        // Lets the one-time tutorial check in update run on the first qualifying frame.
        this.introPending = true;
    }

    /**
     * Returns false as soon as one ball is still moving, but a captured cue ball counts as stopped
     * even while moving; an empty list returns true.
     */
    private boolean allStopped() {
        for (final GameObject gameObject : this.balls) {
            if (!gameObject.isStopped() && !(gameObject == this.cueBall && ((ObjectBall)this.cueBall).isCaptured())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the view inside the tile map: caps zoom so the visible width never exceeds the map
     * width, then slides x so the left edge is at least 0 and the right edge at most the map
     * width. Example: map 1600, screen 800 gives a zoom cap of 2; with viewport 800 and zoom 1.5
     * the half width is 600, so x = 300 becomes 600. Returns early when either the camera or the
     * map is missing.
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
        // Pins the bottom of the view to y = 0 at every zoom, so only horizontal panning is
        // possible.
        this.camera.position.y = this.camera.viewportHeight * this.camera.zoom / 2.0f;
    }

    /**
     * Draws one turn marker near the top of the screen at x 350 (mirrored) or 450. When blinking,
     * ticks 0 to 30 show frame and ticks above 30 show frame + 5; otherwise frame + 5 is always
     * shown.
     */
    private void drawMarker(final int frame, final boolean mirrored, final boolean blinking) {
        if (blinking) {
            if (this.frameTicks <= 30.0f) {
                this.playerAnim.draw(frame, this.batch, mirrored ? (350.0f * BaseScreen.scaleX) : (450.0f * BaseScreen.scaleX), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, mirrored);
            }
            else {
                this.playerAnim.draw(frame + 5, this.batch, mirrored ? (BaseScreen.scaleX * 350.0f) : (BaseScreen.scaleX * 450.0f), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, mirrored);
                // Closes the 60-tick blink cycle. Because the counter is reset here, the cycle
                // only advances while some blinking marker is drawn.
                if (this.frameTicks >= 60.0f) {
                    this.frameTicks = 0.0f;
                }
            }
        }
        else {
            this.playerAnim.draw(frame + 5, this.batch, mirrored ? (BaseScreen.scaleX * 350.0f) : (BaseScreen.scaleX * 450.0f), BaseScreen.screenHeight - BaseScreen.scaleY * 18.0f, 1.0f, 1.0f, 0.0f, mirrored);
        }
    }

    /**
     * Copies each hit point into rayPoints with the ray's tag in z, then empties points so the
     * next ray cast collects into an empty list.
     */
    private void collectRayHits(final JEList<Vector2> points, final float rayTag) {
        final int size = points.size();
        for (int i = 0; i < size; ++i) {
            this.rayPoints.add(new Vector3(points.get(i).x, points.get(i).y, rayTag));
        }
        points.clear();
    }

    /**
     * Casts three parallel rays from start to end, one through the centre and one offset by the
     * cue ball's getDiameter() to each side, then sorts every hit by distance from start. aimPath
     * ends up holding the sorted points with its first entry moved to where the cue ball would
     * touch the nearest object, and aimHits holds the matching objects.
     */
    private void traceAim(final Vector2 start, final Vector2 end, final float angle) {
        // Perpendicular to the aim, used both for the side-ray offset and to build the line
        // through the target ball in the ghost-ball step.
        final float sideAngle = angle + 90.0f;
        final Vector2 sideOffset = polarVector(sideAngle, this.cueBall.getDiameter());
        final Vector2 otherSideOffset = polarVector(angle - 90.0f, this.cueBall.getDiameter());
        this.aimPath.clear();
        this.rayPoints.clear();
        this.aimHits.clear();
        // Copies are passed so the ray cast cannot change the caller's start and end vectors.
        this.world.rayCast(this.rayCallback, start.cpy(), end.cpy());
        this.collectRayHits(this.aimPath, 0.0f);
        this.world.rayCast(this.rayCallback, sideOffset.cpy().add(start), sideOffset.cpy().add(end));
        this.collectRayHits(this.aimPath, 1.0f);
        this.world.rayCast(this.rayCallback, otherSideOffset.cpy().add(start), otherSideOffset.cpy().add(end));
        this.collectRayHits(this.aimPath, 2.0f);
        final Vector2 origin = start.cpy();
        final float firstTag = this.rayPoints.first().z;
        final float lastTag = this.rayPoints.last().z;
        final Vector2 firstPoint = new Vector2(this.rayPoints.first().x, this.rayPoints.first().y);
        final Vector2 lastPoint = new Vector2(this.rayPoints.last().x, this.rayPoints.last().y);
        // order the hits by distance from the start point
        for (int j = 0; j < this.rayPoints.size(); ++j) {
            for (int k = 0; k < this.rayPoints.size(); ++k) {
                // Stops one short of the end, so k + 1 is always a valid index.
                if (k <= this.rayPoints.size() - 2) {
                    final Vector2 point = new Vector2(this.rayPoints.get(k).x, this.rayPoints.get(k).y);
                    final float tag = this.rayPoints.get(k).z;
                    final Vector2 nextPoint = new Vector2(this.rayPoints.get(k + 1).x, this.rayPoints.get(k + 1).y);
                    final float nextTag = this.rayPoints.get(k + 1).z;
                    final GameObject hit = this.aimHits.get(k);
                    final GameObject nextHit = this.aimHits.get(k + 1);
                    // Equal distances are left in place, so ties keep the order in which the rays
                    // were cast.
                    if (origin.dst2(point) <= origin.dst2(nextPoint)) {
                        continue;
                    }
                    this.rayPoints.set(k, new Vector3(nextPoint.cpy().x, nextPoint.cpy().y, nextTag));
                    this.rayPoints.set(k + 1, new Vector3(point.cpy().x, point.cpy().y, tag));
                    this.aimHits.set(k, nextHit);
                    this.aimHits.set(k + 1, hit);
                }
            }
        }
        // aimPath was emptied by collectRayHits, so it is rebuilt here in sorted order.
        for (int l = 0; l < this.rayPoints.size(); ++l) {
            this.aimPath.add(new Vector2(this.rayPoints.get(l).cpy().x, this.rayPoints.get(l).cpy().y));
        }
        // Requires at least one recorded hit. When the nearest object is a MovingBall, the first
        // path point becomes the cue ball centre at contact: foot is the target's projection onto
        // the aim line, and the code backs off from it along the aim by sqrt((2d)^2 - h^2), where
        // d is getDiameter() and h is the target's offset from the line. Example: d = 0.2 and h =
        // 0.1 give sqrt(0.16 - 0.01), about 0.387 back from foot.
        if (this.aimHits.first() instanceof MovingBall) {
            final Vector2 target = this.aimHits.first().getBody().getPosition();
            final Vector2 foot = new Vector2();
            Intersector.intersectLines(start, end, target.cpy(), target.cpy().add(polarVector(sideAngle, this.cueBall.getDiameter())), foot);
            this.aimPath.first().set(foot.cpy().sub(polarVector(angle, (float)Math.sqrt(this.cueBall.getDiameter() * 2.0f * this.cueBall.getDiameter() * 2.0f - target.cpy().sub(foot).len2()))));
        }
        else {
            // For anything other than a ball, the guide ends at the nearest hit of the centre ray,
            // because side-ray hits only matter for ball contacts. If the centre ray hit nothing,
            // the nearest side hit stays first.
            for (int index = 0; index < this.rayPoints.size(); ++index) {
                if (this.rayPoints.get(index).z == 0.0f) {
                    this.aimPath.set(0, this.aimPath.get(index));
                    break;
                }
            }
        }
        // Stored as a copy so later changes to the caller's vector do not move the guide's far
        // end.
        this.poleOrigin = start.cpy();
    }

    /**
     * On a win, moves the whole right value into the left and picks a stage from config entries 2
     * onward: the first threshold that leftLimit.x exceeds gives stage = i - 1, and anything above
     * 3 becomes 0. Example: thresholds 500, 300, 100 at entries 2 to 4 and a left value of 350
     * give stage 2. A loss keeps stage 0.
     */
    private void showResult(final boolean won) {
        int stage = 0;
        if (won) {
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
        // Game data is extended for the current stage and level before the result screen is shown.
        game.getGameData().extendGrid(game.getStage(), game.getLevel());
        // Packs the stage into the low 4 bits and the left value above them (the shift binds
        // tighter than |). Example: stage 2 and left 350 give 350 << 4 | 2 = 5602.
        this.resultScreen = new ResultScreen(won, stage | (int)this.leftLimit.x << 4);
        // When this child later sends message 0 with data2 equal to 0, sendMessage removes the
        // whole screen.
        this.addChild(this.resultScreen);
    }

    /**
     * Builds a vector from an angle in degrees and a length.
     */
    public static Vector2 polarVector(final float degrees, final float length) {
        // Angles run counter-clockwise from +x; for example polarVector(90, 2) gives about (0, 2).
        return new Vector2(MathUtils.cos(MathUtils.degreesToRadians * degrees) * length, MathUtils.sin(MathUtils.degreesToRadians * degrees) * length);
    }

    /**
     * Draws both turn markers, frame 9 mirrored on the left and markerFrame on the right, and
     * makes exactly one of them blink. Which one blinks depends on both b and playerTurn: frame 9
     * blinks when b equals playerTurn, and markerFrame blinks otherwise.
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

    /**
     * Turns the aim by the given degrees around the cue ball's current position, moves the arm
     * there and retraces the guide with a ray screenWidth / 100 units long. touchUp calls it with
     * ±0.5 degrees from buttons 11 and 12.
     */
    private void adjustAim(final float degrees) {
        this.aimAngle += degrees;
        final Vector2 ballPosition = this.cueBall.getBody().getPosition().cpy();
        ((CueArm)this.cueArm).setAim(ballPosition.cpy(), this.aimAngle);
        this.traceAim(ballPosition, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(ballPosition), this.aimAngle);
        // Clearing the handle flag lets drag aiming work again after a nudge.
        this.handleTouched = false;
    }

    /**
     * Counts the MovingBall instances other than the cue ball; resetLevel stores this as the
     * starting count in counters[0], and moveLimit ends the level when it reaches 0.
     */
    private int countMovingBalls() {
        int count = 0;
        for (final GameObject gameObject : this.balls) {
            if (gameObject instanceof MovingBall && gameObject != this.cueBall) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Runs one frame: steps physics, delivers contacts, updates balls, animators, effects and the
     * camera, then runs the settle step, the Aimer shot, the one-time tutorial and the story
     * script, in that order.
     */
    @Override
    public final void update(final float delta) {
        this.frameTicks += 1.0f;
        this.elapsedTime += delta;
        this.accumulator += delta;
        // Strictly greater, so leftover time equal to one step waits for the next frame. Example:
        // delta 0.04 gives two steps and carries about 0.0067 s. Time is still used up while the
        // world is null, so no backlog builds before resetLevel.
        while (this.accumulator > this.fixedStep) {
            if (this.world != null) {
                this.world.step(this.fixedStep, 6, 6);
            }
            this.accumulator -= this.fixedStep;
        }
        // Each body's user data is either the GameObject itself (boxes, triangles, circles) or a
        // PhysicsSprite holding the GameObject (shapes 3 and 4 in spawnFromConfig), and both forms
        // are resolved here.
        for (final ContactRecord contact : this.contacts) {
            final Body bodyA = contact.getBodyA();
            final Body bodyB = contact.getBodyB();
            GameObject objectA = null;
            if (bodyA.getUserData() instanceof GameObject) {
                objectA = (GameObject)bodyA.getUserData();
            }
            else if (bodyA.getUserData() instanceof PhysicsSprite) {
                objectA = (GameObject)((PhysicsSprite)bodyA.getUserData()).getUserData();
            }
            GameObject objectB = null;
            if (bodyB.getUserData() instanceof GameObject) {
                objectB = (GameObject)bodyB.getUserData();
            }
            else if (bodyB.getUserData() instanceof PhysicsSprite) {
                objectB = (GameObject)((PhysicsSprite)bodyB.getUserData()).getUserData();
            }
            // The contact goes to both sides, each seeing the other object and the same normal
            // impulse; a contact in which either side has no GameObject is dropped.
            if (objectA != null && objectB != null) {
                objectA.onCollide(objectB, contact.getNormalImpulse());
                objectB.onCollide(objectA, contact.getNormalImpulse());
            }
        }
        // Cleared after delivery so the next frame only sees contacts reported during its own
        // steps.
        this.contacts.clear();
        for (final GameObject gameObject : this.balls) {
            gameObject.update(delta);
        }
        for (final Animator animator : this.animators) {
            animator.update(delta);
        }
        if (this.systemAnim != null) {
            this.systemAnim.update(delta);
        }
        PooledEntity.updateAll(delta);
        ScorePopups.getInstance().update(delta);
        this.camera.update();
        if (this.tileMap != null) {
            this.tileMap.updateScroll(this.camera);
        }
        // The assignment inside the condition means this block runs only on the frame when
        // allStopped first returns true after unsettle; later frames skip it until unsettle is
        // called again.
        if (!this.settled && (this.settled = this.allStopped())) {
            if (this.counters[3] == 0) {
                // With counters[3] at 0, shows a popup of minus half the cue ball's score (integer
                // division, so 25 gives -12), starting at the cue ball's position times 100 and
                // moving toward the current side's score slot.
                ScorePopups.getInstance().spawn(new boolean[] { false, !this.playerTurn, true }, -((ObjectBall)this.cueBall).getScore() / 2, this.cueBall.getBody().getPosition().cpy().scl(100.0f), new Vector2(this.playerTurn ? this.popupPositions[0] : this.popupPositions[1], this.popupPositions[2]));
            }
            this.counters[3] = 0;
            final boolean wasPlayerTurn = this.playerTurn;
            boolean nextTurn = this.playerTurn;
            // A positive counters[1] flips the turn. If the turn stays the same, the chain is
            // broken: counters[2] and pendingHits are reset. If it flips, counters[1] is added to
            // the running total in counters[2].
            if (this.counters[1] > 0) {
                nextTurn = !nextTurn;
            }
            if ((this.playerTurn = nextTurn) == wasPlayerTurn) {
                this.counters[2] = 0;
                this.pendingHits.clear();
            }
            else {
                this.counters[2] += this.counters[1];
            }
            this.counters[1] = 0;
            this.counters[4] = 0;
        }
        // Once the table is settled and it is not the player's turn, the Aimer takes a shot, but
        // only when the arm is not mid-hit and the cue ball is not captured. Control then returns
        // to playerTurn, and counters[4] = -1 tells render to swap which marker blinks.
        if (this.settled && !this.playerTurn && !((CueArm)this.cueArm).isHitting() && !((ObjectBall)this.cueBall).isCaptured()) {
            new Aimer().aim();
            this.playerTurn = true;
            this.counters[4] = -1;
        }
        final ClubPoolGame game = ClubPoolGame.getInstance();
        // Runs once per reset, and only on stage 0, level 28: marks that level's game data
        // completed and shows the teach screen.
        if (game.getStage() == 0 && game.getLevel() == 28 && this.introPending) {
            game.getGameData().markCompleted();
            this.introPending = false;
            this.teachScreen = new TeachScreen();
            this.addChild(this.teachScreen);
        }
        // The script's story function is called once, with 0.0, after the tutorial check has run
        // and the teach screen is no longer a child.
        if (this.pendingStory && !this.introPending && !this.hasChild(this.teachScreen)) {
            this.pendingStory = false;
            final ConfigManager interpreter = ClubPoolGame.getInstance().getInterpreter();
            interpreter.call((CompiledChunk)interpreter.getEnvironment().get("story"), Double.valueOf(0.0), null, null);
        }
    }

    /**
     * Takes body coordinates and multiplies them by 100 to get camera pixels; it does not call
     * clampCamera, so the caller decides the bounds.
     */
    public final void panCamera(final float x, final float y) {
        this.camera.position.set(x * 100.0f, y * 100.0f, 0.0f);
        this.camera.update();
    }

    /**
     * Only acts while hits are pending. When one side's first value reaches 0 or below, the rest
     * is moved to the other side and the result is shown. Otherwise, with no non-cue moving ball
     * left, the larger value decides the result.
     */
    public final void moveLimit(final float amount, final boolean leftGains) {
        // Example: left 100 and right 30 with leftGains and amount 40 gives left 140 and right
        // -10; the overdraw is folded back, leaving left 130 and right 0, and the level is won.
        // The two values keep their sum, because each amount leaves one side and joins the other.
        if (this.pendingHits.size() > 0) {
            if (leftGains) {
                this.leftLimit.add(amount, 0.0f);
                this.rightLimit.sub(amount, 0.0f);
                if (this.rightLimit.x <= 0.0f) {
                    this.leftLimit.add(this.rightLimit);
                    this.rightLimit.set(0.0f, 0.0f);
                    this.showResult(true);
                    return;
                }
            }
            else {
                this.rightLimit.add(amount, 0.0f);
                this.leftLimit.sub(amount, 0.0f);
                if (this.leftLimit.x <= 0.0f) {
                    this.rightLimit.add(this.leftLimit);
                    this.leftLimit.set(0.0f, 0.0f);
                    this.showResult(false);
                    return;
                }
            }
            // A tie counts as a win, because only a strictly smaller left value leads to a loss.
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
     * Takes amount from one side and gives it to the other only when transfer is set, so without
     * transfer the total shrinks. The end test is strictly below 0, so reaching exactly 0 does not
     * end the level. Example: fromLeft with left 30, amount 50 and transfer gives left -20 and
     * right +50, then right absorbs the -20 for a net +30, and the level is lost.
     */
    public final void moveLimits(final float amount, final boolean fromLeft, final boolean transfer) {
        if (fromLeft) {
            this.leftLimit.sub(amount, 0.0f);
            if (transfer) {
                this.rightLimit.add(amount, 0.0f);
            }
            if (this.leftLimit.x < 0.0f) {
                this.rightLimit.add(this.leftLimit);
                this.leftLimit.set(0.0f, 0.0f);
                this.showResult(false);
            }
        }
        else {
            this.rightLimit.sub(amount, 0.0f);
            if (transfer) {
                this.leftLimit.add(amount, 0.0f);
            }
            if (this.rightLimit.x < 0.0f) {
                this.leftLimit.add(this.rightLimit);
                this.rightLimit.set(0.0f, 0.0f);
                this.showResult(true);
            }
        }
    }

    /**
     * Rebuilds aimOffsets on every call from the script global AIOFFSET, a 1-based list of
     * two-number pairs; an earlier list is discarded, not merged.
     */
    public final void setLevel(final int levelIndex, final int markerFrame) {
        this.levelIndex = levelIndex;
        this.markerFrame = markerFrame;
        final ConfigNode offsets = (ConfigNode)ClubPoolGame.getInstance().getInterpreter().getEnvironment().get("AIOFFSET");
        this.aimOffsets = new JEList<>();
        for (int size = offsets.size(), i = 1; i <= size; ++i) {
            final ConfigNode pair = (ConfigNode)offsets.get(i);
            this.aimOffsets.add(new Vector2(ConfigValues.asNumber(pair.get(1)).floatValue(), ConfigValues.asNumber(pair.get(2)).floatValue()));
        }
    }

    @Override
    public final void sendMessage(final int what, final Object data1, final Object data2) {
        super.sendMessage(what, data1, data2);
        // When what is 0, data2 must be a non-null Integer, since it is unboxed before data1 is
        // compared. The screen only removes itself for the result screen it created itself.
        if (what == 0 && (int)data2 == 0 && data1 == this.resultScreen) {
            this.removeFromParent();
        }
    }

    /**
     * The config is a 1-based list: showResult reads entries 2 to size() as score thresholds, and
     * scoreFor reads the last entry as the bonus amount.
     */
    public final void setConfig(final ConfigNode config) {
        this.config = config;
    }

    /**
     * Adds count separate Animators built from the same config; resetLevel disposes and removes
     * all of them.
     */
    public final void addAnimators(final ConfigNode config, final int count) {
        for (int i = 0; i < count; ++i) {
            this.animators.add(new Animator(config));
        }
    }

    public final void setActiveBall(final GameObject activeBall) {
        this.activeBall = activeBall;
    }

    /**
     * x goes to the left side and y to the right side; the y parts are zeroed so later vector
     * arithmetic only moves the x values.
     */
    public final void setLimits(final Vector2 limits) {
        this.leftLimit.x = limits.x;
        this.leftLimit.y = 0.0f;
        this.rightLimit.x = limits.y;
        this.rightLimit.y = 0.0f;
    }

    /**
     * Finds the GameObject through the body's user data or its PhysicsSprite, takes it out of
     * balls and disposes it, then destroys the body. Nothing happens when the world or the body is
     * null, and a body with no GameObject is still destroyed.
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

    /**
     * Loads only when no background is held, so later calls do nothing until releaseAssets clears
     * it; the name is resolved under data/ and loaded with a blocking call.
     */
    public final void setBackground(final String file) {
        if (this.backgroundTexture == null) {
            this.backgroundTexture = BaseScreen.getAssetManager().getBlocking("data/" + file, Texture.class);
        }
    }

    /**
     * Loads the map once until releaseAssets clears it, then clamps the camera because the map
     * width sets the zoom cap and the x range.
     */
    public final void loadTileMap(final String file, final boolean wrap, final ConfigNode offsets) {
        if (this.tileMap == null) {
            this.tileMap = BaseScreen.getAssetManager().getBlocking(file, TileMap.class);
            // A missing or empty offset list is passed on as null rather than as an empty array.
            if (offsets == null || offsets.size() == 0) {
                this.tileMap.setOffsets(wrap, null);
            }
            else {
                final byte[] array = new byte[offsets.size()];
                for (int i = 1; i <= offsets.size(); ++i) {
                    // The 1-based config values become a 0-based array; byteValue narrows each
                    // one, so a value has to fit in a byte to be kept as is.
                    array[i - 1] = ConfigValues.asNumber(offsets.get(i)).byteValue();
                }
                this.tileMap.setOffsets(wrap, array);
            }
            this.clampCamera();
        }
    }

    /**
     * Stores the caller's array itself, so both sides see the same counters; the next resetLevel
     * replaces it with a new array.
     */
    public final void setCounters(final int[] counters) {
        this.counters = counters;
    }

    @Override
    public final void onRemoved() {
        // Makes this screen the input processor again, so touchDown, touchUp and touchDragged
        // receive input, and keeps the back key from reaching the system.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Records where and with which pointer a touch began, then either claims a HUD button or
     * starts aiming from the touch point. It returns false on every path.
     */
    @Override
    public final boolean touchDown(final int screenX, final int screenY, final int pointerId, final int button) {
        final Vector3 touch = new Vector3((float)screenX, (float)screenY, 0.0f);
        // Unprojection turns screen pixels into world pixels under the current pan and zoom, which
        // is the space both the button polygons and the ball positions (times 100) use.
        this.camera.unproject(touch);
        this.dragAnchor.set((float)screenX, (float)screenY, 0.0f);
        this.touchStart = touch.cpy();
        this.pointerId = pointerId;
        for (final Integer key : this.hotspots.keySet()) {
            final Vector3 hotspot = this.hotspots.get(key);
            // A button's world position is camera x - (viewportWidth / 2 - x) * zoom, which keeps
            // it fixed on screen. Example: viewport 800, zoom 2 and camera x 800 put a button at x
            // 40 at world x 80.
            final com.badlogic.gdx.math.Polygon polygon = this.systemAnim.getPolygon((int)hotspot.z, this.camera.position.x - (this.camera.viewportWidth / 2.0f - hotspot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - hotspot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom);
            if (polygon != null && polygon.contains(touch.x, touch.y)) {
                if (key == 11 || key == 12) {
                    this.handleTouched = true;
                }
                // A button touch never starts aiming; touchUp decides what the button does.
                return false;
            }
        }
        // Aiming needs a cue arm, the player's turn, and an arm that is neither active nor
        // mid-hit; a second pointer that reaches here also loses the pan anchor.
        if (this.cueArm == null || !this.playerTurn || ((CueArm)this.cueArm).isActive() || ((CueArm)this.cueArm).isHitting()) {
            if (pointerId > 0) {
                this.dragAnchor.set(-1.0f, -1.0f, -1.0f);
            }
            return false;
        }
        // No aiming while any ball other than a captured cue ball is moving.
        if (!this.allStopped()) {
            return false;
        }
        this.aimTarget.set(touch.x / 100.0f, touch.y / 100.0f);
        final Vector2 ballPosition = this.cueBall.getBody().getPosition();
        // The direction runs from the touch point through the ball, so touching behind the ball
        // aims away from the finger.
        final float angle = ballPosition.cpy().sub(this.aimTarget).angleDeg();
        // Computes the shortest signed gap between the new angle and the current aim, in
        // -180..180. Within 45 degrees the new angle is used; otherwise it is turned by 180.
        // Example: aim 350 and new 10 give a gap of 20, so 10 is used; aim 180 and new 10 give
        // -170, so the aim becomes 190.
        if (Math.abs((angle - this.aimAngle % 360.0f + 540.0f) % 360.0f - 180.0f) < 45.0f) {
            this.aimAngle = angle;
        }
        else {
            this.aimAngle = angle + 180.0f;
        }
        ((CueArm)this.cueArm).setAim(ballPosition.cpy(), this.aimAngle);
        ((CueArm)this.cueArm).activate();
        this.aiming = true;
        // The firing tap also passes through here, so the shot goes in the direction of that last
        // tap.
        this.traceAim(ballPosition, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(ballPosition), this.aimAngle);
        // Only the first finger may pan. The sentinel (-1,-1,-1) marks "no pan anchor" for
        // touchDragged.
        if (pointerId > 0) {
            this.dragAnchor.set(-1.0f, -1.0f, -1.0f);
        }
        return false;
    }

    /**
     * Returns points unchanged when no hits are pending. Otherwise it adds a chain bonus of
     * (counters[1] + counters[2] - 1) * points / 5, using integer division. Example: points 100,
     * counters[1] = 2 and counters[2] = 1 give 100 + 40 = 140.
     */
    public final int scoreFor(int points) {
        final int size = this.pendingHits.size();
        if (size > 0) {
            points += (this.counters[1] + this.counters[2] - 1) * points / 5;
            if (size >= 2) {
                for (int i = 0; i < size - 2; ++i) {
                    this.pendingHits.get(i).intValue();
                    this.pendingHits.get(i + 1).intValue();
                }
                points = points * 0 / 5 + points;
            }
            // When counters[1] equals the starting ball count in counters[0] and that count is not
            // zero, a popup shows the config's last entry as a bonus from the screen centre toward
            // the side's score slot; the returned value does not include this bonus.
            if (this.counters[0] == this.counters[1] && this.counters[0] != 0) {
                final int bonus = ConfigValues.asNumber(this.config.get(this.config.size())).intValue();
                ScorePopups.getInstance().spawn(new boolean[] { false, !this.playerTurn, false }, bonus, new Vector2(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2), new Vector2(this.playerTurn ? this.popupPositions[0] : this.popupPositions[1], this.popupPositions[2]));
            }
        }
        return points;
    }

    /**
     * Tears the level down (bodies, world, animators, aim lists, pockets, flags) and builds a new
     * world before calling the script's init. settled starts true, so update's settle step waits
     * for unsettle, and the story and tutorial flags are armed again.
     */
    public final void resetLevel() {
        if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
            ((AndroidApplication)Gdx.app).runOnUiThread(new ProgressDialogTask(this));
        }
        for (final GameObject gameObject : this.balls) {
            this.removeBody(gameObject.getBody());
        }
        this.balls.clear();
        if (this.world != null) {
            this.world.dispose();
        }
        this.world = null;
        for (final Animator animator : this.animators) {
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
        // Gravity points down at 10 units/s², and the second argument lets bodies at rest sleep.
        this.world = new World(new Vector2(0.0f, -10.0f), true);
        this.world.setContactListener(new ContactHandler(this));
        // The World and BodyFactory exist before init runs, so spawnFromConfig works from inside
        // that call, including shapes 3 and 4, which go through the factory.
        this.bodyFactory = new BodyFactory(this.world);
        final ConfigManager interpreter = ClubPoolGame.getInstance().getInterpreter();
        interpreter.call((CompiledChunk)interpreter.getEnvironment().get("init"), null, null, null);
        final SoundManager sound = SoundManager.getInstance();
        sound.stopMusic();
        sound.playChannel(2);
        // Zoom goes back to 1 and the view is clamped to the current map before play starts.
        this.camera.zoom = 1.0f;
        this.clampCamera();
        // Restarts the blink cycle of the turn markers.
        this.frameTicks = 0.0f;
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
        }
        // counters[0] holds the number of non-cue moving balls present right after init. Later
        // ratios, such as the one in touchUp, use it as the starting count.
        this.counters = new int[5];
        // Counted after init, so balls that init spawns are included; any array passed to
        // setCounters earlier has already been replaced by the new one.
        this.counters[0] = this.countMovingBalls();
    }

    /**
     * Draws in four passes: backdrop layers, tile map and animators in one batch session; balls on
     * their own, each given the camera and batch; then the aim guide, popups, pooled entities, HUD
     * buttons, numbers and turn markers in a second session. tileMap must be loaded whenever a
     * background or overlay texture is set, because their placement divides by its size.
     */
    @Override
    public final void render(final float delta) {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        if (this.backgroundTexture != null) {
            // The backdrop is stretched to the map size and placed at camera x divided by mapWidth
            // / screenWidth, so it scrolls slower than the map. Example: map 1600 and screen 800
            // give a ratio of 2; camera x 400 draws it from -200 to 1400, and camera x 800 draws
            // it from 0 to 1600.
            this.batch.draw(this.backgroundTexture, this.camera.position.x / (this.tileMap.getWidth() / BaseScreen.screenWidth) - this.camera.viewportWidth / 2.0f, this.camera.position.y / (this.tileMap.getHeight() / BaseScreen.screenHeight) - this.camera.viewportHeight / 2.0f, this.camera.viewportWidth * this.tileMap.getWidth() / BaseScreen.screenWidth, this.camera.viewportHeight * this.tileMap.getHeight() / BaseScreen.screenHeight, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false, false);
        }
        if (this.overlayTexture != null) {
            this.batch.draw(this.overlayTexture, this.camera.position.x / (this.tileMap.getWidth() / BaseScreen.screenWidth) - this.camera.viewportWidth / 2.0f, this.camera.position.y / (this.tileMap.getHeight() / BaseScreen.screenHeight) - this.camera.viewportHeight / 2.0f, this.camera.viewportWidth * this.tileMap.getWidth() / BaseScreen.screenWidth, this.camera.viewportHeight * this.tileMap.getHeight() / BaseScreen.screenHeight, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false, false);
        }
        if (this.tileMap != null) {
            this.tileMap.draw(this.camera, this.batch);
        }
        for (final Animator animator : this.animators) {
            animator.render(this.batch);
        }
        this.batch.end();
        for (final GameObject gameObject : this.balls) {
            if (gameObject != null) {
                gameObject.render(this.camera, this.batch);
            }
        }
        this.batch.begin();
        // Guide length is the distance from the contact point back to poleOrigin, minus the cue
        // ball's getDiameter(), in pixels. Dashes are drawn every 12 px starting two steps out.
        // Example: a distance of 2.2 and a value of 0.2 give 200 px, so k runs from 0 to 14 and
        // dashes fall 24 to 192 px from the contact point.
        if (!this.aimPath.isEmpty()) {
            final GameAssetManager assetManager = BaseScreen.getAssetManager();
            if (assetManager.isLoaded("M_Pole.xani")) {
                final AnimationData animationData = assetManager.get("M_Pole.xani", AnimationData.class);
                final Vector2 guide = this.poleOrigin.cpy().sub(this.aimPath.first());
                final float guideAngle = guide.angleDeg();
                final float guideLength = (guide.len() - this.cueBall.getDiameter()) * 100.0f;
                final Vector2 dashStep = polarVector(guideAngle, 12.0f);
                for (int k = 0; k < guideLength / 12.0f - 2.0f; ++k) {
                    animationData.draw(2, this.batch, this.aimPath.get(0).x * 100.0f + dashStep.x * (k + 2), this.aimPath.get(0).y * 100.0f + dashStep.y * (k + 2), 1.0f, 1.0f, guideAngle, false);
                }
                animationData.draw(1, this.batch, this.aimPath.first().x * 100.0f, this.aimPath.first().y * 100.0f, 1.0f, 1.0f, 0.0f, false);
                // Frame 4 is drawn on the target ball, turned to point from the contact point
                // through the target centre.
                if (!this.aimHits.isEmpty() && this.aimHits.first() instanceof MovingBall) {
                    final Vector2 targetPosition = this.aimHits.first().getBody().getPosition();
                    animationData.draw(4, this.batch, targetPosition.x * 100.0f, targetPosition.y * 100.0f, 1.0f, 1.0f, targetPosition.cpy().sub(this.aimPath.first()).angleDeg(), false);
                }
            }
        }
        ScorePopups.getInstance().draw(this.batch);
        PooledEntity.drawAll(this.batch);
        if (this.systemAnim != null) {
            for (final Integer key : this.hotspots.keySet()) {
                final Vector3 hotspot = this.hotspots.get(key);
                // Buttons 5 to 8 are drawn at half the zoom scale, and only 7 is mirrored; every
                // other button is drawn at the full zoom scale.
                if (key == 5 || key == 6 || key == 7 || key == 8) {
                    this.systemAnim.draw((int)hotspot.z, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2.0f - hotspot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - hotspot.y) * this.camera.zoom, this.camera.zoom / 2.0f, this.camera.zoom / 2.0f, 0.0f, key == 7);
                }
                else {
                    this.systemAnim.draw((int)hotspot.z, this.batch, this.camera.position.x - (this.camera.viewportWidth / 2.0f - hotspot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - hotspot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom, 0.0f, false);
                }
            }
        }
        final LevelState gameData = ClubPoolGame.getInstance().getGameData();
        // Start-position x and y are printed beside buttons 6 and 5, the two limits beside 7 and
        // 8; the left limit uses alignment 1 and is placed 20 px to the button's left.
        NumberRenderer.drawNumber((int)gameData.getStartPosition().x, this.batch, BaseScreen.scaleX * (this.hotspots.get(6).x + 20.0f), this.hotspots.get(6).y * BaseScreen.scaleY, 0);
        NumberRenderer.drawNumber((int)gameData.getStartPosition().y, this.batch, BaseScreen.scaleX * (this.hotspots.get(5).x + 20.0f), this.hotspots.get(5).y * BaseScreen.scaleY, 0);
        NumberRenderer.drawNumber((int)this.leftLimit.x, this.batch, BaseScreen.scaleX * (this.hotspots.get(7).x - 20.0f), this.hotspots.get(7).y * BaseScreen.scaleY, 1);
        NumberRenderer.drawNumber((int)this.rightLimit.x, this.batch, BaseScreen.scaleX * (this.hotspots.get(8).x + 20.0f), this.hotspots.get(8).y * BaseScreen.scaleY, 0);
        // Tracing drawMarkers: settled with counters[4] != -1 always blinks frame 9; settled with
        // counters[4] == -1 always blinks markerFrame; while balls move, markerFrame blinks on the
        // player's turn and frame 9 blinks otherwise.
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

    /**
     * Reads a 1-based list of (x, y) pairs, scales them by the screen factors and appends them;
     * earlier pockets stay until resetLevel clears them.
     */
    public final void loadPockets(final ConfigNode config) {
        for (int i = 1, size = config.size(); i <= size; ++i) {
            final ConfigNode pocket = (ConfigNode)config.get(i);
            final float x = ConfigValues.asNumber(pocket.get(1)).floatValue() * BaseScreen.scaleX;
            final float y = ConfigValues.asNumber(pocket.get(2)).floatValue() * BaseScreen.scaleY;
            this.pockets.add(new Vector2(x, y));
        }
    }

    public final void setCueArm(final GameObject cueArm) {
        this.cueArm = cueArm;
    }

    public final void setPoleOrigin(final Vector2 poleOrigin) {
        this.poleOrigin = poleOrigin;
    }

    /**
     * Same rule as setBackground: loads once with a blocking call from data/ until releaseAssets
     * clears it.
     */
    public final void setOverlayTexture(final String file) {
        if (this.overlayTexture == null) {
            this.overlayTexture = BaseScreen.getAssetManager().getBlocking("data/" + file, Texture.class);
        }
    }

    /**
     * A release on a HUD button runs that button's action and ends the event. Any other release on
     * the aiming pointer either arms the shot or fires it, and releasing one of the first two
     * pointers ends a pinch.
     */
    @Override
    public final boolean touchUp(final int screenX, final int screenY, final int pointerId, final int button) {
        final Vector3 touch = new Vector3((float)screenX, (float)screenY, 0.0f);
        this.camera.unproject(touch);
        for (final Integer key : this.hotspots.keySet()) {
            final Vector3 hotspot = this.hotspots.get(key);
            final com.badlogic.gdx.math.Polygon polygon = this.systemAnim.getPolygon((int)hotspot.z, this.camera.position.x - (this.camera.viewportWidth / 2.0f - hotspot.x) * this.camera.zoom, this.camera.position.y - (this.camera.viewportHeight / 2.0f - hotspot.y) * this.camera.zoom, this.camera.zoom, this.camera.zoom);
            if (polygon != null && polygon.contains(touch.x, touch.y)) {
                SoundManager.getInstance().playSound("click.ogg");
                switch (key) {
                    case 0: {
                        // Key 0 opens the in-game menu as a child of this screen.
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
                        // Gives 2 * counters[0] / moving in float maths. Example: a starting count
                        // of 10 with 4 balls left gives 1 / (0.4 / 2) = 5. With no moving balls
                        // left the result is infinity, which the int cast turns into
                        // Integer.MAX_VALUE.
                        final float share = 1.0f / ((float)this.countMovingBalls() / this.counters[0] / 2.0f);
                        final TimedBonus timedBonus2 = new TimedBonus();
                        timedBonus2.configure(0, 1000, (int)share);
                        this.addChild(timedBonus2);
                        break;
                    }
                    case 11: {
                        // Buttons 11 and 12 turn the aim only after a release has armed the shot,
                        // so a nudge keeps the shot armed.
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
                // Returning here means a release on any button can never count as a fire tap.
                return false;
            }
        }
        // Only the pointer that started the aim can fire. The first release arms the shot; the
        // next one clears the guide, puts the arm into its hitting state and hands the turn away.
        if (pointerId == this.pointerId && this.cueArm != null && this.playerTurn && this.aiming) {
            if (this.tapArmed) {
                this.aimPath.clear();
                this.rayPoints.clear();
                this.aimHits.clear();
                this.aiming = false;
                ((CueArm)this.cueArm).setHitting();
                this.playerTurn = false;
                this.tapArmed = false;
            }
            else {
                this.tapArmed = true;
            }
        }
        // Releasing either of the first two pointers ends the pinch; the current zoom becomes the
        // base for the next one.
        if (pointerId < 2) {
            this.pinchBase = 0.0f;
            this.pinchScale = this.camera.zoom;
        }
        return false;
    }

    public final JEList<Vector2> getPockets() {
        return this.pockets;
    }

    /**
     * Builds one body and its GameObject from a config node. Each property is read from the node
     * first and then from its prop child, so node values override prop values; prop must not be
     * null, and effect is read only from prop. Defaults: rotation 0, dynamic body, density,
     * friction and restitution 0, shape 2 (circle), hp 0, hurt 1, actor 0, forceScale 1 and
     * velocityIsZero true. A null object from GameObject.create still leaves the body in the
     * world, but nothing is added to balls.
     */
    public final GameObject spawnFromConfig(final ConfigNode node) {
        final ConfigNode prop = (ConfigNode)node.get("prop");
        float radians = 0.0f;
        final Object rotationValue = node.get("rotation");
        if (rotationValue != null) {
            // The config gives rotation in degrees, and Box2D expects radians.
            radians = (float)Math.toRadians(ConfigValues.asNumber(rotationValue));
        }
        BodyDef.BodyType type = BodyDef.BodyType.DynamicBody;
        Object typeValue = node.get("type");
        if (typeValue == null) {
            typeValue = prop.get("type");
        }
        if (typeValue != null) {
            // The number indexes libGDX's BodyType order: 0 static, 1 kinematic, 2 dynamic.
            type = BodyDef.BodyType.values()[ConfigValues.asNumber(typeValue).intValue()];
        }
        Object densityValue = node.get("density");
        if (densityValue == null) {
            densityValue = prop.get("density");
        }
        float density = 0.0f;
        if (densityValue != null) {
            density = ConfigValues.asNumber(densityValue).floatValue();
        }
        Object frictionValue = node.get("friction");
        if (frictionValue == null) {
            frictionValue = prop.get("friction");
        }
        float friction = 0.0f;
        if (frictionValue != null) {
            friction = ConfigValues.asNumber(frictionValue).floatValue();
        }
        Object restitutionValue = node.get("restitution");
        if (restitutionValue == null) {
            restitutionValue = prop.get("restitution");
        }
        float restitution = 0.0f;
        if (restitutionValue != null) {
            restitution = ConfigValues.asNumber(restitutionValue).floatValue();
        }
        final Vector2 attenuation = new Vector2(0.0f, 0.0f);
        Object attenuationValue = node.get("attenuation");
        if (attenuationValue == null) {
            attenuationValue = prop.get("attenuation");
        }
        if (attenuationValue != null) {
            attenuation.set(ConfigValues.asNumber(((ConfigNode)attenuationValue).get(1)).floatValue(), ConfigValues.asNumber(((ConfigNode)attenuationValue).get(2)).floatValue());
        }
        ConfigNode filter = (ConfigNode)node.get("filter");
        if (filter == null) {
            filter = (ConfigNode)prop.get("filter");
        }
        Object shapeValue = node.get("shape");
        if (shapeValue == null) {
            shapeValue = prop.get("shape");
        }
        final int shape = (shapeValue != null) ? ConfigValues.asNumber(shapeValue).intValue() : 2;
        Object hpValue = node.get("hp");
        if (hpValue == null) {
            hpValue = prop.get("hp");
        }
        float hp = 0.0f;
        if (hpValue != null) {
            hp = ConfigValues.asNumber(hpValue).floatValue();
        }
        Object hurtValue = node.get("hurt");
        if (hurtValue == null) {
            hurtValue = prop.get("hurt");
        }
        float hurt = 1.0f;
        if (hurtValue != null) {
            hurt = ConfigValues.asNumber(hurtValue).floatValue();
        }
        Object actorValue = node.get("actor");
        if (actorValue == null) {
            actorValue = prop.get("actor");
        }
        final GameObject gameObject = GameObject.create((actorValue != null) ? ConfigValues.asNumber(actorValue).intValue() : 0);
        Object brokenValue = node.get("bronken");
        if (brokenValue == null) {
            brokenValue = prop.get("bronken");
        }
        boolean breakable = false;
        if (brokenValue != null) {
            // Every boolean property read this way must be stored as a Boolean, because the Object
            // value is cast straight to boolean.
            breakable = (boolean)brokenValue;
        }
        Object forceScaleValue = node.get("forceScale");
        if (forceScaleValue == null) {
            forceScaleValue = prop.get("forceScale");
        }
        float forceScale = 1.0f;
        if (forceScaleValue != null) {
            // Read through intValue, so a fractional scale such as 1.5 becomes 1.
            forceScale = (float)ConfigValues.asNumber(forceScaleValue).intValue();
        }
        Object sourceValue = node.get("source");
        if (sourceValue == null) {
            sourceValue = prop.get("source");
        }
        String source = null;
        if (sourceValue != null) {
            source = ConfigValues.asString(sourceValue);
        }
        Object actValue = node.get("act");
        if (actValue == null) {
            actValue = prop.get("act");
        }
        int act = 0;
        if (actValue != null) {
            act = ConfigValues.asNumber(actValue).intValue();
        }
        Object explodedValue = node.get("exploded");
        if (explodedValue == null) {
            explodedValue = prop.get("exploded");
        }
        boolean exploded = false;
        if (explodedValue != null) {
            exploded = (boolean)explodedValue;
        }
        Object velocityValue = node.get("velocity");
        if (velocityValue == null) {
            velocityValue = prop.get("velocity");
        }
        Vector2 velocity = null;
        if (velocityValue != null) {
            velocity = new Vector2();
            velocity.set(ConfigValues.asNumber(((ConfigNode)velocityValue).get(1)).floatValue(), ConfigValues.asNumber(((ConfigNode)velocityValue).get(2)).floatValue());
        }
        Object cueBallValue = node.get("cueball");
        if (cueBallValue == null) {
            cueBallValue = prop.get("cueball");
        }
        boolean cueBall = false;
        if (cueBallValue != null) {
            cueBall = (boolean)cueBallValue;
        }
        Object bulletValue = node.get("bullet");
        if (bulletValue == null) {
            bulletValue = prop.get("bullet");
        }
        boolean bullet = false;
        if (bulletValue != null) {
            bullet = (boolean)bulletValue;
        }
        Object velocityIsZeroValue = node.get("velocityIsZero");
        if (velocityIsZeroValue == null) {
            velocityIsZeroValue = prop.get("velocityIsZero");
        }
        boolean velocityIsZero = true;
        if (velocityIsZeroValue != null) {
            velocityIsZero = (boolean)velocityIsZeroValue;
        }
        Object fixedRotationValue = node.get("fixedRotation");
        if (fixedRotationValue == null) {
            fixedRotationValue = prop.get("fixedRotation");
        }
        boolean fixedRotation = false;
        if (fixedRotationValue != null) {
            fixedRotation = (boolean)fixedRotationValue;
        }
        Object scoreValue = node.get("score");
        if (scoreValue == null) {
            scoreValue = prop.get("score");
        }
        int score = 0;
        if (scoreValue != null) {
            score = ConfigValues.asNumber(scoreValue).intValue();
        }
        Object angularDampingValue = node.get("angularDamping");
        if (angularDampingValue == null) {
            angularDampingValue = prop.get("angularDamping");
        }
        float angularDamping = 0.0f;
        if (angularDampingValue != null) {
            angularDamping = ConfigValues.asNumber(angularDampingValue).floatValue();
        }
        final ConfigNode effect = (ConfigNode)prop.get("effect");
        switch (shape) {
            // Shape 0 is a box: w and h are full sizes and setAsBox takes half-extents, so the
            // local centre is half of each size measured from the lower-left corner.
            case 0: {
                final BodyDef boxBodyDef = new BodyDef();
                final PolygonShape boxShape = new PolygonShape();
                final float boxWidth = ConfigValues.asNumber(node.get("w")).floatValue() * BaseScreen.scaleX;
                final float boxHeight = ConfigValues.asNumber(node.get("h")).floatValue() * BaseScreen.scaleY;
                final float boxX = ConfigValues.asNumber(node.get("x")).floatValue() * BaseScreen.scaleX;
                final float boxY = ConfigValues.asNumber(node.get("y")).floatValue() * BaseScreen.scaleY;
                boxShape.setAsBox(boxWidth / 2.0f, boxHeight / 2.0f);
                final FixtureDef boxFixtureDef = new FixtureDef();
                boxFixtureDef.shape = boxShape;
                boxFixtureDef.density = density;
                boxFixtureDef.friction = friction;
                boxFixtureDef.restitution = restitution;
                if (filter != null) {
                    // The filter is a 1-based list of group index, category bits and mask bits,
                    // each narrowed to a short.
                    boxFixtureDef.filter.groupIndex = ConfigValues.asNumber(filter.get(1)).shortValue();
                    boxFixtureDef.filter.categoryBits = ConfigValues.asNumber(filter.get(2)).shortValue();
                    boxFixtureDef.filter.maskBits = ConfigValues.asNumber(filter.get(3)).shortValue();
                }
                boxBodyDef.type = type;
                boxBodyDef.position.set(boxX, boxY);
                boxBodyDef.angle = radians;
                final Body boxBody = this.world.createBody(boxBodyDef);
                boxBody.createFixture(boxFixtureDef);
                boxBody.setBullet(bullet);
                boxBody.setFixedRotation(fixedRotation);
                if (gameObject != null) {
                    gameObject.setBody(boxBody);
                    gameObject.setBodyType(type);
                    gameObject.setHealth(hp);
                    gameObject.setHurt(hurt);
                    gameObject.setWidth(boxWidth);
                    gameObject.setDepth(boxHeight);
                    gameObject.setLocalCenter(new Vector2(boxWidth / 2.0f, boxHeight / 2.0f));
                    gameObject.setStartVelocity(velocity);
                    gameObject.setStopped(velocityIsZero);
                    // Art is only attached for .xani sources; other sources leave the object
                    // without art.
                    if (source != null && source.endsWith(".xani")) {
                        gameObject.setArt(AnimationData.load(source), act);
                    }
                    gameObject.setBreakable(breakable);
                    gameObject.setAttenuation(attenuation);
                    gameObject.setForceScale(forceScale);
                    gameObject.setConfig(effect);
                    gameObject.setExploded(exploded);
                    gameObject.setScore(score);
                    gameObject.onSpawn();
                    // User data is set only after onSpawn, and it is what update, removeBody and
                    // the ray callback use to find this object from the body.
                    boxBody.setUserData(gameObject);
                    this.balls.add(gameObject);
                }
                // Box2D copies the shape into the fixture, so the shape can be freed right after
                // createFixture.
                boxShape.dispose();
                break;
            }
            // Shape 2 is a circle; radius and x are scaled by scaleX and y by scaleY, and the
            // radius is also passed to setDiameter.
            case 2: {
                final BodyDef bodyDef = new BodyDef();
                final CircleShape circleShape = new CircleShape();
                final float radius = ConfigValues.asNumber(node.get("radius")).floatValue() * BaseScreen.scaleX;
                final float x = ConfigValues.asNumber(node.get("x")).floatValue() * BaseScreen.scaleX;
                final float y = ConfigValues.asNumber(node.get("y")).floatValue() * BaseScreen.scaleY;
                circleShape.setRadius(radius);
                final FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.shape = circleShape;
                fixtureDef.density = density;
                fixtureDef.friction = friction;
                fixtureDef.restitution = restitution;
                if (filter != null) {
                    fixtureDef.filter.groupIndex = ConfigValues.asNumber(filter.get(1)).shortValue();
                    fixtureDef.filter.categoryBits = ConfigValues.asNumber(filter.get(2)).shortValue();
                    fixtureDef.filter.maskBits = ConfigValues.asNumber(filter.get(3)).shortValue();
                }
                bodyDef.type = type;
                // Circles always get 0.2 angular damping; the angularDamping property is applied
                // only to shape 3.
                bodyDef.angularDamping = 0.2f;
                bodyDef.position.set(x, y);
                bodyDef.angle = radians;
                final Body body = this.world.createBody(bodyDef);
                body.createFixture(fixtureDef);
                body.setBullet(bullet);
                body.setFixedRotation(fixedRotation);
                if (gameObject != null) {
                    gameObject.setBody(body);
                    gameObject.setBodyType(type);
                    gameObject.setHealth(hp);
                    gameObject.setHurt(hurt);
                    gameObject.setDiameter(radius);
                    gameObject.setWidth(2.0f * radius);
                    gameObject.setDepth(2.0f * radius);
                    gameObject.setLocalCenter(new Vector2(radius, radius));
                    gameObject.setStopped(velocityIsZero);
                    gameObject.setStartVelocity(velocity);
                    if (source != null && source.endsWith(".xani")) {
                        gameObject.setArt(AnimationData.load(source), act);
                    }
                    gameObject.setBreakable(breakable);
                    gameObject.setCueBall(cueBall);
                    gameObject.setAttenuation(attenuation);
                    gameObject.setForceScale(forceScale);
                    gameObject.setConfig(effect);
                    gameObject.setExploded(exploded);
                    gameObject.setScore(score);
                    gameObject.setName(source);
                    gameObject.onSpawn();
                    body.setUserData(gameObject);
                    this.balls.add(gameObject);
                }
                circleShape.dispose();
                break;
            }
            // Shape 4 builds a chain-shaped body from a sprite through BodyFactory. source must
            // end in .xani or .png; any other value leaves physicsSprite null, and getBody then
            // throws.
            case 4: {
                float scale = 1.0f;
                Object scaleValue = node.get("scale");
                if (scaleValue == null) {
                    scaleValue = prop.get("scale");
                }
                if (scaleValue != null) {
                    scale = ConfigValues.asNumber(scaleValue).floatValue();
                }
                final FixtureDef fixtureDef2 = new FixtureDef();
                fixtureDef2.density = density;
                fixtureDef2.friction = friction;
                fixtureDef2.restitution = restitution;
                if (filter != null) {
                    fixtureDef2.filter.groupIndex = ConfigValues.asNumber(filter.get(1)).shortValue();
                    fixtureDef2.filter.categoryBits = ConfigValues.asNumber(filter.get(2)).shortValue();
                    fixtureDef2.filter.maskBits = ConfigValues.asNumber(filter.get(3)).shortValue();
                }
                final float x = ConfigValues.asNumber(node.get("x")).floatValue() * BaseScreen.scaleX;
                final float y = ConfigValues.asNumber(node.get("y")).floatValue() * BaseScreen.scaleY;
                PhysicsSprite physicsSprite = null;
                if (source != null) {
                    if (source.endsWith(".xani")) {
                        physicsSprite = this.bodyFactory.createAnimatedSprite(source, act, scale, type, Shape.Type.Chain, x, y, radians, fixtureDef2);
                    }
                    else if (source.endsWith(".png")) {
                        physicsSprite = this.bodyFactory.createSprite("data/" + source, scale, type, Shape.Type.Chain, x, y, radians, fixtureDef2);
                    }
                }
                final Body body2 = physicsSprite.getBody();
                body2.setBullet(bullet);
                if (velocity != null) {
                    // Only this shape sets the start velocity on the body right away; the other
                    // shapes only store it on the GameObject.
                    body2.setLinearVelocity(velocity);
                }
                body2.setFixedRotation(fixedRotation);
                if (gameObject != null) {
                    gameObject.setBreakable(breakable);
                    gameObject.setView(physicsSprite);
                    gameObject.setBody(body2);
                    gameObject.setBodyType(type);
                    gameObject.setHealth(hp);
                    gameObject.setHurt(hurt);
                    gameObject.setAttenuation(attenuation);
                    gameObject.setForceScale(forceScale);
                    gameObject.setConfig(effect);
                    gameObject.setExploded(exploded);
                    gameObject.setScore(score);
                    gameObject.setScale(scale);
                    gameObject.setName(source);
                    gameObject.setStopped(velocityIsZero);
                    gameObject.setStartVelocity(velocity);
                    gameObject.onSpawn();
                    // The GameObject hangs off the PhysicsSprite rather than the body, which is
                    // why update and removeBody check for a PhysicsSprite.
                    physicsSprite.setUserData(gameObject);
                    this.balls.add(gameObject);
                    break;
                }
                break;
            }
            // Shape 1 is a triangle from exactly three vertices. Width and depth come from the
            // bounding box, and the local centre is the body's mass centre measured from the box's
            // lower-left corner. Example: (0,0), (3,0), (0,3) give a 3 by 3 box with centre (1,1).
            case 1: {
                final BodyDef bodyDef2 = new BodyDef();
                final PolygonShape polygonShape = new PolygonShape();
                final ConfigNode vertices = (ConfigNode)node.get("vertices");
                final Vector2[] array = new Vector2[3];
                final ConfigNode vertex0 = (ConfigNode)vertices.get(1);
                array[0] = new Vector2(ConfigValues.asNumber(vertex0.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(vertex0.get(2)).floatValue() * BaseScreen.scaleY);
                final ConfigNode vertex1 = (ConfigNode)vertices.get(2);
                array[1] = new Vector2(ConfigValues.asNumber(vertex1.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(vertex1.get(2)).floatValue() * BaseScreen.scaleY);
                final ConfigNode vertex2 = (ConfigNode)vertices.get(3);
                array[2] = new Vector2(ConfigValues.asNumber(vertex2.get(1)).floatValue() * BaseScreen.scaleX, ConfigValues.asNumber(vertex2.get(2)).floatValue() * BaseScreen.scaleY);
                final float x = ConfigValues.asNumber(node.get("x")).floatValue() * BaseScreen.scaleX;
                final float y = ConfigValues.asNumber(node.get("y")).floatValue() * BaseScreen.scaleY;
                polygonShape.set(array);
                final float minX = Math.min(Math.min(array[0].x, array[1].x), array[2].x);
                final float maxX = Math.max(Math.max(array[0].x, array[1].x), array[2].x);
                final float minY = Math.min(Math.min(array[0].y, array[1].y), array[2].y);
                final float maxY = Math.max(Math.max(array[0].y, array[1].y), array[2].y);
                final FixtureDef fixtureDef3 = new FixtureDef();
                fixtureDef3.shape = polygonShape;
                fixtureDef3.density = density;
                fixtureDef3.friction = friction;
                fixtureDef3.restitution = restitution;
                if (filter != null) {
                    fixtureDef3.filter.groupIndex = ConfigValues.asNumber(filter.get(1)).shortValue();
                    fixtureDef3.filter.categoryBits = ConfigValues.asNumber(filter.get(2)).shortValue();
                    fixtureDef3.filter.maskBits = ConfigValues.asNumber(filter.get(3)).shortValue();
                }
                bodyDef2.position.set(x, y);
                bodyDef2.angle = radians;
                bodyDef2.type = type;
                final Body body3 = this.world.createBody(bodyDef2);
                body3.createFixture(fixtureDef3);
                body3.setBullet(bullet);
                body3.setFixedRotation(fixedRotation);
                final Vector2 localCenter = body3.getLocalCenter().cpy();
                if (gameObject != null) {
                    gameObject.setBody(body3);
                    gameObject.setBodyType(type);
                    gameObject.setHealth(hp);
                    gameObject.setHurt(hurt);
                    gameObject.setWidth(maxX - minX);
                    gameObject.setDepth(maxY - minY);
                    gameObject.setLocalCenter(localCenter.sub(minX, minY));
                    gameObject.setStartVelocity(velocity);
                    gameObject.setStopped(velocityIsZero);
                    if (source != null && source.endsWith(".xani")) {
                        gameObject.setArt(AnimationData.load(source), act);
                    }
                    gameObject.setBreakable(breakable);
                    gameObject.setAttenuation(attenuation);
                    gameObject.setForceScale(forceScale);
                    gameObject.setConfig(effect);
                    gameObject.setExploded(exploded);
                    gameObject.setName(source);
                    gameObject.setScore(score);
                    gameObject.onSpawn();
                    body3.setUserData(gameObject);
                    this.balls.add(gameObject);
                }
                polygonShape.dispose();
                break;
            }
            // Shape 3 builds a polygon body from a sprite. source must end in .xani or .png, or
            // getBody fails on the null sprite. This is the only shape that applies the
            // angularDamping property and calls setVariant.
            case 3: {
                float scale = 1.0f;
                Object scaleValue = node.get("scale");
                if (scaleValue == null) {
                    scaleValue = prop.get("scale");
                }
                if (scaleValue != null) {
                    scale = ConfigValues.asNumber(scaleValue).floatValue();
                }
                final FixtureDef fixtureDef4 = new FixtureDef();
                fixtureDef4.density = density;
                fixtureDef4.friction = friction;
                fixtureDef4.restitution = restitution;
                if (filter != null) {
                    fixtureDef4.filter.groupIndex = ConfigValues.asNumber(filter.get(1)).shortValue();
                    fixtureDef4.filter.categoryBits = ConfigValues.asNumber(filter.get(2)).shortValue();
                    fixtureDef4.filter.maskBits = ConfigValues.asNumber(filter.get(3)).shortValue();
                }
                final float x = ConfigValues.asNumber(node.get("x")).floatValue() * BaseScreen.scaleX;
                final float y = ConfigValues.asNumber(node.get("y")).floatValue() * BaseScreen.scaleY;
                PhysicsSprite physicsSprite2 = null;
                if (source != null) {
                    if (source.endsWith(".xani")) {
                        physicsSprite2 = this.bodyFactory.createAnimatedSprite(source, act, scale, type, Shape.Type.Polygon, x, y, radians, fixtureDef4);
                    }
                    else if (source.endsWith(".png")) {
                        physicsSprite2 = this.bodyFactory.createSprite("data/" + source, scale, type, Shape.Type.Polygon, x, y, radians, fixtureDef4);
                    }
                }
                final Body body4 = physicsSprite2.getBody();
                body4.setAngularDamping(angularDamping);
                body4.setBullet(bullet);
                body4.setFixedRotation(fixedRotation);
                if (gameObject != null) {
                    gameObject.setBreakable(breakable);
                    gameObject.setView(physicsSprite2);
                    gameObject.setBody(body4);
                    gameObject.setBodyType(type);
                    gameObject.setHealth(hp);
                    gameObject.setHurt(hurt);
                    gameObject.setCueBall(cueBall);
                    gameObject.setAttenuation(attenuation);
                    gameObject.setForceScale(forceScale);
                    gameObject.setConfig(effect);
                    gameObject.setExploded(exploded);
                    gameObject.setScore(score);
                    gameObject.setScale(scale);
                    gameObject.setName(source);
                    gameObject.setStopped(velocityIsZero);
                    gameObject.setStartVelocity(velocity);
                    gameObject.setVariant(act);
                    gameObject.onSpawn();
                    physicsSprite2.setUserData(gameObject);
                    this.balls.add(gameObject);
                    break;
                }
                break;
            }
            default:
                break;
        }
        return gameObject;
    }

    public final void setCueBall(final GameObject cueBall) {
        this.cueBall = cueBall;
    }

    /**
     * Handles three things in one event: re-aims when the aiming pointer has moved more than 10 *
     * scaleX from its start, zooms when two pointers are down, and otherwise pans the camera along
     * x. It returns false on every path.
     */
    @Override
    public final boolean touchDragged(final int screenX, final int screenY, final int pointerId) {
        final Vector3 touch = new Vector3((float)screenX, (float)screenY, 0.0f);
        this.camera.unproject(touch);
        // The 10 * scaleX threshold keeps a plain tap from re-aiming; a touch that began on a
        // nudge button never re-aims.
        if (this.pointerId == pointerId && this.cueArm != null && this.playerTurn && this.aiming && !this.handleTouched && touch.cpy().dst(this.touchStart) > 10.0f * BaseScreen.scaleX) {
            final Vector2 ballPosition = this.cueBall.getBody().getPosition().cpy();
            this.aimTarget.set(touch.x / 100.0f, touch.y / 100.0f);
            final float angle = ballPosition.cpy().sub(this.aimTarget).angleDeg();
            if (Math.abs((angle - this.aimAngle % 360.0f + 540.0f) % 360.0f - 180.0f) < 45.0f) {
                this.aimAngle = angle;
            }
            else {
                this.aimAngle = angle + 180.0f;
            }
            ((CueArm)this.cueArm).setAim(ballPosition.cpy(), this.aimAngle);
            this.traceAim(ballPosition, polarVector(this.aimAngle, BaseScreen.screenWidth / 100).add(ballPosition), this.aimAngle);
            // Any re-aim needs a new release to arm and another to fire.
            this.tapArmed = false;
        }
        if (Gdx.input.isTouched(0) && Gdx.input.isTouched(1)) {
            final float distance = (float)Math.sqrt((Gdx.input.getX(0) - Gdx.input.getX(1)) * (Gdx.input.getX(0) - Gdx.input.getX(1)) + (Gdx.input.getY(0) - Gdx.input.getY(1)) * (Gdx.input.getY(0) - Gdx.input.getY(1)));
            if (this.pinchBase != 0.0f) {
                // Zoom is 1 - distance / base + base zoom, floored at 1 and capped by clampCamera.
                // Example: base 200 px and base zoom 1.5 give zoom 2.0 at a distance of 100 and
                // zoom 1.0 at 300, so spreading the fingers zooms in.
                this.camera.zoom = 1.0f - distance / this.pinchBase + this.pinchScale;
                if (this.camera.zoom < 1.0f) {
                    this.camera.zoom = 1.0f;
                }
                this.clampCamera();
            }
            else {
                // The first two-finger event only records the starting distance and zoom.
                this.pinchBase = distance;
                this.pinchScale = this.camera.zoom;
            }
        }
        else {
            this.camera.unproject(this.touchWorld.set((float)screenX, (float)screenY, 0.0f));
            if (this.dragAnchor.x != -1.0f || this.dragAnchor.y != -1.0f || this.dragAnchor.z != -1.0f) {
                // The anchor is unprojected with the camera as it was before this move, so the
                // difference is the drag in world pixels; only its x part moves the camera.
                this.camera.unproject(this.dragVec.set(this.dragAnchor.x, this.dragAnchor.y, 0.0f));
                this.dragVec.sub(this.touchWorld);
                this.camera.position.add(this.dragVec.x, 0.0f, 0.0f);
                this.clampCamera();
                // Moving the anchor to the current point makes each event pan by its own step
                // rather than by the total since touchDown.
                this.dragAnchor.set((float)screenX, (float)screenY, 0.0f);
            }
        }
        return false;
    }

    public final GameObject getCueArm() {
        return this.cueArm;
    }

    /**
     * Draws random points with x in 1..7 and y in 1..3 (body units) until a circle with the
     * object's width as radius overlaps no MovingBall and neither contains nor touches the outline
     * of any PhysicsBody. balls must not be empty, because a spot is accepted only when the check
     * reaches the last ball.
     */
    public final Vector2 findFreeSpot(final GameObject gameObject) {
        Vector2 spot = new Vector2(MathUtils.random(1.0f, 7.0f), MathUtils.random(1.0f, 3.0f));
        // retry random spots until one clears every ball and every table part
        retry:
        while (true) {
            // Both this circle and each ball's circle use getWidth() as the radius.
            final Circle circle = new Circle(spot, gameObject.getWidth());
            for (int j = 0; j < this.balls.size(); ++j) {
                final GameObject other = this.balls.get(j);
                if (other instanceof MovingBall && Intersector.overlaps(circle, new Circle(other.getBody().getPosition(), other.getWidth()))) {
                    break;
                }
                if (other instanceof PhysicsBody) {
                    if (other.getView().containsPoint(spot.cpy())) {
                        break;
                    }
                    final Array<Vector2> outline = other.getView().getOutline();
                    final Vector2 centre = spot.cpy();
                    final float width = gameObject.getWidth();
                    final int vertexCount = outline.size;
                    boolean crosses = false;
                    // The outline is closed: the last vertex connects back to the first, so every
                    // edge is tested against the circle.
                    for (int k = 0; k < vertexCount; ++k) {
                        final Vector2 from = outline.get(k);
                        Vector2 to;
                        if (k == vertexCount - 1) {
                            to = outline.get(0);
                        }
                        else {
                            to = outline.get(k + 1);
                        }
                        if (Intersector.intersectSegmentCircle(from, to, centre, width)) {
                            crosses = true;
                            break;
                        }
                    }
                    if (crosses) {
                        break;
                    }
                }
                // Reached only when the ball at index j passed every check; at the last index this
                // means every ball cleared the spot.
                if (j == this.balls.size() - 1) {
                    break retry;
                }
            }
            spot = new Vector2(MathUtils.random(1.0f, 7.0f), MathUtils.random(1.0f, 3.0f));
        }
        return spot;
    }

    public final GameObject getCueBall() {
        return this.cueBall;
    }

    /**
     * Destroys each ball's body through removeBody, which also disposes the GameObject, then
     * empties the list.
     */
    @Override
    public final void dispose() {
        for (final GameObject gameObject : this.balls) {
            this.removeBody(gameObject.getBody());
        }
        this.balls.clear();
    }

    public final boolean isPlayerTurn() {
        return this.playerTurn;
    }

    /**
     * Returns the live list; changes made by a caller affect moveLimit and scoreFor directly.
     */
    public final JEList<Integer> getPendingHits() {
        return this.pendingHits;
    }

    public final boolean isSettled() {
        return this.settled;
    }

    /**
     * Lets update run its settle step again once allStopped next returns true.
     */
    public final void unsettle() {
        this.settled = false;
    }

    public final JEList<Vector2> getAimPath() {
        return this.aimPath;
    }

    public final JEList<GameObject> getAimHits() {
        return this.aimHits;
    }

    public final void clearAimPath() {
        this.aimPath.clear();
    }

    public final void clearAimHits() {
        this.aimHits.clear();
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public final int[] getCounters() {
        return this.counters;
    }

    public final float[] getPopupPositions() {
        return this.popupPositions;
    }

    public final int getLevelIndex() {
        return this.levelIndex;
    }

    /**
     * Returns the live vector; changing it changes what render shows and what showResult uses.
     */
    public final Vector2 getLeftLimit() {
        return this.leftLimit;
    }

    public final float getElapsed() {
        return this.elapsedTime;
    }

    public final JEList<Vector2> getAimOffsets() {
        return this.aimOffsets;
    }

    public final JEList<GameObject> getBalls() {
        return this.balls;
    }

    public final World getWorld() {
        return this.world;
    }

    /**
     * Releases the two textures and the tile map and nulls them, so the next setBackground,
     * setOverlayTexture and loadTileMap load again; the tutorial and story flags are armed for the
     * next run.
     */
    public final void releaseAssets() {
        final GameAssetManager assetManager = BaseScreen.getAssetManager();
        assetManager.unloadObject(this.backgroundTexture);
        assetManager.unloadObject(this.overlayTexture);
        assetManager.unloadObject(this.tileMap);
        this.backgroundTexture = null;
        this.overlayTexture = null;
        this.tileMap = null;
        this.introPending = true;
        this.pendingStory = true;
    }
}
