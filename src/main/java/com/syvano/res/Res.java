package com.syvano.res;

import com.video.yoha.R;

/**
 * Resource ids of the list and share screens, mapped onto com.video.yoha.R.
 */
public final class Res {

    public static final class AnimIds {
        public static final int refresh_circle_rotate = R.anim.refresh_circle_rotate;
    }

    public static final class Id {
        public static final int grid_system_app = R.id.grid_system_app;
        public static final int imageView_back = R.id.imageView_back;
        public static final int imageView_fore = R.id.imageView_fore;
        public static final int iv_app_icon = R.id.iv_app_icon;
        public static final int recycler_view = R.id.recycler_view;
        public static final int swipe_refresh = R.id.swipe_refresh;
        public static final int textView = R.id.textView;
        public static final int tv_app_name = R.id.tv_app_name;
        public static final int vs_empty = R.id.vs_empty;
    }

    public static final class Layout {
        public static final int item_system_share_app = R.layout.item_system_share_app;
        public static final int refresh_fragment_layout = R.layout.refresh_fragment_layout;
        public static final int share_dialog_layout = R.layout.share_dialog_layout;
    }

    public static final class Layout2 {
        public static final int belvalin_refresh_header_view = R.layout.belvalin_refresh_header_view;
    }

    public static final class StringIds {
        public static final int ptr_pulltorefresh = R.string.ptr_pulltorefresh;
        public static final int ptr_release_to_refresh = R.string.ptr_release_to_refresh;
        public static final int refreshing = R.string.refreshing;
    }
}
