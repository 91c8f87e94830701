/*
 * Shows the zones returned by the server as a recycler list, with a footer holding the agreement
 * checkbox and its text. Tapping a zone opens RegisterSecondFragment with that zone's id, but only
 * while the agreement box is checked.
 */
package com.solmeza.ztx.loginRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class ZoneSelectFragment extends UltimateMaterialRecyclerFrag implements IOSListDialog.OnIOSItemClickListener, UltimateRecycleAdapter.OnItemClickListener
{

    private CheckBox agreementCheck;

    private TextView zoneText;

    @Override
    public void initView()
    {
        super.initView();
        zoneText = (TextView) findViewById(R.id.text1);
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        super.initEvent(savedInstanceState);
        // The footer is inflated without a parent and added to the list, so agreementCheck lives
        // in the footer rather than in the fragment layout.
        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_register_first, null);
        agreementCheck = (CheckBox) bottomView.findViewById(R.id.cb_agreement);
        addFooterView(bottomView);
        setOnItemClickListener(this);
        setOnFlexibleClickListener();
        setFlexTitle("选择片区");
        setTextColor(bottomView.findViewById(R.id.tv_agreement), getResources().getColor(R.color.c_18b4ed));
        setText(bottomView.findViewById(R.id.tv_agreement), getString(R.string.text_f_agreement, getApplicationName()));
        removeCurrentItemDecoration();
    }

    @Override
    public void openUrl()
    {
        // Requests the zone list with client_id 1; each item is read as a map with id and name.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/getZoneList", new RequestParams(new String[] { "client_id" }, new String[] { "1" }));
    }

    @Override
    public void onConnComplete(String response, int reqCode, Object[] args)
    {
        // Every response is treated as the zone array, whatever its request code.
        insertAllData(JsonFormat.formatArray(response, new String[] { "id", "name" }), true);
    }

    @Override
    protected void convertItem(Object itemData, UltimateRecycleHolder holder, int position)
    {
        // Each row's container gets the scaled height 152 before its name is set.
        Compatible.compatHeight(holder.getView(R.id.rl_temp), 152);
        holder.setText(R.id.text1, ((Map) itemData).get("name"));
    }

    @Override
    public boolean isShowWindow(int reqCode)
    {
        // The popup shows for request code 0; for other codes the parent decides.
        return reqCode == 0 || super.isShowWindow(reqCode);
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView textView, int index, Object tag)
    {
        // Copies the text of the picked dialog entry into text1.
        zoneText.setText(textView.getText());
    }

    @Override
    public int getItemViewRes()
    {
        return R.layout.lay_register_first_item;
    }

    @Override
    public void onRecycleItemClickListener(Object parent, View view, int position, long id, int type)
    {
        // The clicked row's data map arrives as parent. Its id becomes the s_zoneId argument that
        // RegisterSecondFragment reads in initEvent.
        Map<String, Object> data = (Map<String, Object>) parent;
        // If the agreement box is unchecked, a toast is shown and no new screen opens.
        if (!agreementCheck.isChecked())
        {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_checkAgreement), null), MessageHandler.WHAT_TOAST);
        }
        else
            replaceFragment(new RegisterSecondFragment().setArgument(new String[] { "s_zoneId" }, new Object[] { data.get("id") }), true);
    }

    @Override
    public void initFlexibleBar()
    {
    }

}
