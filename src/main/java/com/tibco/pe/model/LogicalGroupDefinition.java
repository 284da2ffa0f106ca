/*
 * Holds the display settings of a named logical group (color, type, thickness, fade) and its child
 * list. All of them are kept as plain strings exactly as given, with no parsing or checking.
 */
package com.tibco.pe.model;

public class LogicalGroupDefinition {

    private String name;
    private String color;
    private String type;
    private String thickness;
    private String fade;
    private String  childList;


    /**
     * Each argument goes through its setter, so logic added to a setter also runs here. The
     * setters run in the order name, type, thickness, fade, color, childList, which differs from
     * the parameter order.
     */
    public LogicalGroupDefinition(
            String name,
            String color,
            String type,
            String thickness,
            String fade,
            String childList) {
        this.setName(name);
        this.setType(type);
        this.setThickness(thickness);
        this.setFade(fade);
        this.setColor(color);
        this.setChildList(childList);
    }

    public String getName() {
        return name;
    }

    public void setName(String text) {
        name = text;
    }


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThickness(String thickness) {
        this.thickness = thickness;
    }

    public String getThickness() {
        return this.thickness;
    }

    public void setFade(String fade) {
        this.fade = fade;
    }

    public String getFade() {
        return this.fade;
    }

    public String getChildList() {
        return childList;
    }

    /**
     * The child list is one string stored as given; nothing here splits it into entries.
     */
    public void setChildList(String list) {
        this.childList = list;
    }
}
