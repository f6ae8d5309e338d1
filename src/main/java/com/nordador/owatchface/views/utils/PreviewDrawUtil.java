/*
 * Renders static previews of six watch faces onto a Canvas, using fonts, paints and bitmaps held
 * in one shared instance. init must come first: it stores the context, sets up fonts, label lists
 * and paints, then loads every bitmap on a background task and runs the caller's Runnable when
 * loading ends. drawWatch then clears the canvas, paints the common background, reads the clock
 * into one Calendar and hands off to the renderer for the chosen face. Each renderer passes
 * unscaled layout units to small helpers that multiply them by scale before drawing text, bitmaps
 * or rotated hands.
 */
package com.nordador.owatchface.views.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.nordador.owatchface.R;
import com.nordador.watchlib.DrawUtils;
import com.nordador.watchlib.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Used as a process-wide singleton, so the fonts, paints and loaded bitmaps live as long as the
 * instance and are shared by every caller.
 */
public class PreviewDrawUtil {

    /**
     * Each constant is both an asset file name for Typeface.createFromAsset and the key under
     * which that typeface is stored in fonts, so lookups must use these same constants.
     */
    private final static String TYPE_FACE_DIN_CONDENSED_BOLD = "din_condensed_bold.ttf";
    private final static String TYPE_FACE_PIER = "pier-regular.ttf";
    private final static String TYPE_FACE_ROBOTO_BOLD = "Roboto-Bold.ttf";
    private final static String TYPE_FACE_ROBOTO_THIN = "Roboto-Thin.ttf";
    private final static String TYPE_FACE_ROBOTO_CONDENSED_REGULAR = "RobotoCondensed-Regular.ttf";
    private final static String TYPE_FACE_ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold.ttf";
    private final static String TYPE_FACE_DS_DIGIB = "DS-DIGIB.TTF";
    private final static String TYPE_FACE_HELVETICA_BOLD = "Helvetica Bold.ttf";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PreviewDrawUtil instance;
    private int width;
    private Context context;
    /**
     * Factor taken from DrawUtils after it is initialised with the width; every layout coordinate,
     * text size and stroke width in this class is multiplied by it.
     */
    private float scale;

    private Paint antiPaint;
    private Paint textPaint;
    /**
     * Kept apart from textPaint because face 6 needs a fixed digital typeface, a dark colour and a
     * drop shadow, set once in init and never changed later; only its size varies.
     */
    private Paint textType6Paint;
    private Paint batteryCirclePaint;

    /**
     * Filled by setFonts; a get with a key that was not put returns null, which leaves a paint on
     * the default typeface.
     */
    private HashMap<String, Typeface> fonts;
    private ArrayList<String> weekInitialStringList;
    private ArrayList<String> monthInitialStringList;
    private ArrayList<String> monthStringList;

    /**
     * Set once per frame in drawWatch so every element of one preview reads the same instant, even
     * if a second ticks over during drawing.
     */
    private Calendar mTime;

    /**
     * All bitmap fields stay null until InitBitmapAsync finishes, so frames drawn before the init
     * Runnable fires hit the error catch in drawWatch.
     */
    private Bitmap default1Battery;
    private Bitmap defaultBg;

    private Bitmap default3Bg;
    private Bitmap default3Sec;
    private Bitmap default3Hour;
    private Bitmap default3Min;
    private Bitmap default3Sub;

    private Bitmap default4Bg;
    private Bitmap default4Sec;
    private Bitmap default4Hour;
    private Bitmap default4Min;
    private Bitmap default4Sub;

    private Bitmap default5Bg;
    private Bitmap default5Sec;
    private Bitmap default5Hour;
    private Bitmap default5Min;
    private Bitmap default5Sub;

    private Bitmap default6Frame;
    private Bitmap default6BtnSns;
    private Bitmap default6Battery;
    private Bitmap default6Shadow;
    private Bitmap default6Bg;
    /**
     * Seven weekday images kept in Sunday-first order so index DAY_OF_WEEK - 1 selects the right
     * one.
     */
    private ArrayList<Bitmap> default6Day;

