/*
 * Concrete activity with no layout of its own: returning 0 skips setContentView, leaving content
 * to fragments.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;

public class SingleActivity extends UltimateActivity {

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
    }
}
