package com.solmeza.ztx.shopping;

import com.solmeza.ztx.service.ServiceActivity;

/**
 * 商城界面
 */
public class ShopActivity extends ServiceActivity {

}
