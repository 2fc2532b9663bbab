/*
 * Push-to-talk message kinds with int codes 1 to 6; parse maps a code back to its kind and returns
 * null for any other value.
 */
package com.teltano.loochadroid.loader;

public enum CMessageType {
    WTT(1),
    DNT(2),
    RDY(3),
    ACK(4),
    HB(5),
    HB2(6);
    private int code = 1;

    private CMessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CMessageType parse(int intCode) {
        return intCode == 1 ? WTT : intCode == 2 ? DNT
                : intCode == 3 ? RDY : intCode == 4 ? ACK : intCode == 5 ? HB
                        : intCode == 6 ? HB2 : null;
    }
}
