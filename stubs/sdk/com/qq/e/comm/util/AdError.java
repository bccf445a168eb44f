// Stand-in for the GDT ad SDK, which is not rebuilt here: the error that a failed load reports.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
