/*
 * Shared drawing helpers for watch faces that scale positions and bitmaps from fixed design sizes
 * to the real screen width. init must run first: it creates the paints and derives two ratios, one
 * for positions laid out on a 360-wide design and one for images made at 640 wide. The drawing
 * methods multiply design-space points by the position ratio and draw bitmaps centered on them, or
 * at the top-left for text. The text helpers cut one frame out of a strip of equal-sized images
 * and scale it by the image ratio.
 */
package com.nordador.watchlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class DrawUtils {
    /**
     * A single lazily created instance, so the ratios set by init are shared by every caller of
     * getInstance.
     */
    private static DrawUtils instance;
    public static DrawUtils getInstance() {
        if (instance == null) {
            instance = new DrawUtils();
        }

        return instance;
    }

    private static final float DEFAULT_WIDTH = 360;
    private static final float DEFAULT_BITMAP_WIDTH = 640;
    private float width;
    private float scale = 1;        // UI scale
    private float bitmapScale = 1;  // Image Scale

    private Paint clearPaint;
    private Paint antiPaint;
    private Paint ambientPaint;
    public void init(float width) {
        clearPaint = new Paint();
        clearPaint.setColor(Color.argb(0, 0, 0, 0));
        antiPaint = new Paint();
        antiPaint.setFilterBitmap(true);
        antiPaint.setDither(true);
        ambientPaint = new Paint();
        // SRC_IN with white keeps each pixel's alpha but paints it white, giving a white
        // silhouette of any bitmap drawn with this paint.
        ambientPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        this.width = width;
        // For a 320-pixel screen, scale is 320/360 ≈ 0.889 and bitmapScale is 320/640 = 0.5.
        scale = width / DEFAULT_WIDTH;
        bitmapScale = width / DEFAULT_BITMAP_WIDTH;
    }
    public float getScale() {
        return scale;
    }
    public Paint getAntiPaint() {
        return antiPaint;
    }
    public Paint getAmbientPaint() {
       return ambientPaint;
    }

    /********** Canvas **********/
    // Clear all canvas
    public void clearCanvas(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), clearPaint);
        // Leaves a saved state for drawRotatedBitmap's restore to pop, so clearCanvas should run
        // before any rotated draw in a frame.
        canvas.save();
    }


    /********** For Bitmap **********/
    // Draw bitmap with UI scale
    public void drawBitmap(Canvas canvas, Bitmap bitmap, PointF draw, Paint paint) {
        // A null point means the canvas center, in pixels and unscaled. A given point is in design
        // units and is overwritten with its scaled value, so reusing one PointF object scales it
        // again.
        if (draw == null) {
            draw = new PointF();
            draw.x = canvas.getWidth() / 2;
            draw.y = canvas.getHeight() / 2;
        } else {
            draw.x = draw.x * scale;
            draw.y = draw.y * scale;
        }

        // Subtracts half the bitmap size so the point becomes the bitmap's center: with scale 2,
        // point (90, 90) becomes (180, 180) and a 100×60 bitmap is drawn from (130, 150).
        canvas.drawBitmap(bitmap,
                draw.x - bitmap.getWidth()/2,
                draw.y - bitmap.getHeight()/2,
                paint == null ? antiPaint :
                        paint);
    }
    public void drawBitmap(Canvas canvas, Bitmap bitmap, PointF draw) {
        drawBitmap(canvas, bitmap, draw, null);
    }
    public void drawBitmapInCenter(Canvas canvas, Bitmap bitmap, Paint paint) {
        drawBitmap(canvas, bitmap, null, paint);
    }
    public void drawBitmapInCenter(Canvas canvas, Bitmap bitmap) {
        drawBitmap(canvas, bitmap, null, null);
    }
    // Draw rotated bitmap with UI Scale
    public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, PointF draw, float rotatedDeg, Paint paint) {
        if (draw == null) {
            draw = new PointF();
            draw.x = canvas.getWidth() / 2;
            draw.y = canvas.getHeight() / 2;
        } else {
            draw.x = draw.x * scale;
            draw.y = draw.y * scale;
        }

        // Moves the origin to the bitmap's top-left so the rotation below pivots around the
        // bitmap's own center.
        canvas.translate(draw.x - bitmap.getWidth() / 2.0f, draw.y - bitmap.getHeight() / 2.0f);
        canvas.rotate(rotatedDeg, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        canvas.drawBitmap(bitmap, 0, 0, paint  == null ? antiPaint : paint);
        // restore undoes the translate and rotate so later draws are unaffected; save then pushes
        // a fresh state for the next rotated draw to restore.
        canvas.restore();
        canvas.save();
    }
    public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, PointF draw, float rotatedDeg) {
        drawRotatedBitmap(canvas, bitmap, draw, rotatedDeg, null);
    }
    public void drawRotatedBitmapInCenter(Canvas canvas, Bitmap bitmap, float rotatedDeg, Paint paint) {
        drawRotatedBitmap(canvas, bitmap, null, rotatedDeg, paint);
    }
    public void drawRotatedBitmapInCenter(Canvas canvas, Bitmap bitmap, float rotatedDeg) {
        drawRotatedBitmap(canvas, bitmap, null, rotatedDeg);
    }


    /********** For Text **********/
    // Create text bitmap
    public Bitmap getTextBitmap(Bitmap origin, int numbersCount, int number) {
        // Treats origin as numbersCount frames stacked vertically. For a 30×200 strip with 10
        // frames, each frame is 20 high, and number 3 draws the strip shifted up 60 pixels so rows
        // 60 to 79 fill the 30×20 result.
        if (origin == null || numbersCount < 0) return null;

        float w = (float) origin.getWidth();
        float h = (float) origin.getHeight() / (float) numbersCount;

        Bitmap trans = Bitmap.createBitmap((int) Math.floor(w),
                (int) Math.floor(h), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(trans);
        textCanvas.drawBitmap(origin, 0, -1 * number * h, antiPaint);
        return trans;
    }
    public Bitmap getTextBitmap(Resources res, int id, int numbersCount, int number) {
        if (numbersCount < 0) return null;

        Bitmap origin = BitmapFactory.decodeResource(res, id);
        float w = (float) origin.getWidth();
        float h = (float) origin.getHeight() / (float) numbersCount;

        Bitmap trans = Bitmap.createBitmap((int) Math.floor(w),
                (int) Math.floor(h), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(trans);
        textCanvas.drawBitmap(origin, 0, -1 * number * h, antiPaint);
        // Unlike the Bitmap overload, the resource versions also resize the cut frame by
        // bitmapScale.
        return scaledBitmap(trans);
    }
    public Bitmap getTextBitmap(Resources res, int id, int numbersCount, int number, boolean horizontal) {
        if (numbersCount < 0) return null;

        Bitmap origin = BitmapFactory.decodeResource(res, id);
        Bitmap trans;
        // Horizontal strips are cut by width instead, shifting left by number times the frame
        // width.
        if (horizontal) {
            float w = (float) origin.getWidth() / (float) numbersCount;
            float h = (float) origin.getHeight();

            trans = Bitmap.createBitmap((int) Math.floor(w),
                    (int) Math.floor(h), Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(trans);
            textCanvas.drawBitmap(origin, -1 * number * w, 0, antiPaint);
        } else {
            float w = (float) origin.getWidth();
            float h = (float) origin.getHeight() / (float) numbersCount;

            trans = Bitmap.createBitmap((int) Math.floor(w),
                    (int) Math.floor(h), Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(trans);
            textCanvas.drawBitmap(origin, 0, -1 * number * h, antiPaint);
        }

        return scaledBitmap(trans);
    }
    // Draw text with UI Scale
    public void drawText(Canvas canvas, Bitmap text, PointF draw, Paint paint) {
        // Text is placed by its top-left corner, not centered, after the same UI scaling as the
        // other draws; the passed point is overwritten as in drawBitmap.
        draw.x = draw.x * DrawUtils.getInstance().getScale();
        draw.y = draw.y * DrawUtils.getInstance().getScale();

        canvas.drawBitmap(text, draw.x, draw.y, paint == null ? antiPaint : paint);
    }
    public void drawText(Canvas canvas, Bitmap text, PointF draw) {
        drawText(canvas, text, draw, null);
    }

    // Scaled Bitmap that is imported from bitmap folder
    private Bitmap scaledBitmap(Bitmap bitmap) {
        // Both sizes are truncated by the int cast: a 75-pixel width at bitmapScale 0.5 becomes
        // 37.
        return Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * bitmapScale), (int) (bitmap.getHeight() * bitmapScale), true);
    }
    public Bitmap scaledBitmap(Resources res, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With density scaling off, the image is decoded at its raw pixel size, so bitmapScale is
        // the only resize applied.
        options.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
        return scaledBitmap(bitmap);
    }

    // 0~9로 나누인 숫자에서 각 자릿수 가져오기
    public int getSingleDigitNumger(int num, int position) {
        // Zero-pads to at least two digits and returns the digit at position: 7 becomes "07", so
        // position 0 gives 0 and position 1 gives 7. A negative number puts '-' at position 0,
        // which parseInt rejects with NumberFormatException.
        return Integer.parseInt(String.format("%02d", num).substring(position, position+1));
    }
}
