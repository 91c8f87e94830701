package com.bellebex.ultimatefram.view.wheel;

/**
 * 滚轮选中项变化监听
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    发生变化的滚轮
     * @param oldValue 原选中项
     * @param newValue 新选中项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
