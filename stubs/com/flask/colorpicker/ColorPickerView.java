package com.flask.colorpicker;

/**
 * Replaces the outside colour-picker library, which no registry here serves; written from this
 * app's calls alone. Only the wheel type that the app names.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
