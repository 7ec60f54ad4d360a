package com.miterix.lib_leanback;

public final class R {
    private R() {
    }
}