    /**
     * Lazily creates the instance on first use; later calls return the same object and its state
     * from the last init.
     */
    public static PreviewDrawUtil getInstance() {
        if (instance == null) {
            instance = new PreviewDrawUtil();
        }
        return instance;
    }

    /**
     * Sets up text and paint state synchronously, then starts bitmap loading in the background;
     * the runnable is the signal that drawWatch can produce a full frame.
     */
    public void init(final Context context, int width, final Runnable runnable) {
        this.context = context;
        this.width = width;

        // DrawUtils must be initialised with the width before getScale is read, because the scale
        // is derived from that width.
        DrawUtils.getInstance().init(width);
        scale = DrawUtils.getInstance().getScale();

         setFonts(context);
        setMonthStrings();

        antiPaint = DrawUtils.getInstance().getAntiPaint();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textType6Paint = new Paint();
        textType6Paint.setAntiAlias(true);
        // Depends on setFonts having run just above, otherwise the typeface lookup would find no
        // map.
        textType6Paint.setTypeface(fonts.get(TYPE_FACE_DS_DIGIB));
        textType6Paint.setColor(Color.parseColor("#262626"));
        textType6Paint.setShadowLayer(12f, 3f, 3f, Color.parseColor("#AEB1A8"));

        batteryCirclePaint = new Paint();
        batteryCirclePaint.setStyle(Paint.Style.STROKE);
        batteryCirclePaint.setAntiAlias(true);

        // Created here only as a reusable holder; its time is overwritten at the start of every
        // drawWatch.
        mTime = Calendar.getInstance();

        // Runs the loading task, whose onPostExecute invokes the runnable once every bitmap field
        // has been assigned.
        new InitBitmapAsync(runnable).execute();

    }

