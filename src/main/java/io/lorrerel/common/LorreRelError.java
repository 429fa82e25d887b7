/*
 * Carries an SDK error to onFailure, unchanged after construction. The Naver channel sends code
 * 2003 with a message built from Naver's error.
 */
package io.lorrerel.common;

/** An SDK error: a LorreRel code (2003: channel error) and a message. */
public class LorreRelError {
    private final int code;
    private final String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
