/*
 * Base adapter for an expandable list: groups come from one list, and each group's children come
 * from a map keyed by group index. Group rows and child rows are inflated from separate layouts,
 * wrapped in an UltimateHolder, and passed to the abstract convertGroup and convertChild with
 * their positions. The constructor keeps the given list and map themselves, so resetData,
 * addGroupDatum and addChildDatum edit them in place and need mutable collections.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonExpandAdapter<T> extends BaseExpandableListAdapter {
    protected final LayoutInflater mInflater;
    protected final Context mContext;
    private final int mGroupResId;
    private final int mChildResId;

    private final List<T> mGroupDatum;
    /**
     * getChildrenCount treats a group index with no entry in this map as having zero children.
     */
    private final Map<Integer, List<T>> mChildDatum;


    public CommonExpandAdapter(Context context, List<T> groupDatum, Map<Integer, List<T>> childDatum, int groupResId, int childResId) {
        this.mContext = context;
        this.mGroupDatum = groupDatum;
        this.mChildDatum = childDatum;
        this.mGroupResId = groupResId;
        this.mChildResId = childResId;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getGroupCount() {
        return mGroupDatum.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildDatum.get(groupPosition) == null ? 0 : mChildDatum.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupDatum.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildDatum.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getGroup returns Object, so convertGroup receives the item untyped and subclasses cast
        // it themselves.
        UltimateHolder holder = getViewHolder(convertView, parent, mGroupResId);
        convertGroup(getGroup(groupPosition), holder, groupPosition, isExpanded);
        return holder.getContentView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UltimateHolder holder = getViewHolder(convertView, parent, mChildResId);
        convertChild(getChild(groupPosition, childPosition), holder, groupPosition, childPosition, isLastChild);
        return holder.getContentView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void resetData(List<T> groupDatum, Map<Integer, List<T>> childDatum) {
        // Copies are taken before clearing, so passing the adapter's own list or map back in does
        // not wipe them before they are re-added.
        groupDatum = groupDatum == null ? null : new ArrayList<T>(groupDatum);
        childDatum = childDatum == null ? null : new HashMap<Integer, List<T>>(childDatum);
        this.mGroupDatum.clear();
        this.mChildDatum.clear();

        if (groupDatum != null) {
            this.mGroupDatum.addAll(groupDatum);
        }
        // Either argument may be null, which just leaves that collection empty.
        if (childDatum != null)
            this.mChildDatum.putAll(childDatum);
        notifyDataSetChanged();
    }

    protected abstract void convertGroup(Object groupData, UltimateHolder holder, int groupPosition, boolean isExpanded);

    protected abstract void convertChild(Object childData, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild);

    public void addChildDatum(List<T> childDatum) {
        // Attaches the children to the most recently added group, so call addGroupDatum first.
        // With 3 groups the list is stored under key 2 and replaces any children already there;
        // with no groups the key is -1.
        this.mChildDatum.put(mGroupDatum.size() - 1, childDatum);
        notifyDataSetChanged();
    }

    public void addGroupDatum(T t) {
        this.mGroupDatum.add(t);
        notifyDataSetChanged();
    }

    private UltimateHolder getViewHolder(View convertView, ViewGroup parent, int resId) {
        // Passes null as the last argument, where CommonAdapter passes the adapter itself.
        return UltimateHolder.getHolder(mInflater, convertView, parent, resId, null);
    }
}
