// Stand-in for com.danikula.videocache.file.FileNameGenerator of AndroidVideoCache (danikula), fork
// used by this app (obfuscated as com.a.a.a.*); no registry serves the library.
package com.danikula.videocache.file;

/**
 * Names the cache file of a url.
 */
public interface FileNameGenerator {
    String generate(String url);
}
