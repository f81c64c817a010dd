/*
 * Named map point holding a name and a coordinate array; the array is kept and returned as the
 * same reference, and only code in this package can change either value.
 */
package com.albevia.budiu.framework.map;

/**
 * 类说明： app层地图poi数据结构
 */
public class AppMapPoi {
    public static final String TAG = AppMapPoi.class.getSimpleName();

    private String name; // 地点名称
    private Double[] position; // 地点坐标

    public AppMapPoi(String name, Double[] position) {
        this.name = name;
        this.position = position;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPosition(Double[] position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public Double[] getPosition() {
        return position;
    }
}
