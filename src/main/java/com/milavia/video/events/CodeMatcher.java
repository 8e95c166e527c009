package com.milavia.video.events;

public class CodeMatcher {

    private int expected;
    public int position;

    public CodeMatcher(int expected, int position) {
        // The later assignment replaces this zero.
        this.position = 0;
        this.expected = expected;
        this.position = position;
    }

    /**
     * Only expected is compared; position is carried along for the receiver.
     */
    public boolean matches(int currentCode) {
        return this.expected == currentCode;
    }
}
