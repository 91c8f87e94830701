package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.b.a.model.entity.GoodsInfo;

import java.util.List;

/**
 * Callbacks for when recommendation data is loaded and when every package has downloaded.
 */
public interface IRecommendListener {
	
	public void onInitDataFinish(List<GoodsInfo> dataList);

  public void onPackageAllDownload();
}
