package com.alibaba.android.vlayout.layout;

/**
 * Stand-in for vlayout's StickyLayoutHelper (com.alibaba.android:vlayout is not served here):
 * only the constructor that FragmentClassifyList calls. It keeps the flag and lays out nothing.
 */
public class StickyLayoutHelper {
    private final boolean stickyStart;

    public StickyLayoutHelper(boolean stickyStart) {
        this.stickyStart = stickyStart;
    }
}
