/*
 * Shows a cancel screen for one appointment. The arguments supply a cancel type (1 to 4), an order
 * id and the row position in the calling list. The type picks both the preset reason chips in the
 * grid and the endpoint the cancel request goes to. Tapping a chip appends its text to the reason
 * box, and the confirm button opens a dialog whose positive button sends the request. On
 * completion a toast is shown and the row position is handed back to the caller as orderPosition
 * under result code 16.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消预约
 */
public class CancelAppointFrag extends UltimateNetFrag implements View.OnClickListener,
        AdapterView.OnItemClickListener, IOSAlertDialog.OnIOSAlertClickListener {
    private EditText reasonInput;
    /**
     * Row index of the order in the calling list, read from i_order_position and returned
     * unchanged in the result.
     */
    private int position;
    /**
     * Set by buildReasons from i_cancel_type; onIOSClick reads it later to choose the endpoint, so
     * buildReasons (called from initEvent) must have run before the dialog is confirmed.
     */
    private int cancelType;

    @Override
    public int setContentView() {
        return R.layout.lay_cancel_order;
    }

    @Override
    public void initView() {
        reasonInput = (EditText) findViewById(R.id.et_cancel_reason);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_cancel_order);
        Bundle bundle = getArguments();
        // The arguments bundle is required here; a null bundle throws before the screen is wired
        // up.
        position = bundle.getInt("i_order_position");

        compatTextSize(new int[]{R.id.et_cancel_reason});
        // Only tv_ok is registered, so onClick never needs to check which view was tapped.
        setOnClick(this, new int[]{R.id.tv_ok});
        GridView gridView = (GridView) findViewById(R.id.gv);
        // Besides building the list, buildReasons stores cancelType as a side effect.
        gridView.setAdapter(new ReasonAdapter(getActivity(), buildReasons(), R.layout.lay_cancel_order_item));
        gridView.setOnItemClickListener(this);
    }

    /**
     * 按取消类型构建原因列表
     */
    private List buildReasons() {
        cancelType = getArguments().getInt("i_cancel_type");

        List<String> list = new ArrayList<>();
        // A type outside 1 to 4 adds no preset reasons, so the grid holds only 其他 and confirming
        // later matches no case and sends no request.
        switch (cancelType) {
            case 1:
                list.add("阿姨没来");
                list.add("家里没人");
                list.add("电话无人接听");
                list.add("已打扫过");
                list.add("阿姨找不到路");
                break;
            case 2:
                list.add("维修人员没来");
                list.add("家里没人");
                list.add("电话无人接听");
                list.add("服务态度不好");
                list.add("故障已好");
                break;
            case 3:
                list.add("快递没来");
                list.add("人在外面");
                list.add("电话无人接听");
                list.add("快件已寄出");
                list.add("代发费用略贵");
                break;
            case 4:
                list.add("临时有事");
                list.add("预约不上");
                list.add("客服态度不好");
                list.add("办事处太远");
                list.add("政务已处理");
                break;
        }
        // 其他 is appended last for every type, including unknown ones.
        list.add("其他");
        return list;
    }

    @Override
    public void onConnComplete(String json, int method, Object[] format) {
        // Hides the keyboard before the toast and the result hand-off.
        hideInput();
        sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);

        Intent intent = new Intent();
        intent.putExtra("orderPosition", position);
        // 16 matches the request code the order lists pass to startFragmentForResult, and
        // orderPosition carries the index received in i_order_position.
        setResult(16, Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // onCreateDialog ignores the id, so any id builds the same confirmation dialog.
        showDialog(1, null, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object object) {
        return new IOSAlertDialog(getActivity())
                .setTitle(getString(R.string.text_determine_cancel_the_order))
                .setMessage(getString(R.string.text_after_cancellation_will_not_recover))
                .setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object object, int index) {
        switch (v.getId()) {
            // Only the positive button sends a request; any other button id falls through and does
            // nothing.
            case R.id.tv_positive://确定取消


                // Every type posts the session id and the order id, but each endpoint uses its own
                // parameter name: appointid for types 1 and 4, appoint for type 2, hairid for type
                // 3.
                switch (cancelType) {
                    case 1:
                        openUrl(AppConfig.ServerUrl.baseUrl + "/service/housekeep/cancelAppoint",
                                new RequestParams(new String[]{"sess_id", "appointid"},
                                        new String[]{getSessId(), getArguments().getString("s_order_id")})
                        );
                        break;
                    case 2:
                        openUrl(AppConfig.ServerUrl.baseUrl + "/service/property/cancelAppoint",
                                new RequestParams(new String[]{"sess_id", "appoint"},
                                        new String[]{getSessId(), getArguments().getString("s_order_id")})
                        );
                        break;
                    case 3:
                        openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/expressCancel",
                                new RequestParams(new String[]{"sess_id", "hairid"},
                                        new String[]{getSessId(), getArguments().getString("s_order_id")})
                        );
                        break;
                    case 4:
                        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Government/cancelAppoint",
                                new RequestParams(new String[]{"sess_id", "appointid"},
                                        new String[]{getSessId(), getArguments().getString("s_order_id")})
                        );
                        break;
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position parameter shadows the field, so a chip tap never changes the row index
        // returned in the result. append adds the chip text directly after whatever is already
        // typed, with no separator: tapping 家里没人 and then 其他 gives 家里没人其他.
        reasonInput.append(parent.getItemAtPosition(position).toString());
    }

    /**
     * Binds each reason string to tv_name in one grid cell.
     */
    private class ReasonAdapter extends CommonAdapter {

        public ReasonAdapter(Context context, List list, int layoutRes) {
            super(context, list, layoutRes);
        }

        @Override
        public void convert(Object o, Holder holder, int pos) {
            holder.setText(R.id.tv_name, o);
        }
    }
}
