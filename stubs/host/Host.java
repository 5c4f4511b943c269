// The host's part of a device, for the start (GameRunner) and the tests: builds ClubPoolActivity
// with Robolectric, does the GL thread's part (surface created, 800x480, then one onDrawFrame a
// frame in real time, since libGDX takes frame times from the clock), builds the activities the
// game starts, feeds touches as MotionEvents to the game's view, and tells what the player sees.
// Like a device it keeps the GL thread drawing while the activity pauses (onPause waits for it),
// and it takes an activity that finishes through onPause, onStop and onDestroy.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldelor.game.actor.MovingBall;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolActivity;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
    private static final int FPS = 60;
    /** The last start in this process; its activity is gone before the next start, as on a device. */
    private static Host last;

    private final GL10 gl = HostGL10.create();
    public final ActivityController<ClubPoolActivity> controller;
    public final ClubPoolActivity activity;
    public final AndroidGraphics graphics;
    /** The activities the game started, in order (intents that nothing here answers are left out). */
    public final List<Activity> started = new ArrayList<Activity>();
    /** The intents that no activity here answers (browser, dialler...). */
    public final List<Intent> unanswered = new ArrayList<Intent>();

    /** Starts the game as Android would and runs its first seconds. */
    public Host(float seconds) throws InterruptedException {
        if (last != null && !last.activity.isDestroyed()) {
            last.activity.finish();
            last.end();
        }
        last = this;
        // the device's media player: every asset plays (silently), as the silent sound files would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(ClubPoolActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        // Always 800x480 here, the size GameRunner's touches are given in; a device passes its own
        // surface size.
        graphics.onSurfaceChanged(gl, 800, 480);
        frames(seconds);
    }

    public ClubPoolGame game() {
        return ClubPoolGame.getInstance();
    }

    /** The activity in front: the last one the game started that is not finishing, else the game's. */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return activity;
    }

    /** The activity goes to the background (home key), then the rest of the step. */
    public void pause(float seconds) throws InterruptedException {
        withGlThread(() -> controller.pause().stop());
        frames(seconds);
    }

    /** The activity comes back to the front, then the rest of the step. */
    public void resume(float seconds) throws InterruptedException {
        controller.restart().resume();
        frames(seconds);
    }

    /** A tap in screen pixels (y down) on the content of the activity in front (drawn first, as the
     *  player sees it before touching), then the rest of the step. */
    public void tapFront(float x, float y, float seconds) throws InterruptedException {
        View view = ((ViewGroup) front().findViewById(android.R.id.content)).getChildAt(0);
        DisplayMetrics screen = front().getResources().getDisplayMetrics();
        view.draw(new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            frames(0.1f);
        }
        frames(seconds);
    }

    /** The BACK key on the activity in front, then the rest of the step. */
    public void back(float seconds) throws InterruptedException {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            front().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            frames(0.05f);
        }
        frames(seconds);
    }

    /** A tap in screen pixels (y down), then the rest of the step. */
    public void tap(float x, float y, float seconds) throws InterruptedException {
        drag(x, y, x, y, seconds);
    }

    /** Down at (x1, y1), a move to (x2, y2), up there, then the rest of the step. */
    public void drag(float x1, float y1, float x2, float y2, float seconds) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        frames(0.1f);
        if (x1 != x2 || y1 != y2) {
            touch(down, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
            frames(0.05f);
            touch(down, MotionEvent.ACTION_MOVE, x2, y2);
            frames(0.05f);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        frames(seconds);
    }

    /** Two fingers on either side of (x, y), apart by from: down one after the other, a move until
     *  apart by to, up one after the other, then the rest of the step. */
    public void pinch(float x, float y, float from, float to, float seconds) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(down, MotionEvent.ACTION_DOWN, x - from / 2, y);
        frames(0.1f);
        touch(down, MotionEvent.ACTION_POINTER_DOWN | second, x, y, from);
        frames(0.1f);
        touch(down, MotionEvent.ACTION_MOVE, x, y, (from + to) / 2);
        frames(0.05f);
        touch(down, MotionEvent.ACTION_MOVE, x, y, to);
        frames(0.05f);
        touch(down, MotionEvent.ACTION_POINTER_UP | second, x, y, to);
        frames(0.05f);
        touch(down, MotionEvent.ACTION_UP, x - to / 2, y);
        frames(seconds);
    }

    /** Both fingers, apart by the distance on either side of (x, y). */
    private void touch(long downTime, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x + (i == 0 ? -apart : apart) / 2;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs frames until done holds (checked every 0.1 s) or the seconds are over; tells whether it held. */
    public boolean waitFor(BooleanSupplier done, float seconds) throws InterruptedException {
        for (float t = 0; t < seconds; t += 0.1f) {
            if (done.getAsBoolean()) {
                return true;
            }
            frames(0.1f);
        }
        return done.getAsBoolean();
    }

    /** The GL thread's part: one onDrawFrame a frame, in real time; the main thread runs between. */
    public void frames(float seconds) throws InterruptedException {
        // Unlike a device, where GLSurfaceView's own thread calls onDrawFrame, frames run here on
        // the calling thread, each followed by 1000 / 60 = 16 ms of main-looper time; 0.1 s gives
        // 6 frames.
        for (int i = 0; i < seconds * FPS; i++) {
            Thread.sleep(1000 / FPS);
            if (!activity.isDestroyed()) {
                graphics.onDrawFrame(gl);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / FPS));
            startActivities();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                end();
            }
        }
    }

    /** A finishing activity is paused, stopped and destroyed, as Android does. */
    private void end() throws InterruptedException {
        withGlThread(() -> controller.pause().stop().destroy());
    }

    /** Runs a lifecycle step on this thread while a GL thread draws frames, as on a device. */
    private void withGlThread(Runnable step) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // On a device the GL thread runs all along; here it exists only while step runs.
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                graphics.onDrawFrame(gl);
                try {
                    Thread.sleep(1000 / FPS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glThread.start();
        try {
            step.run();
        } finally {
            done.set(true);
            glThread.join();
        }
    }

    /** Builds each activity the game started, as Android would. */
    private void startActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<?> type = null;
            // Only intents naming an Activity class on this classpath are built. A device would
            // also resolve implicit intents to other apps, which end up in unanswered here.
            if (intent.getComponent() != null) {
                try {
                    type = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    type = null;
                }
            }
            if (type != null && Activity.class.isAssignableFrom(type)) {
                started.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get());
            } else {
                unanswered.add(intent);
            }
        }
    }

    /** What the player sees: the screens bottom to top (overlays in brackets), the table, the activity in front. */
    public String show() throws Exception {
        ClubPoolGame game = game();
        StringBuilder line = new StringBuilder("screens: ");
        names(game.getChildren(), line);
        PoolScreen scene = game.getScene();
        if (scene != null && game.hasChild(scene)) {
            line.append(" | table: chips ").append((int) scene.getLeftLimit().x)
                    .append(" (you) vs ").append((int) rightLimit(scene).x)
                    .append(" (opponent), balls left ").append(ballsLeft(scene));
        }
        if (front() != activity) {
            line.append(" | in front: ").append(front().getClass().getSimpleName());
        }
        return line.toString();
    }

    /** The object balls still on the table. */
    public static int ballsLeft(PoolScreen scene) {
        int balls = 0;
        for (Iterator it = scene.getBalls().iterator(); it.hasNext();) {
            Object ball = it.next();
            if (ball instanceof MovingBall && ball != scene.getCueBall()) {
                balls++;
            }
        }
        return balls;
    }

    /** The screen stack bottom to top; a screen's overlays follow it in brackets. */
    private static void names(Collection nodes, StringBuilder out) {
        if (nodes == null || nodes.isEmpty()) {
            out.append("(none)");
            return;
        }
        String sep = "";
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Node node = (Node) it.next();
            out.append(sep).append(node.getClass().getSimpleName());
            if (node.getChildren() != null && !node.getChildren().isEmpty()) {
                out.append('[');
                names(node.getChildren(), out);
                out.append(']');
            }
            sep = ", ";
        }
    }

    /** The screen in front: the last node of the game's tree. */
    public Node top() {
        Node last = null;
        Collection nodes = game().getChildren();
        while (nodes != null && !nodes.isEmpty()) {
            for (Object node : nodes) {
                last = (Node) node;
            }
            nodes = last.getChildren();
        }
        return last;
    }

    /** PoolScreen keeps the opponent's chips private. */
    public static Vector2 rightLimit(PoolScreen scene) throws Exception {
        return (Vector2) field(scene, "rightLimit");
    }

    /** A field that the game keeps private, declared by the owner's class or one it extends. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
