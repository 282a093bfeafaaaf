package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Replaces the outside colour-picker library's listener: the positive button's, with the picked colour. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
