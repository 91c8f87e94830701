package com.solmeza.ztx.common;

import com.bellebex.ultimatefram.ui.UltimateActivity;

/**
 * 应用中Activity的基类
 */
public abstract class BaseActivity extends UltimateActivity {
}