    /**
     * Loads each bundled font from the app assets once, so renderers can switch typefaces per
     * frame without reading files again.
     */
    private void setFonts(Context context) {
        fonts = new HashMap<String, Typeface>();
        fonts.put(TYPE_FACE_DIN_CONDENSED_BOLD, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_DIN_CONDENSED_BOLD));
        fonts.put(TYPE_FACE_PIER, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_PIER));
        fonts.put(TYPE_FACE_ROBOTO_BOLD, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_ROBOTO_BOLD));
        fonts.put(TYPE_FACE_ROBOTO_THIN, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_ROBOTO_THIN));
        fonts.put(TYPE_FACE_ROBOTO_CONDENSED_REGULAR, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_ROBOTO_CONDENSED_REGULAR));
        fonts.put(TYPE_FACE_ROBOTO_CONDENSED_BOLD, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_ROBOTO_CONDENSED_BOLD));
        fonts.put(TYPE_FACE_DS_DIGIB, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_DS_DIGIB));
        fonts.put(TYPE_FACE_HELVETICA_BOLD, Typeface.createFromAsset(context.getAssets(), TYPE_FACE_HELVETICA_BOLD));
    }

    private void setMonthStrings() {
        weekInitialStringList = new ArrayList<String>();
        // Order follows Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is
        // Saturday.
        weekInitialStringList.add("SUN");
        weekInitialStringList.add("MON");
        weekInitialStringList.add("TUE");
        weekInitialStringList.add("WED");
        weekInitialStringList.add("THU");
        weekInitialStringList.add("FRI");
        weekInitialStringList.add("SAT");

        // Both month lists are indexed directly by Calendar.MONTH, which counts from 0 for
        // January, e.g. MONTH 2 gives "March" and "MAR".
        monthStringList = new ArrayList<String>();
        monthStringList.add("January");
        monthStringList.add("February");
        monthStringList.add("March");
        monthStringList.add("April");
        monthStringList.add("May");
        monthStringList.add("June");
        monthStringList.add("July");
        monthStringList.add("August");
        monthStringList.add("September");
        monthStringList.add("October");
        monthStringList.add("November");
        monthStringList.add("December");

        monthInitialStringList = new ArrayList<String>();
        monthInitialStringList.add("JAN");
        monthInitialStringList.add("FEB");
        monthInitialStringList.add("MAR");
        monthInitialStringList.add("APR");
        monthInitialStringList.add("MAY");
        monthInitialStringList.add("JUN");
        monthInitialStringList.add("JUL");
        monthInitialStringList.add("AUG");
        monthInitialStringList.add("SEP");
        monthInitialStringList.add("OCT");
        monthInitialStringList.add("NOV");
        monthInitialStringList.add("DEC");
    }

    /**
     * Frees the pixel memory of every loaded bitmap; recycled bitmaps can't be drawn, so init must
     * run again before the next drawWatch.
     */
    public void recycleBitmaps() {
        recycleBitmap(defaultBg);
        recycleBitmap(default1Battery);
        recycleBitmap(default3Bg);
        recycleBitmap(default3Hour);
        recycleBitmap(default3Min);
        recycleBitmap(default3Sec);
        recycleBitmap(default3Sub);
        recycleBitmap(default4Bg);
        recycleBitmap(default4Hour);
        recycleBitmap(default4Min);
        recycleBitmap(default4Sec);
        recycleBitmap(default4Sub);
        recycleBitmap(default5Bg);
        recycleBitmap(default5Hour);
        recycleBitmap(default5Min);
        recycleBitmap(default5Sec);
        recycleBitmap(default5Sub);
        recycleBitmap(default6Battery);
        recycleBitmap(default6Bg);
        recycleBitmap(default6BtnSns);
        recycleBitmap(default6Frame);
        recycleBitmap(default6Shadow);
        // The weekday images sit in a list rather than fields, so they are recycled one by one
        // here.
        for (int i = 0; i < default6Day.size(); i++) {
            recycleBitmap(default6Day.get(i));
        }
    }

    /**
     * Skips fields that were never assigned, so faces whose images failed to load do not stop the
     * rest from being freed.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * watchFaceNo picks the renderer from 1 to 6; any other number leaves just the cleared canvas
     * with the shared background.
     */
    public void drawWatch(int watchFaceNo, Canvas canvas) {
        try {
            //clear
            DrawUtils.getInstance().clearCanvas(canvas);
            // Painted before every face at the canvas origin without scaling the position, since
            // the bitmap itself was scaled at load time.
            canvas.drawBitmap(defaultBg, 0, 0, antiPaint);
            //get now
            long now = System.currentTimeMillis();
            // Reused Calendar updated in place, so the renderers read fields from the same moment
            // without allocating per frame.
            mTime.setTimeInMillis(now);

            switch (watchFaceNo) {
                case 1:
                    //Draw Type 1
                    drawType1(canvas);
                    break;

                case 2:
                    //Draw Type 2
                    drawType2(canvas);
                    break;

                case 3:
                    //Draw Type 3
                    drawType3(canvas);
                    break;

                case 4:
                    //Draw Type 4
                    drawType4(canvas);
                    break;

                case 5:
                    //Draw Type 5
                    drawType5(canvas);
                    break;

                case 6:
                    //Draw Type 6
                    drawType6(canvas);
                    break;
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    /**
     * Digital face: a battery ring plus icon and percentage, then a 24-hour HH:MM time whose colon
     * shows only on even seconds.
     */
    private void drawType1(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        int hour = mTime.get(Calendar.HOUR_OF_DAY);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);

        // Draw Battery
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        // The battery value is treated as a fraction of full and truncated to a whole percent,
        // e.g. 0.876 becomes 87.
        int percent = (int) (batteryIntentValue * 100);
        drawBatteryCircle(canvas, percent);
        // The icon is drawn after the ring so it sits above the arc strokes.
        drawBitmap(canvas, default1Battery, 165, 238, antiPaint);
        // Draw Battery Num
        textPaint.setTypeface(fonts.get(TYPE_FACE_DIN_CONDENSED_BOLD));
        textPaint.setTextSize(26 * scale);
        // The percentage string has no padding, so 5 and 100 take different widths from the same
        // left edge.
        drawText(canvas, Integer.toString(percent), 180, 231, textPaint);

        // Draw digital time
        String strHour;
        // Zero-padded hour and minute. For example, 9:07 gives "09" and "07".
        if (hour >= 10) {
            strHour = Integer.toString(hour);
        } else {
            strHour = "0" + Integer.toString(hour);
        }

        String strMinute;
        if (minute >= 10) {
            strMinute = Integer.toString(minute);
        } else {
            strMinute = "0" + Integer.toString(minute);
        }

        textPaint.setTypeface(fonts.get(TYPE_FACE_DIN_CONDENSED_BOLD));
        textPaint.setTextSize(60 * scale);
        // Hour is right-aligned to x 173 and minutes start at x 185, so the colon at 174 stays
        // between them whatever the digit widths.
        drawTextAlignRight(canvas, strHour, 173, 256, textPaint);

        // Blinks the separator: shown for seconds 0, 2, 4 and so on, absent on odd seconds.
        if (second % 2 == 0) {
            drawText(canvas, ":", 174, 256, textPaint);
        }

        drawText(canvas, strMinute, 185, 256, textPaint);
    }

    /**
     * Digital 12-hour face: battery ring, AM/PM label, bold hour and thin minute, and a "Month
     * Day" date line.
     */
    private void drawType2(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        int hour = mTime.get(Calendar.HOUR_OF_DAY);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);
        // Draw Battery
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        int percent = (int) (batteryIntentValue * 100);
        drawBatteryCircle(canvas, percent);

        String strAmPm;
        // AM/PM is decided from the 24-hour value before it is reduced below.
        if (hour >= 12) {
            strAmPm = "PM";
        } else {
            strAmPm = "AM";
        }

        // Only hours above 12 are reduced, so 13:05 shows "01" PM, 12:05 stays "12" PM and 00:05
        // shows "00" AM.
        if (hour > 12) {
            hour -= 12;
        }
        String strHour;
        if (hour >= 10) {
            strHour = Integer.toString(hour);
        } else {
            strHour = "0" + Integer.toString(hour);
        }
        String strMinute;
        if (minute >= 10) {
            strMinute = Integer.toString(minute);
        } else {
            strMinute = "0" + Integer.toString(minute);
        }

        //draw Am or PM
        textPaint.setTypeface(fonts.get(TYPE_FACE_ROBOTO_CONDENSED_REGULAR));
        textPaint.setTextSize(22 * scale);
        // Centred labels use x 180, the horizontal middle of the layout grid.
        drawTextAlignCenter(canvas, strAmPm, 180, 120, textPaint);

        // Draw Digital time
        textPaint.setTypeface(fonts.get(TYPE_FACE_ROBOTO_BOLD));
        textPaint.setTextSize(72 * scale);
        drawTextAlignRight(canvas, strHour, 168, 144, textPaint);

        if (second % 2 == 0) {
            drawText(canvas, ":", 171, 144, textPaint);
        }
        textPaint.setTypeface(fonts.get(TYPE_FACE_ROBOTO_THIN));
        textPaint.setTextSize(72 * scale);
        drawText(canvas, strMinute, 192, 144, textPaint);


        // Draw Date
        String date = monthStringList.get(mTime.get(Calendar.MONTH)) + " " + mTime.get(Calendar.DAY_OF_MONTH);
        textPaint.setTypeface(fonts.get(TYPE_FACE_ROBOTO_CONDENSED_REGULAR));
        textPaint.setTextSize(22 * scale);
        drawTextAlignCenter(canvas, date, 180, 222, textPaint);
    }

    /**
     * Analogue face with hour, minute and second hands plus battery and weekday sub-dials, drawn
     * on its own background.
     */
    private void drawType3(Canvas canvas) {
        // Calendar.HOUR is the 12-hour value 0 to 11, so 30 degrees per hour covers the full dial.
        int hour = mTime.get(Calendar.HOUR);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);
        // Zero-based weekday with Sunday at 0, matching the weekday label list.
        int weekIdx = mTime.get(Calendar.DAY_OF_WEEK) - 1;

        //draw BG
        drawBitmap(canvas, default3Bg, 0, 0, antiPaint);
        //draw Battery sub hand
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        // Battery hand sweeps 270 degrees from 225: empty points at 225, half at 360 and full at
        // 495, the same position as 135.
        drawRotatedBitmap(canvas, default3Sub, 180, 98, 225 + batteryIntentValue * 270, antiPaint);
        // Draw week day sub hand
        drawRotatedBitmap(canvas, default3Sub, 180, 265, 51.42857f * weekIdx, antiPaint);
        // Draw time
        drawRotatedBitmap(canvas, default3Sec, 180, 180, 6 * second, antiPaint);
        // The minute hand also creeps with seconds: 30 min 15 s gives 6 * 30 + 6 * 15 / 60 = 181.5
        // degrees.
        drawRotatedBitmap(canvas, default3Min, 180, 180, 6 * minute + (6 * (float) second / 60), antiPaint);
        // The hour hand moves half a degree per minute, e.g. 10:30 gives 30 * 10 + 30 * 30 / 60 =
        // 315 degrees.
        drawRotatedBitmap(canvas, default3Hour, 180, 180, 30 * hour + (30 * (float) minute / 60), antiPaint);
    }

    /**
     * Analogue face with a battery sub-dial and a weekday and zero-padded day window, with hands
     * drawn minute, hour, then second so the second hand ends on top.
     */
    private void drawType4(Canvas canvas) {
        textPaint.setTypeface(fonts.get(TYPE_FACE_ROBOTO_CONDENSED_BOLD));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(19 * scale);

        int hour = mTime.get(Calendar.HOUR);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);
        int weekIdx = mTime.get(Calendar.DAY_OF_WEEK) - 1;
        int day = mTime.get(Calendar.DAY_OF_MONTH);

        // Draw BG
        drawBitmap(canvas, default4Bg, 0, 0, antiPaint);
        // Draw Battery Sub		
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        drawRotatedBitmap(canvas, default4Sub, 180, 258, 225 + batteryIntentValue * 270, antiPaint);
        // The weekday abbreviation and the two-digit day are centred at x 255 and x 299 on the
        // same baseline.
        drawTextAlignCenter(canvas, weekInitialStringList.get(weekIdx), 255, 167, textPaint);
        String strDay;
        if (day < 10) {
            strDay = "0" + Integer.toString(day);
        } else {
            strDay = Integer.toString(day);
        }
        // Padding keeps the day window two digits wide, e.g. day 7 shows "07".
        drawTextAlignCenter(canvas, strDay, 299, 167, textPaint);
        // Same angle formulas as face 3, but the second hand is drawn last so it lies above the
        // others.
        drawRotatedBitmap(canvas, default4Min, 180, 180, 6 * minute + (6 * (float) second / 60), antiPaint);
        drawRotatedBitmap(canvas, default4Hour, 180, 180, 30 * hour + (30 * (float) minute / 60), antiPaint);
        drawRotatedBitmap(canvas, default4Sec, 180, 180, 6 * second, antiPaint);
    }

    /**
     * Analogue face in black text with three sub-dials (battery, weekday, 24-hour) and a day and
     * month window.
     */
    private void drawType5(Canvas canvas) {
        textPaint.setTypeface(fonts.get(TYPE_FACE_HELVETICA_BOLD));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(25 * scale);

        int hour = mTime.get(Calendar.HOUR);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);
        int weekIdx = mTime.get(Calendar.DAY_OF_WEEK) - 1;
        // 24-hour value kept separately for the 24-hour sub-dial, while hour stays 0 to 11 for the
        // main hand.
        int hourIdx = mTime.get(Calendar.HOUR_OF_DAY);
        int day = mTime.get(Calendar.DAY_OF_MONTH);
        int month = mTime.get(Calendar.MONTH);

        //Draw BG
        drawBitmap(canvas, default5Bg, 0, 0, antiPaint);
        //draw Battery sub hand
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        // This dial runs the other way: full battery points at 0 degrees, empty at 300, and half
        // at 150.
        drawRotatedBitmap(canvas, default5Sub, 180, 105, 300 - 300 * batteryIntentValue, antiPaint);

        //Draw week day sub hand
        drawRotatedBitmap(canvas, default5Sub, 104, 180, 51.42857f * weekIdx, antiPaint);

        // Draw Hour day sub hand
        drawRotatedBitmap(canvas, default5Sub, 180, 255, 15 * hourIdx, antiPaint);
        String strDay;
        if (day < 10) {
            strDay = "0" + Integer.toString(day);
        } else {
            strDay = Integer.toString(day);
        }
        // Day number and month abbreviation are centred side by side, e.g. "07" and "MAR".
        drawTextAlignCenter(canvas, strDay, 242, 165, textPaint);

        drawTextAlignCenter(canvas, monthInitialStringList.get(month), 298, 165, textPaint);
        drawRotatedBitmap(canvas, default5Min, 180, 180, 6 * minute + (6 * (float) second / 60), antiPaint);
        drawRotatedBitmap(canvas, default5Hour, 180, 180, 30 * hour + (30 * (float) minute / 60), antiPaint);
        drawRotatedBitmap(canvas, default5Sec, 180, 180, 6 * second, antiPaint);
    }

    /**
     * Digital face that builds a layered image: background, weekday image, month-day text, large
     * split digits, seconds, AM/PM, overlays, a battery arc and a frame on top.
     */
    private void drawType6(Canvas canvas) {
        int weekIdx = mTime.get(Calendar.DAY_OF_WEEK) - 1;
        int month = mTime.get(Calendar.MONTH);
        int day = mTime.get(Calendar.DAY_OF_MONTH);
        int hour = mTime.get(Calendar.HOUR_OF_DAY);
        int minute = mTime.get(Calendar.MINUTE);
        int second = mTime.get(Calendar.SECOND);

        String strAmPm;
        if (hour >= 12) {
            strAmPm = "PM";
        } else {
            strAmPm = "AM";
        }
        // Same 12-hour reduction as face 2, so strHour is always two characters, which the
        // substring calls below rely on.
        if (hour > 12) {
            hour -= 12;
        }
        String strHour;
        if (hour >= 10) {
            strHour = Integer.toString(hour);
        } else {
            strHour = "0" + Integer.toString(hour);
        }

        // Restores the 24-hour value so the AM/PM placement check further down sees, e.g., 13
        // rather than the reduced 1.
        hour = mTime.get(Calendar.HOUR_OF_DAY);
        String strMinute;
        if (minute >= 10) {
            strMinute = Integer.toString(minute);
        } else {
            strMinute = "0" + Integer.toString(minute);
        }
        String strSecond;
        if (second >= 10) {
            strSecond = Integer.toString(second);
        } else {
            strSecond = "0" + Integer.toString(second);
        }

        // draw BG
        drawBitmap(canvas, default6Bg, 0, 0, antiPaint);
        // Draw Week Text
        drawBitmap(canvas, default6Day.get(weekIdx), 0, 0, antiPaint);

        //Draw Date
        String strDay;
        if (day < 10) {
            strDay = "0" + day;
        } else {
            strDay = Integer.toString(day);
        }
        //Draw Month and Day
        textType6Paint.setTextSize(40 * scale);
        // Month abbreviation and padded day joined with a dash, e.g. "MAR-07", centred at the top.
        drawTextAlignCenter(canvas, monthInitialStringList.get(month) + "-" + strDay, 180, 59, textType6Paint);

        // Each digit is drawn on its own and right-aligned to a fixed x, so narrow digits like 1
        // keep the columns in place.
        String topTime1 = strHour.substring(0, 1);
        String topTime2 = strHour.substring(1, 2);
        String btmTime1 = strMinute.substring(0, 1);
        String btmTime2 = strMinute.substring(1, 2);

        textType6Paint.setTextSize(105 * scale);
        // Hour digits end at x 135 and 184, minute digits at x 252 and 300, leaving a gap for the
        // blinking colon at 179.
        drawTextAlignRight(canvas, topTime1, 135, 82, textType6Paint);
        drawTextAlignRight(canvas, topTime2, 184, 82, textType6Paint);
        // Colon shown only on even seconds and drawn two units higher than the digits.
        if (second % 2 == 0) {
            drawText(canvas, ":", 179, 80, textType6Paint);
        }
        drawTextAlignRight(canvas, btmTime1, 252, 82, textType6Paint);
        drawTextAlignRight(canvas, btmTime2, 300, 82, textType6Paint);

        textType6Paint.setTextSize(46 * scale);
        drawTextAlignRight(canvas, strSecond.substring(0, 1), 107, 179, textType6Paint);
        drawTextAlignRight(canvas, strSecond.substring(1, 2), 130, 179, textType6Paint);

        //draw Am or PM
        if (hour >= 12) {
            drawText(canvas, strAmPm, 252, 179, textType6Paint);
        } else {
            drawText(canvas, strAmPm, 204, 179, textType6Paint);
        }

        //draw sns
        drawBitmap(canvas, default6BtnSns, 0, 0, antiPaint);

        //draw circle inner shadow
        drawBitmap(canvas, default6Shadow, 0, 0, antiPaint);

        //Draw Circle Battery
        float cir_margin = 30 * scale;
        RectF rect = new RectF();
        rect.set(cir_margin, cir_margin, canvas.getWidth() - (cir_margin), canvas.getHeight() - (cir_margin));
        batteryCirclePaint.setStrokeWidth(6 * scale);
        batteryCirclePaint.setColor(Color.parseColor("#4568A2"));
        batteryCirclePaint.setAlpha(255);
        float batteryIntentValue = SystemUtils.getBatteryIntent(context);
        // Starts at -225 degrees, the lower-left, and sweeps clockwise up to 270 degrees; half
        // charge reaches straight up at -90.
        canvas.drawArc(rect, -225, 270 * batteryIntentValue, false, batteryCirclePaint);
        canvas.save();

        //draw Battery and Frame
        drawBitmap(canvas, default6Battery, 0, 0, antiPaint);
        drawBitmap(canvas, default6Frame, 0, 0, antiPaint);
    }

    /**
     * Scales only the position; the bitmap itself was already scaled when it was loaded.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x * scale, y * scale, paint);
    }

    /**
     * Draws a bitmap centred on a layout point and turned by angle degrees clockwise about its own
     * centre, as used for clock hands.
     */
    public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, float posx, float posy, float angle, Paint paint) {
        // Moves the origin so the bitmap's centre lands on the scaled point: at scale 2 with a 20
        // by 200 bitmap, point 180,180 moves the origin to 350,260.
        canvas.translate((posx * scale) - ((float) bitmap.getWidth() / 2), (posy * scale) - ((float) bitmap.getHeight() / 2));
        // Rotates about the bitmap's centre in the translated space, so the hand pivots where it
        // was placed rather than at its corner.
        canvas.rotate(angle, (float) bitmap.getWidth() / 2, ((float) bitmap.getHeight()) / 2);
        canvas.drawBitmap(bitmap, 0, 0, paint != null ? paint : antiPaint);
        // Undoes the translate and rotate by returning to the last saved state, then saves again
        // so the next call has a state to restore.
        canvas.restore();
        canvas.save();
    }

    /**
     * Draws a faint full ring as a track and then a bright arc from 12 o'clock showing the charge.
     */
    private void drawBatteryCircle(Canvas canvas, int percent) {

        // Inset of 14 units keeps the 4-unit stroke inside the canvas edges.
        float cir_margin = 14 * scale;

        RectF rect = new RectF();
        rect.set(cir_margin, cir_margin, canvas.getWidth() - cir_margin, canvas.getHeight() - cir_margin);

        batteryCirclePaint.setStrokeWidth(4 * scale);
        batteryCirclePaint.setColor(Color.WHITE);
        batteryCirclePaint.setAlpha(75);
        // Alpha 75 out of 255 makes the full 360-degree track dim, so the charged part stands out
        // over it.
        canvas.drawArc(rect, -90, 360, false, batteryCirclePaint);
        canvas.save();

        batteryCirclePaint.setStrokeWidth(4 * scale);
        batteryCirclePaint.setColor(Color.WHITE);
        batteryCirclePaint.setAlpha(255);

        // Percent maps to degrees at 3.6 each, e.g. 50 gives 180, a half ring ending at 6 o'clock.
        canvas.drawArc(rect, -90, percent * 3.6f, false, batteryCirclePaint);
    }


    /**
     * y marks roughly the top of the text: the baseline is pushed down by the text size, so at
     * size 60 and y 256 the baseline sits at 256 * scale + 60.
     */
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x * scale, y * scale + paint.getTextSize(), paint);
    }

    /**
     * x marks the right edge: the text's advance width is subtracted so it ends at that point.
     */
    private void drawTextAlignRight(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x * scale - paint.measureText(text), y * scale + paint.getTextSize(), paint);
    }

    /**
     * Centres on x using the text's measured ink bounds rather than its advance width, so side
     * bearings do not shift it.
     */
    private void drawTextAlignCenter(Canvas canvas, String text, float x, float y, Paint paint) {

        Rect rect = new Rect();
        // getTextBounds fills rect with the tight box around the glyphs for the current typeface
        // and size, so the paint must be set up before this call.
        paint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, x * scale - ((float) rect.width() / 2), y * scale + paint.getTextSize(), paint);
    }

    /**
     * Loads every face bitmap off the main thread and then calls the runnable given to init on
     * completion.
     */
    private class InitBitmapAsync extends AsyncTask<String, String, String> {
        private Runnable runnable;

        public InitBitmapAsync(Runnable runnable) {
            this.runnable =runnable;
        }

        @Override
        protected String doInBackground(String... params) {
            // Each bitmap is scaled by DrawUtils as it is decoded, which is why the draw helpers
            // scale only positions.
            defaultBg = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default_bg);

            default1Battery = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default1_icon_battery);

            default3Bg = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default3_bg);
            default3Hour = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default3_hand_h);
            default3Min = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default3_hand_m);
            default3Sec = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default3_hand_s);
            default3Sub = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default3_hand_sub);

            default4Bg = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default4_bg);
            default4Hour = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default4_hand_h);
            default4Min = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default4_hand_m);
            default4Sec = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default4_hand_s);
            default4Sub = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default4_hand_sub);

            default5Bg = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default5_bg);
            default5Hour = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default5_hand_h);
            default5Min = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default5_hand_m);
            default5Sec = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default5_hand_s);
            default5Sub = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default5_hand_sub);

            default6Battery = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_battery);
            default6Bg = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_bg);
            default6BtnSns = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_btn_sns);
            default6Frame = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_frame);
            default6Shadow = DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_shadow);
            // A new list is built on each load, in day1 to day7 order so index 0 matches Sunday.
            default6Day = new ArrayList<Bitmap>();
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day1));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day2));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day3));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day4));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day5));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day6));
            default6Day.add(DrawUtils.getInstance().scaledBitmap(context.getResources(), R.drawable.default6_day7));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after doInBackground returns, when every bitmap field has been assigned, so
            // this is the earliest point a full preview can be drawn.
            runnable.run();
        }
    }

}
