package com.ixdetec.bqmmsdk.ui.keyboard;

/**
 * Told when the delete key of a small-emoji page is pressed.
 */
public interface IFaceFragmentListener {
    void onDeleteEmoji();
}
