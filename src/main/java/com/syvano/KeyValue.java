/*
 * Key/value pair that compares and hashes by key only, so two pairs with one key and different
 * values are equal and collapse to one in a HashSet.
 */
package com.syvano;

public class KeyValue {

    public String key = "";
    public String value = "";

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyValue that = (KeyValue) o;

        return !(key != null ? !key.equals(that.key) : that.key != null);
    }

    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
