package cn.telvebex.gamebilling.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

/**
 * Draws Sprites onto a canvas and records each image's drawn position so that touch hit tests
 * can use it.
 */
public final class BitmapPainter {
    private Canvas canvas;
    private Paint paint = new Paint();
    private Bitmap bitmap;
    Paint strokePaint;

    public BitmapPainter(Canvas canvas, Bitmap bitmap) {
        this.canvas = canvas;
        this.bitmap = bitmap;
        // Saves the canvas state, but no restore follows in this class.
        this.canvas.save();
        this.strokePaint = new Paint(this.paint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    public final void clearCanvas() {
        // This only sets the colour, and fillRect does the painting.
        this.paint.setColor(Color.BLACK);
    }

    public final void fillRect(int width, int height) {
        this.canvas.drawRect(0.0F, 0.0F, width, height, this.paint);
    }


    public final void drawImage(Sprite image, int x, int y, int anchor) {
        if (image != null && image.getBitmap() != null) {
            // The anchor values only change the text alignment and size of the shared paint; the
            // bitmap is always drawn with its top-left corner at x, y.
            if (4 != anchor && 20 != anchor && 6 != anchor) {
                if (64 != anchor && 80 != anchor) {
                    if (8 == anchor || 24 == anchor) {
                        this.paint.setTextAlign(Paint.Align.RIGHT);
                        this.paint.setTextSize(22.0F);
                    }
                } else {
                    this.paint.setTextAlign(Paint.Align.CENTER);
                    this.paint.setTextSize(22.0F);
                }
            } else {
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.paint.setTextSize(22.0F);
            }
            // The position is stored on the image before drawing, and GameExitView hit-tests
            // against it, so a touch before the first draw checks stale coordinates.
            image.setOffsetX(x);
            image.setOffsetY(y);
            this.canvas.drawBitmap(image.getBitmap(), x, y, this.paint);
        }
    }

    public final void clipRect(int width, int height) {
        // REPLACE swaps out any earlier clip rather than intersecting with it.
        this.canvas.clipRect(0.0F, 0.0F, width, height, Region.Op.REPLACE);
    }
}
