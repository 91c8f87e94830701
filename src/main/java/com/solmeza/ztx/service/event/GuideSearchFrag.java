/*
 * Lets the user pick a guide theme and a department from lists sent by the server, then opens
 * GuideListFrag filtered by both. One index request at start-up fills both lists. A tap on either
 * picker shows its dialog when departmentList is filled; otherwise it refetches with a request
 * type of 1 or 2, so the matching dialog opens when the response arrives. Dialog ids 1 and 2 build
 * the theme and department dialogs, and their item listeners store the chosen ids that the search
 * button passes on.
 */
package com.solmeza.ztx.service.event;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class GuideSearchFrag extends UltimateNetFrag implements View.OnClickListener {

	// 已选择的主题id
	private String selectedThemeId;
	// 已选择的部门id
	private String selectedDepartmentId;

	/**
	 * Theme rows holding theme_id and title, replaced on every index response; dialog 1 is built
	 * from it.
	 */
	private List<Map<String, Object>> themeList;

	/**
	 * Department rows holding department_id and title; whether it is empty decides, for both
	 * pickers, whether to refetch before showing a dialog.
	 */
	private List<Map<String, Object>> departmentList;

	@Override
	public int setContentView() {
		return R.layout.lay_government_law_guide;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle bundle) {
		setOnFlexibleClickListener();
		setFlexTitle("办事指南");
		setOnClick(this, R.id.tv_search, R.id.lin_theme, R.id.lin_department);
		Relevance.relevanceView(
				new TextView[] { (TextView) findViewById(R.id.tv_theme),
						(TextView) findViewById(R.id.tv_department) },
				findViewById(R.id.tv_search));

		// This start-up request passes no type, unlike the picker requests, which pass 1 or 2 so
		// the dialog is shown when the data arrives.
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/guide/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lin_theme:// 选择主题
			if (UltimateUtils.isListEmpty(departmentList)) {
				// The type 1 travels back to onConnComplete, which opens dialog 1 once the lists
				// have been formatted.
				openUrl(AppConfig.ServerUrl.baseUrl
						+ "/government/guide/index", new RequestParams(
						new String[] { "sess_id" },
						new String[] { getSessId() }), 1);
			} else {
				showDialog(1);
			}
			break;
		case R.id.lin_department:// 选择部门
			if (UltimateUtils.isListEmpty(departmentList)) {
				openUrl(AppConfig.ServerUrl.baseUrl
						+ "/government/guide/index", new RequestParams(
						new String[] { "sess_id" },
						new String[] { getSessId() }), 2);
			} else {
				showDialog(2);
			}
			break;
		case R.id.tv_search:
			// The selected ids are still null if the user never picked an item, and they are
			// passed on as they are.
			replaceFragment(
					new GuideListFrag().setArgument(new String[] {
							"s_theme_id", "s_department_id" }, new Object[] {
							selectedThemeId, selectedDepartmentId }), true);
			break;
		}
	}

	@Override
	public void onConnComplete(String result, int type, Object... params) {
		Map<String, Object> formatMap = JsonFormat.formatJson(result,
				new String[] { "theme", "department" });

		// 格式化当前主题列表
		themeList = JsonFormat.formatArray(formatMap.get("theme"),
				new String[] { "theme_id", "title" });
		// 格式化当前部门列表
		departmentList = JsonFormat.formatArray(formatMap.get("department"),
				new String[] { "department_id", "title" });

		// A non-zero type doubles as a dialog id, so type 1 shows the theme dialog and type 2 the
		// department dialog.
		if (type != 0) {
			showDialog(type);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object param) {
		// The id picks which cached list fills the dialog. Each row shows the item's title, and
		// the list itself becomes the dialog's tag so the listener can map a clicked position back
		// to an id.
		switch (id) {
		case 1:// 主题列表
			IOSListDialog dialog = new IOSListDialog(getActivity());
			int count = themeList.size();
			for (int i = 0; i < count; i++) {
				dialog.addListItem(themeList.get(i).get("title").toString(), 0);
			}
			dialog.setTag(themeList);
			dialog.setOnIOSItemClickListener(new ThemeItemListener());
			return dialog;
		case 2: // 部门列表
			dialog = new IOSListDialog(getActivity());
			count = departmentList.size();
			for (int i = 0; i < count; i++) {
				dialog.addListItem(
						departmentList.get(i).get("title").toString(), 0);
			}
			dialog.setTag(departmentList);
			dialog.setOnIOSItemClickListener(new DepartmentItemListener());
			return dialog;
		default:
			// Any other id falls through to the base class.
			return super.onCreateDialog(id, args, param);
		}
	}

	/**
	 * 选择主题的监听事件
	 *
	 */
	private class ThemeItemListener implements IOSListDialog.OnIOSItemClickListener {

		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView parent,
				int position, Object tag) {
			// position indexes the tag list in the order the titles were added, e.g. tapping the
			// third row reads theme_id from the list's element 2.
			setText(R.id.tv_theme, parent.getText());
			// 记录当前选择的主题
			selectedThemeId = ((List<Map<String, Object>>) tag)
					.get(position).get("theme_id").toString();
		}
	}

	/**
	 * 选择部门的监听事件
	 *
	 */
	private class DepartmentItemListener implements IOSListDialog.OnIOSItemClickListener {

		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView parent,
				int position, Object tag) {
			// Same position-to-row mapping as the theme listener, storing department_id instead.
			setText(R.id.tv_department, parent.getText());
			// 记录当前选择的部门
			selectedDepartmentId = ((List<Map<String, Object>>) tag)
					.get(position).get("department_id").toString();
		}
	}
}
