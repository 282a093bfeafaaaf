package com.flask.colorpicker;

/** Replaces the outside colour-picker library's listener: hears each colour that the user picks. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
