/*
 * TextView that, when inflated from XML, loads a font file from the app assets chosen by a
 * styleable string attribute, and can set its text size from a dimension attribute. The
 * one-argument constructor applies neither.
 */
package com.nordador.owatchface.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordador.owatchface.R;

public class PierTextView extends TextView {

  public PierTextView(Context context) {
    super(context);
  }

  public PierTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setAttr(context, attrs);
  }

  public PierTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setAttr(context, attrs);
  }

  private void setAttr(Context context, AttributeSet attr) {
    Typeface typeface;
    TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.PierTextView);
    // Index 1 is read as the font name and index 0 as the size; -1 is the default that marks the
    // size as absent.
    String fontString = typedArray.getString(1);
    float textSize = typedArray.getDimension(0, -1);
    try {
      // An absent or empty name falls back to the regular font file; any unrecognised name passes
      // null to setTypeface.
      if (TextUtils.isEmpty(fontString)) {
        typeface = Typeface.createFromAsset(context.getAssets(), "pier-regular.ttf");
      } else {
        switch (fontString) {
          case "pier-regular":
            typeface = Typeface.createFromAsset(context.getAssets(), "pier-regular.ttf");
            break;
          case "pier-bold":
            typeface = Typeface.createFromAsset(context.getAssets(), "pier-bold.ttf");
            this.setPaintFlags(this.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            break;
          default:
            typeface = null;
        }
      }
      setTypeface(typeface);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (textSize != -1) {
      // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
      // time.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    // Recycled only after both values have been read.
    typedArray.recycle();
  }
}
