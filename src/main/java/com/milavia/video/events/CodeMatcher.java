package com.milavia.video.events;

public class CodeMatcher {

    private int expected;
    public int value;

    public CodeMatcher(int expected, int value) {
        // The later assignment replaces this zero.
        this.value = 0;
        this.expected = expected;
        this.value = value;
    }

    /**
     * Only expected is compared; value is carried along for the receiver.
     */
    public boolean matches(int currentCode) {
        return this.expected == currentCode;
    }
}
