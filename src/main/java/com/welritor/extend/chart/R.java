package com.welritor.extend.chart;

public final class R {
    private R() {

    }

}
