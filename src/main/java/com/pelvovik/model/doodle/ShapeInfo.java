/*
 * Immutable display entry for one brush shape: a name, an icon id and the shapeMode value it
 * selects, all fixed in the constructor.
 */
package com.pelvovik.model.doodle;

/**
 * 画笔形狀类型
 */
public class ShapeInfo {

    private final int icon;
    private final String name;
    private final int shapeMode;
    public ShapeInfo(String name, int icon, int shapeMode) {
        this.name = name;
        this.icon = icon;
        this.shapeMode = shapeMode;
    }

    public String getName() {
        return name;
    }
    public int getIcon() {
        return icon;
    }
    public int getShapeMode() {
        return shapeMode;
    }


}
