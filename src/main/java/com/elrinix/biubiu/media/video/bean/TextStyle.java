/*
 * Text style value holding a name, a color string and its parsed int, plus either a box size or a
 * font with text; Color.parseColor throws IllegalArgumentException for a color string it cannot
 * parse.
 */
package com.elrinix.biubiu.media.video.bean;

import android.graphics.Color;

public final class TextStyle {
    public String name;
    public String colorHex;
    public int colorInt;
    public String fontFamily;
    public String fontPath;
    public int width;
    public int height;
    public String textContent;

    /**
     * False after the font constructor, which leaves width and height at 0; likewise hasFont is
     * false after the size constructor.
     */
    public final boolean hasSize() {
        return this.height > 0 && this.width > 0;
    }

    public final boolean hasFont() {
        return this.fontFamily != null && this.fontPath != null;
    }

    public TextStyle(String name, String color, int w, int h) {
        this.name = name;
        this.colorHex = color;
        this.colorInt = Color.parseColor(color);
        this.width = w;
        this.height = h;
    }

    public TextStyle(String name, String color, String fontName, String fontPath, String content) {
        this.name = name;
        this.colorHex = color;
        this.colorInt = Color.parseColor(color);
        this.fontFamily = fontName;
        this.fontPath = fontPath;
        this.textContent = content;
    }
}
