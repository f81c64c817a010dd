package com.albevia.budiu.framework.map;

/**
 * 类说明： 地图轨迹播放动画
 */
public interface AppMapAnim {

    /**
     * 画动画图
     * @return 是否播放完毕
     */
    public boolean draw();

}
