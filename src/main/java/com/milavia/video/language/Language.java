/*
 * An immutable pair of a language code and its display name. Equality and hash code depend on the
 * code alone, so two instances with the same code but different names are equal.
 */
package com.milavia.video.language;

public final class Language {
    public final String code;
    public final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public boolean equals(Object another) {
        return this == another
                || (another != null
                && getClass() == another.getClass()
                && (code != null
                    ? code.equals(((Language) another).code)
                    : ((Language) another).code == null));
    }

    @Override
    public int hashCode() {
        return (code != null) ? code.hashCode() : 0;
    }
}
