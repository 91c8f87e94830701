/*
 * Runs a continuous barcode scanner in a custom content view and forwards each lifecycle event to
 * a CaptureManager that drives the camera. setCustomContentView must create barcodeView before
 * initEvent wires the manager to it. On a scan result, capture is paused and FriendInfoFragment
 * opens with the result under "s_mobile". Capture resumes when that fragment returns a result.
 */
package com.solmeza.ztx.neighbor.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.solmeza.ztx.R;

import java.util.List;

public class QrScanFragment extends UltimateFragment {
	private com.journeyapps.barcodescanner.CaptureManager captureManager;
	private CompoundBarcodeView barcodeView;

	private com.journeyapps.barcodescanner.BarcodeCallback scanCallback = new com.journeyapps.barcodescanner.BarcodeCallback() {
		@Override
		public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
			// Capture is paused first so that no further results arrive while the next fragment
			// opens.
			captureManager.onPause();

			startFragmentForResult(new FriendInfoFragment().setArgument(
					new String[] { "s_mobile" }, new Object[] { result }), 0);
		}

		@Override
		public void possibleResultPoints(List<com.google.zxing.ResultPoint> resultPoints) {
		}
	};

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public View setCustomContentView() {
		barcodeView = new CompoundBarcodeView(getActivity());

		return barcodeView;
	}

	@Override
	public void initView() {
		setFlexTitle(R.string.text_qr_code);
		setOnFlexibleClickListener();
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		captureManager = new com.journeyapps.barcodescanner.CaptureManager(getActivity(),
				barcodeView);
		// The manager is set up from the host activity's intent and any saved state before
		// continuous decoding starts.
		captureManager.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
		barcodeView.decodeContinuous(scanCallback);
	}

	@Override
	public void onResume() {
		super.onResume();

		captureManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		captureManager.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		captureManager.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		captureManager.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the barcode view first and reach the default handling only when the
		// view does not consume them.
		return barcodeView.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scanning restarts after the friend-info fragment returns, whatever the request or result
		// code.
		captureManager.onResume();
	}
}
