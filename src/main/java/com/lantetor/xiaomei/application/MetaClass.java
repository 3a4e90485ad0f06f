package com.lantetor.xiaomei.application;

/**
 * Callbacks that TimeRecord fires for activation, online duration, and return to the desktop.
 */
public interface MetaClass {

    /**
     * 上报激活量
     */
    void reportActive();

    /**
     * 上报活跃数据
     * @param timeEnd 结束计时，app活跃时长
     */
    void reportOnline(String timeEnd);//活跃上报

    /**
     * 监听状态，回到桌面操作
     */
    void reportState();//状态回到桌面



}
