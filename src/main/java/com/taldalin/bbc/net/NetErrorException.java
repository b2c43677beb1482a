package com.taldalin.bbc.net;

import java.io.IOException;

/**
 * A server answer whose code is not 200 (or a body that could not be read): the message is the
 * server's msg, the code its code (0 for an unreadable body).
 */
public class NetErrorException extends IOException {
    private final int code;

    /**
     * The code is the server's own code, or 0 when the body could not be read, so callers can tell
     * the two apart.
     */
    public NetErrorException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
