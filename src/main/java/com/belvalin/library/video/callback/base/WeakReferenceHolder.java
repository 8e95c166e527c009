package com.belvalin.library.video.callback.base;

import java.lang.ref.WeakReference;

/**
 * Base for callbacks that hold their target weakly, so the callback does not keep it alive.
 */
public class WeakReferenceHolder<T> {
    private final WeakReference<T> reference;

    public WeakReferenceHolder(T target) {
        this.reference = new WeakReference<>(target);
    }

    public boolean isReferenceAlive() {
        return reference.get() != null;
    }

    /**
     * Returns null once the target is collected, even right after isReferenceAlive returned true.
     */
    public T getReference() {
        return reference.get();
    }
}
