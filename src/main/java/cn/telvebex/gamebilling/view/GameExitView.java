/*
 * Shows a full-screen exit prompt with two image buttons and maps touches onto them. A touch down
 * picks the button under the finger and stores its negative code in buttonState, so onDraw draws
 * its highlight. A touch up also schedules that code on BillingViewHandler, which performs the
 * action. The static moreMode flag, reset by each new view and changed by the handler, chooses
 * between yes/no with the exit question and ok/exit with the more question. release recycles every
 * image.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.gamebilling.core.ExitListener;

/**
 * 退出确认界面，可切换为“更多”询问，并处理按钮的高亮与点击
 */
public final class GameExitView extends View {
    private Sprite yesButton;
    private Sprite yesHighlight;
    private Sprite noButton;
    private Sprite noHighlight;
    private Sprite okButton;
    private Sprite okHighlight;
    private Sprite exitButton;
    private Sprite exitHighlight;
    private Sprite exitAskImage;
    private Sprite moreAskImage;
    private Sprite exitBackground;
    /**
     * Code of the highlighted button: -21 yes, -22 no, -23 exit, -24 ok, or 0 for none; onDraw
     * compares against it.
     */
    private int buttonState;
    /**
     * Drawing area in pixels; screenHeight is 50 less than the display height when
     * BillingPopup.scale is above 1.
     */
    private int screenWidth;
    private int screenHeight;
    private BitmapPainter painter;
    private BillingViewHandler handler;
    /**
     * Package-visible so BillingViewHandler can finish the activity, notify the listener and check
     * autoFinish.
     */
    Activity activity;
    ExitListener resultListener;
    boolean autoFinish;
    /**
     * Shared by every instance and set statically by the handler, so all exit views share one
     * mode.
     */
    private static boolean moreMode = false;
    private Bitmap bitmap;
    /**
     * Touch slack around each button, in unscaled pixels; initialize multiplies it by
     * BillingPopup.scale.
     */
    private int padding = 10;

    /**
     * Uses autoFinish true, so tapping yes exits at once instead of showing the more prompt.
     */
    public GameExitView(Activity activity,ExitListener exitCallback) {
        super(activity);
        this.initialize(activity,true,exitCallback);
    }

    public GameExitView(Activity activity, boolean autoFinish,ExitListener exitCallback) {
        super(activity);
        this.initialize(activity,autoFinish,exitCallback);
    }

    /**
     * Hit-tests the touch against the buttons of the current mode, each grown by padding on every
     * side; for example an ok button at x 10 with width 100 and padding 7 accepts x from 3 to 117.
     * On a down event it only highlights and redraws. On an up event it queues the button's code
     * after 80 ms, so the highlight shows first.
     */
    private void handleTouch(int x, int y, boolean fromUp) {
        if (moreMode) {
            if (x >= this.okButton.getOffsetX() - padding && x <= this.okButton.getOffsetX() + this.okButton.getWidth() + padding && y >= this.okButton.getOffsetY() - padding && y <= this.okButton.getOffsetY() + this.okButton.getHeight() + padding) {
                this.buttonState = -24;
                if (fromUp) {
                    this.handler.sendDelayedMessage(80L, -24);
                } else {
                    this.postInvalidate();
                }
            } else if (x >= this.exitButton.getOffsetX() - padding && x <= this.exitButton.getOffsetX() + this.exitButton.getWidth() + padding && y >= this.exitButton.getOffsetY() - padding && y <= this.exitButton.getOffsetY() + this.exitButton.getHeight() + padding) {
                this.buttonState = -23;
                if (fromUp) {
                    this.handler.sendDelayedMessage(80L, -23);
                } else {
                    this.postInvalidate();
                }
            } else {
                // In more mode, a release outside both buttons queues -25 at once, which the
                // handler treats like ok.
                this.buttonState = 0;
                if (fromUp) {
                    this.handler.sendDelayedMessage(0L, -25);
                } else {
                    this.postInvalidate();
                }
            }
        } else if (x >= this.yesButton.getOffsetX() - padding && x <= this.yesButton.getOffsetX() + this.yesButton.getWidth() + padding && y >= this.yesButton.getOffsetY() - padding && y <= this.yesButton.getOffsetY() + this.yesButton.getHeight() + padding) {
            this.buttonState = -21;
            if (fromUp) {
                this.handler.sendDelayedMessage(80L, -21);
            } else {
                this.postInvalidate();
            }
        } else if (x >= this.noButton.getOffsetX() - padding && x <= this.noButton.getOffsetX() + this.noButton.getWidth() + padding && y >= this.noButton.getOffsetY() - padding && y <= this.noButton.getOffsetY() + this.noButton.getHeight() + padding) {
            this.buttonState = -22;
            if (fromUp) {
                this.handler.sendDelayedMessage(80L, -22);
            } else {
                this.postInvalidate();
            }
        } else {
            // In the yes/no mode, a touch outside both buttons only clears the highlight and
            // queues nothing, even on release.
            this.buttonState = 0;
            this.postInvalidate();
        }
    }

