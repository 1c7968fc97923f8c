package com.bravavia.notification;

public final class R {

    private R() {

    }
}
