package com.ixdetec.bqmmsdk.adapter;

/**
 * Listener slot of EmojiPackagePagerAdapter that nothing sets.
 */
interface ITopViewPageListener {
}
