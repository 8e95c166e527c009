/*
 * Mutable code/label pair with an extra string. The no-argument constructor gives code 0 and empty
 * strings; the other constructor and create keep label exactly as passed, null included.
 */
package com.syvano;

/**
 * @Description: Holds a code with a label.
 */
public class ValueItem {

    public int code;
    public String label;
    public String extra = "";

    public ValueItem() {
        code = 0;
        label = "";
        extra = "";
    }

    public ValueItem(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static ValueItem create(int code, String label) {
        return new ValueItem(code, label);
    }
}
