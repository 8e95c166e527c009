// Stand-in for Luban (top.zibin.luban.OnCompressListener, Curzibn/Luban), not served by a registry.
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread around one compression.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
