/*
 * Mutable holder for one int, set at construction and writable through value.
 */
package com.syvano.data;

public class IntBox {
    public int value = 0;

    public IntBox(int v) {
        this.value = v;
    }
}
