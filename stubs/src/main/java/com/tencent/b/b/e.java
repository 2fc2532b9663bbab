// Stand-in for the QQ sign-in SDK (its response error): a sign-in service, so a plain stand-in.
package com.tencent.b.b;

/** A sign-in response that could not be used. */
public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
