package com.jaldavex.ultraman.wallpapers;

/** Told which grid cell was tapped. */
public interface ItemClickListener {
    void onItemClick(int position);
}
