/*
 * Adapter that tracks any number of chosen positions and passes each row's chosen state to the
 * subclass's four-argument convert.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiChooseAdapter extends CommonAdapter {
    /**
     * Only positions put here as true count as chosen. The LinkedHashMap returns them from
     * getChooseItemPosition in the order they were first chosen. Keys are indexes, so they are not
     * shifted when items are inserted or removed.
     */
    private final Map<Integer, Boolean> mChooseItem = new LinkedHashMap<>();

    public MultiChooseAdapter(Context context, List datum, int resItemID) {
        super(context, datum, resItemID);
    }

    @Override
    public final void convert(Object datum, Holder holder, int position) {
        Boolean isChoose = mChooseItem.get(position);
        // A position missing from the map counts as not chosen.
        if (isChoose != null && isChoose)
            convert(datum, holder, position, true);
        else
            convert(datum, holder, position, false);
    }

    public List<Integer> getChooseItemPosition() {
        List<Integer> chooseItems = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : mChooseItem.entrySet()) {
            chooseItems.add(entry.getKey());
        }
        return chooseItems;
    }

    public abstract void convert(Object datum, Holder holder, int position, boolean isCurrChoose);

    public void chooseItem(int position) {
        mChooseItem.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * Notifies once after the whole batch rather than once for each position.
     */
    public void chooseItem(List<Integer> positions) {
        for (int position : positions) {
            mChooseItem.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeChoose(int position) {
        mChooseItem.remove(position);
        notifyDataSetChanged();
    }
}
