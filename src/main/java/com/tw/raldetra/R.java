package com.tw.raldetra;

public final class R {

    private R() {

    }
}
