/*
 * An activity whose setup hooks are empty and whose content view id is 0, so it adds no layout or
 * behavior of its own to BaseActivity.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;

import com.solmeza.ztx.common.BaseActivity;

public class ServiceActivity extends BaseActivity{
    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle bundle) {

    }

    @Override
    public int setContentView() {
        return 0;
    }
}
