/*
 * Hosts the login screen: it supplies no layout of its own and starts the login fragment during
 * event setup.
 */
package com.solmeza.ztx.loginRegister;

import android.os.Bundle;

import com.solmeza.ztx.common.BaseActivity;

public class LoginActivity extends BaseActivity {

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		startFragment(new LoginFragment());
	}
}
