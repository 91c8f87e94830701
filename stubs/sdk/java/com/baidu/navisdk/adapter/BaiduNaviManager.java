// Stand-in for the Baidu navigation SDK (com.baidu.navisdk): nothing is set up, so nothing is
// released.
package com.baidu.navisdk.adapter;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void uninit() {
    }
}
