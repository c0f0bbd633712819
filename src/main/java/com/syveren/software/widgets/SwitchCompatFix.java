/*
 * A SwitchCompat that applies the textSize from a text appearance style to the switch's private
 * text paint, reached by reflection, and sets that paint to the default bold typeface. It then
 * hands the same style resource to SwitchCompat's own setSwitchTextAppearance.
 */
package com.syveren.software.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class SwitchCompatFix extends SwitchCompat {


  public SwitchCompatFix(final Context context) {
    super(context);
  }

  public SwitchCompatFix(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public SwitchCompatFix(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setSwitchTextAppearance(final Context context, final int resid) {
    // Only textSize is read; a style without it yields size 0.
    TypedArray array = context.obtainStyledAttributes(resid, new int[] {
        android.R.attr.textSize});
    // for text size
    int size = array.getDimensionPixelSize(0, 0);

    try {
      // SwitchCompat keeps its text paint private, so it is reached by reflection
      Field textPaintField = SwitchCompat.class.getDeclaredField("mTextPaint");
      textPaintField.setAccessible(true);
      TextPaint paint = (TextPaint) textPaintField.get(this);
      paint.setTextSize(size);
      paint.setTypeface(Typeface.DEFAULT_BOLD);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // The TypedArray is recycled on every path, including after a reflection failure.
    array.recycle();
    super.setSwitchTextAppearance(context, resid);
  }
}
