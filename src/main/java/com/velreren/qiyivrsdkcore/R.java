package com.velreren.qiyivrsdkcore;

public final class R {

    // prevent default constructor generation
    private R() {    }

}
