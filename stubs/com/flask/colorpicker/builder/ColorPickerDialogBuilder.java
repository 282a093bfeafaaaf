/*
 * Builds an AlertDialog whose view is a preview strip over four rows of tappable swatches, while
 * the library's dialog draws a colour wheel. Taps update the preview and the optional listener,
 * and the positive button reports the last picked colour.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Replaces the outside colour-picker library, which no registry here serves; written from this
 * app's calls alone. The dialog offers rows of colours: "density" hues, light, full and dark, and
 * as many greys. A tap picks one and shows it in the strip on top; the positive button hands on the
 * picked colour, or the initial one when none was picked.
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private OnColorSelectedListener onColorSelectedListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /** FLOWER is the only type; the colours are laid out the same way for it. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        // The argument is ignored here; the library's builder uses it to choose how its wheel is
        // drawn.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(2, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        selectedColor = initialColor;
        Integer[] allColors = new Integer[4 * density];
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * dp);
        layout.setPadding(padding, padding, padding, 0);
        View preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(40 * dp)));
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                int color = row == 3
                        ? Color.HSVToColor(new float[]{0, 0, 1 - (float) i / (density - 1)})
                        : Color.HSVToColor(new float[]{360f * i / density, row == 0 ? 0.35f : 1, row == 2 ? 0.6f : 1});
                allColors[row * density + i] = color;
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(v -> {
                    selectedColor = color;
                    preview.setBackgroundColor(color);
                    if (onColorSelectedListener != null) {
                        onColorSelectedListener.onColorSelected(color);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.round(32 * dp), 1);
                params.setMargins(1, 1, 1, 1);
                line.addView(swatch, params);
            }
            layout.addView(line);
        }
        builder.setView(layout);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (d, which) -> positiveListener.onClick(d, selectedColor, allColors));
        }
        return builder.create();
    }
}
