package com.syvano.common;

import com.video.yoha.R;

/**
 * Shared resource ids, mapped onto com.video.yoha.R.
 */
public final class CommonResourceIds {

    public static final class StringIds {
        public static final int just_now = R.string.just_now;
    }
}