    /**
     * Sprite.context is static, so the last view created decides where images are loaded from.
     */
    private void initialize(Activity activity, boolean autoFinish, ExitListener exitCallback) {
        this.activity = activity;
        Sprite.context = activity;
        this.autoFinish = autoFinish;
        // Reset here because the flag is static and may still be true from an earlier view.
        moreMode = false;
        resultListener=exitCallback;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = display.getWidth();
        if (BillingPopup.scale > 1.0F) {
            screenHeight = display.getHeight() - 50;
        } else {
            screenHeight = display.getHeight();
        }

        // Runs once per instance, since padding starts at 10 and is scaled here, for example 10 at
        // scale 0.7 becomes 7.
        padding=(int) (padding*BillingPopup.scale);
        // The first image that fails to load ends the block silently, leaving that sprite and
        // every later one null.
        try {
            yesButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_yes.png");
            yesHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_yes_hl.png");
            noButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_no.png");
            noHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_no_hl.png");
            okButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_ok.png");
            okHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_ok_hl.png");
            exitButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_exit.png");
            exitHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_exit_hl.png");
            exitAskImage = Sprite.loadFromDefaultContext("/OpeningAnimation/g_exit_ask.png");
            moreAskImage = Sprite.loadFromDefaultContext("/OpeningAnimation/g_more_ask.png");
            exitBackground = Sprite.loadFromDefaultContext("/OpeningAnimation/g_bg_exit.png");
        } catch (Exception e) {
        }

        // Created on the thread running initialize, so the handler's messages are processed on
        // that thread's Looper.
        handler = new BillingViewHandler(this);
    }

    /**
     * Changing the flag alone does not redraw; the handler calls postInvalidate after switching it
     * on.
     */
    public static void setMoreMode(boolean enabled) {
        moreMode = enabled;
    }

    /**
     * Recycles each loaded image and the cached bitmap, then drops every reference and requests
     * garbage collection; exceptions are printed, not thrown.
     */
    public final void release() {
        try {
            if (yesButton != null) {
                yesButton.recycle();
            }

            if (yesHighlight != null) {
                yesHighlight.recycle();
            }

            if (noButton != null) {
                noButton.recycle();
            }

            if (noHighlight != null) {
                noHighlight.recycle();
            }

            if (okButton != null) {
                okButton.recycle();
            }

            if (okHighlight != null) {
                okHighlight.recycle();
            }

            if (exitButton != null) {
                exitButton.recycle();
            }

            if (exitHighlight != null) {
                exitHighlight.recycle();
            }

            if (exitAskImage != null) {
                exitAskImage.recycle();
            }

            if (moreAskImage != null) {
                moreAskImage.recycle();
            }

            if (exitBackground != null) {
                exitBackground.recycle();
            }

            // The bitmap is checked for an earlier recycle, so release can be called more than
            // once.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            yesButton = null;
            yesHighlight = null;
            noButton = null;
            noHighlight = null;
            okButton = null;
            okHighlight = null;
            exitButton = null;
            exitHighlight = null;
            exitAskImage = null;
            moreAskImage = null;
            exitBackground = null;
            painter = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // The full-screen bitmap is allocated on the first draw and kept until release.
            if (this.bitmap == null) {
                this.bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            }
            // A painter is built per frame around the canvas of that call, so no canvas is kept
            // between draws.
            this.painter = new BitmapPainter(canvas, this.bitmap);
            painter.clearCanvas();
            painter.fillRect(screenWidth, screenHeight);
            // Both modes place buttons on the same row, measured from the yes image's height. For
            // example, a screenHeight of 800, a height of 60 and padding 7 give y 733, with the
            // left button at x 7 and the right one ending 7 pixels from the right edge.
            int buttonY = this.screenHeight - this.yesButton.getHeight() - this.padding;
            if (moreMode) {
                // The anchor 96 matches no branch in BitmapPainter.drawImage, so it changes
                // neither position nor text alignment.
                painter.drawImage(this.buttonState == -24 ? okHighlight : okButton, this.padding, buttonY, 96);
                painter.drawImage(this.buttonState == -23 ? exitHighlight : exitButton, this.screenWidth - this.exitButton.getWidth() - this.padding, buttonY, 96);
            } else {
                painter.drawImage(this.buttonState == -21 ? yesHighlight : yesButton, this.padding, buttonY, 96);
                painter.drawImage(this.buttonState == -22 ? this.noHighlight : noButton, this.screenWidth - this.noButton.getWidth() - this.padding, buttonY, 96);
            }

            // Background and question image are centred and drawn after the buttons, so they paint
            // over any overlap; anchor 80 only sets the paint's text alignment.
            painter.drawImage(this.exitBackground, (this.screenWidth - this.exitBackground.getWidth()) / 2, (this.screenHeight - this.exitBackground.getHeight()) / 2, 80);
            if (moreMode) {
                painter.drawImage(this.moreAskImage, (this.screenWidth - this.moreAskImage.getWidth()) / 2, (this.screenHeight - this.moreAskImage.getHeight()) / 2, 80);
            } else {
                painter.drawImage(this.exitAskImage, (this.screenWidth - this.exitAskImage.getWidth()) / 2, (this.screenHeight - this.exitAskImage.getHeight()) / 2, 80);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Moves and other actions are ignored but still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(x, y, false);
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(x, y, true);
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // Returning true for the down event is what makes the later up event reach this view.
        return true;
    }

}
