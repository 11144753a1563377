package com.norvalix.plugins.cmp;

public final class R {

    private R() {}
}
