/*
 * Builds a keyboard grid page in code. onCreateView loads the emojis once into items, and the
 * anonymous adapter shows each one as a scaled thumbnail in a square cell. A tap hands the emoji
 * at that position to the keyboard listener. Subclasses can preset emojis, or override getColumns
 * and showEmoji, to change the source, the layout and the drawing.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyBoardListener;
import com.ixdetec.common.image.BitmapUtils;
import com.ixdetec.common.util.DensityUtil;

import java.util.List;

/**
 * Keyboard page of a big-emoji package (argument "face_folder_path"): a grid of its emojis; a tap
 * sends the emoji.
 */
public class EmojiPackageFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected BQMMKeyBoardListener keyBoardListener;
    protected List<Emoji> emojis;
    /**
     * Snapshot taken in onCreateView. The adapter and the click handler both read it, so tapped
     * positions match the cells shown.
     */
    private List<Emoji> items;

    public void setKeyBoardListener(BQMMKeyBoardListener listener) {
        this.keyBoardListener = listener;
    }

    /**
     * The page's emojis: those given, else the package's from the database.
     */
    protected List<Emoji> getItems() {
        if (emojis != null) {
            return emojis;
        }
        // When emojis is null, the fragment requires arguments holding an EmojiPackage under
        // face_folder_path.
        EmojiPackage emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        // Opens a new BQMMDBService on each call and queries by the package's guid.
        return new BQMMDBService(getActivity()).getEmojisByPackageId(emojiPackage.getGuid());
    }

    protected int getColumns() {
        return 4;
    }

    protected void showEmoji(ImageView image, Emoji emoji, int size) {
        image.setImageBitmap(BitmapUtils.loadBitmap(emoji.getPathofThumb(), size, size));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        items = getItems();
        // Cell side in pixels is 320 dp split over the columns, using integer division. For
        // example, 4 columns give 80 dp, which is 240 px at density 3, and 3 columns give 106 dp.
        final int size = DensityUtil.dpToPx(getActivity(), 320 / getColumns());
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(getColumns());
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when there is one; every cell is an ImageView, so the
                // cast holds.
                ImageView image = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                // One eighth of the cell goes to padding on each side, so an 80 px cell keeps 60
                // px for the picture.
                image.setPadding(size / 8, size / 8, size / 8, size / 8);
                // Decodes the thumbnail on the UI thread at every bind, at the full cell size.
                showEmoji(image, items.get(position), size);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps are ignored.
        if (keyBoardListener != null) {
            keyBoardListener.onSendFace(items.get(position));
        }
    }
}
