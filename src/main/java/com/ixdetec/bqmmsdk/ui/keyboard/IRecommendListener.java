/*
 * Callbacks that receive a list of EmoticonPackage entries and a no-argument notice about package
 * downloads.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.b.a.model.entity.EmoticonPackage;

import java.util.List;

public interface IRecommendListener {
	
	public void onInitDataFinish(List<EmoticonPackage> dataList);

  public void onPackageAllDownload();
}
