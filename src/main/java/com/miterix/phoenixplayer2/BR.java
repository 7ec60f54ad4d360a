/*
 * Declares five int ids, 0 to 4, whose names convertBrIdToString returns by number.
 */
package com.miterix.phoenixplayer2;

public class BR {
    public static final int _all = 0;
    public static final int result = 1;
    public static final int title = 2;
    public static final int track = 3;
    public static final int viewModel = 4;
}
