/*
 * An immutable value that holds one diagram label's text, description, bounding box and style. The
 * constructor stores its twelve arguments as given, and each getter returns one field.
 */
package com.tibco.pe.model;

/**
 * A text label drawn on a process diagram.
 */
public class LabelDefinition {
    private final String text;
    private final String description;
    /**
     * No range is checked, so zero or negative positions and sizes are stored unchanged.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final String fontColor;
    private final String fontName;
    private final String type;
    /**
     * Thickness and fade are kept as strings rather than numbers, so any parsing is left to
     * whoever reads them.
     */
    private final String thickness;
    private final String fade;
    private final String color;

    /**
     * Arguments follow field order, with the four ints between description and fontColor. Swapping
     * two adjacent string arguments still compiles but silently mislabels the style.
     */
    public LabelDefinition(String text, String description, int x, int y, int width, int height,
            String fontColor, String fontName, String type, String thickness, String fade, String color) {
        this.text = text;
        this.description = description;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontColor = fontColor;
        this.fontName = fontName;
        this.type = type;
        this.thickness = thickness;
        this.fade = fade;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontName() {
        return fontName;
    }

    public String getType() {
        return type;
    }

    public String getThickness() {
        return thickness;
    }

    public String getFade() {
        return fade;
    }

    public String getColor() {
        return color;
    }
}
