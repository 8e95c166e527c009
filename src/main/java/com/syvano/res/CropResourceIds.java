package com.syvano.res;

import com.video.yoha.R;

/**
 * Resource ids of the posting, phone-verify and crop screens, mapped onto com.video.yoha.R.
 */
public final class CropResourceIds {

    public static final class ArrayIds {
        public static final int areas = R.array.areas;
    }

    public static final class CropDrawableIds {
        public static final int small_icon = R.drawable.small_icon;
    }

    public static final class CropLayoutIds {
        public static final int category_item_layout = R.layout.category_item_layout;
        public static final int choose_category_layout = R.layout.choose_category_layout;
        public static final int choose_photo_layout = R.layout.choose_photo_layout;
        public static final int country_code_item_layout = R.layout.country_code_item_layout;
        public static final int gallery_img_header_item = R.layout.gallery_img_header_item;
        public static final int gallery_item_layout = R.layout.gallery_item_layout;
        public static final int gallery_take_photo_item = R.layout.gallery_take_photo_item;
        public static final int notification_layout = R.layout.notification_layout;
        public static final int notification_no_bg_layout = R.layout.notification_no_bg_layout;
        public static final int notification_post_failed_layout = R.layout.notification_post_failed_layout;
        public static final int notification_post_failed_no_bg_layout = R.layout.notification_post_failed_no_bg_layout;
        public static final int publish_edit_layout = R.layout.publish_edit_layout;
        public static final int sms_verify_code_dialog = R.layout.sms_verify_code_dialog;
        public static final int sms_verify_dialog = R.layout.sms_verify_dialog;
        public static final int sticker_item_simple_layout = R.layout.sticker_item_simple_layout;
        public static final int tag_dialog_layout = R.layout.tag_dialog_layout;
        public static final int tag_flow_item_layout = R.layout.tag_flow_item_layout;
    }

    public static final class CropStringIds {
        public static final int please_try_again = R.string.please_try_again;
        public static final int starting_post = R.string.starting_post;
        public static final int upload_failed = R.string.upload_failed;
        public static final int upload_success = R.string.upload_success;
    }

    public static final class CropViewIds {
        public static final int btn_close = R.id.btn_close;
        public static final int cate_imageview = R.id.cate_imageview;
        public static final int category_imageview = R.id.category_imageview;
        public static final int category_name_tv = R.id.category_name_tv;
        public static final int category_prev_imageview = R.id.category_prev_imageview;
        public static final int category_recyclerview = R.id.category_recyclerview;
        public static final int category_textview = R.id.category_textview;
        public static final int code_edit = R.id.code_edit;
        public static final int comment_switch = R.id.comment_switch;
        public static final int empty_cate_tv = R.id.empty_cate_tv;
        public static final int gallery_view = R.id.gallery_view;
        public static final int item_checkview = R.id.item_checkview;
        public static final int item_imageview = R.id.item_imageview;
        public static final int language_spinner = R.id.language_spinner;
        public static final int no_btn = R.id.no_btn;
        public static final int notification_icon = R.id.notification_icon;
        public static final int notification_title = R.id.notification_title;
        public static final int phone_edit = R.id.phone_edit;
        public static final int post_btn = R.id.post_btn;
        public static final int progress_view = R.id.progress_view;
        public static final int publish_btn = R.id.publish_btn;
        public static final int publish_next_btn = R.id.publish_next_btn;
        public static final int shareable_switch = R.id.shareable_switch;
        public static final int tag_flowlayout = R.id.tag_flowlayout;
        public static final int tag_root_layout = R.id.tag_root_layout;
        public static final int tag_tv = R.id.tag_tv;
        public static final int title_edit = R.id.title_edit;
        public static final int title_tv = R.id.title_tv;
        public static final int toolbar_left_button = R.id.toolbar_left_button;
        public static final int toolbar_right_button = R.id.toolbar_right_button;
        public static final int try_again_tv = R.id.try_again_tv;
        public static final int tv_img_date = R.id.tv_img_date;
        public static final int tv_resend = R.id.tv_resend;
        public static final int video_preview = R.id.video_preview;
        public static final int vs_empty = R.id.vs_empty;
        public static final int yes_btn = R.id.yes_btn;
    }

    public static final class DrawableIds {
        public static final int category_item_bg = R.drawable.category_item_bg;
        public static final int create_text_btn = R.drawable.create_text_btn;
        public static final int image_loading = R.drawable.image_loading;
        public static final int post_btn_selector = R.drawable.post_btn_selector;
        public static final int tag_item_create = R.drawable.tag_item_create;
        public static final int video_checked = R.drawable.video_checked;
        public static final int video_unchecked = R.drawable.video_unchecked;
    }

    public static final class StringIds {
        public static final int connection_failed = R.string.connection_failed;
        public static final int find_tag = R.string.find_tag;
        public static final int no_network = R.string.no_network;
        public static final int on_posted_failed = R.string.on_posted_failed;
        public static final int one_minute_tips = R.string.one_minute_tips;
        public static final int phone_num_invalid = R.string.phone_num_invalid;
        public static final int posted = R.string.posted;
        public static final int resend = R.string.resend;
        public static final int sms_code_sent = R.string.sms_code_sent;
        public static final int starting_post = R.string.starting_post;
        public static final int time_out = R.string.time_out;
        public static final int user_name_empty_tips = R.string.user_name_empty_tips;
        public static final int user_not_exist = R.string.user_not_exist;
        public static final int video_size_tips = R.string.video_size_tips;
        public static final int video_too_big = R.string.video_too_big;
    }

    public static final class StyleIds {
        public static final int DialogAnimations = R.style.DialogAnimations;
        public static final int DialogNoSoftInput = R.style.DialogNoSoftInput;
        public static final int DialogSoftInput = R.style.DialogSoftInput;
        public static final int FullScreenDialogTheme = R.style.FullScreenDialogTheme;
        public static final int compat_share_dialog_style = R.style.compat_share_dialog_style;
    }

    public static final class id {
        public static final int cropImageView = R.id.cropImageView;
        public static final int crop_tick_btn = R.id.crop_tick_btn;
        public static final int toolbar_left_button = R.id.toolbar_left_button;
        public static final int toolbar_rorate_button = R.id.toolbar_rorate_button;
    }

    public static final class layout {
        public static final int crop_image_dialog_layout = R.layout.crop_image_dialog_layout;
    }

    public static final class style {
        public static final int FullScreenDialogTheme = R.style.FullScreenDialogTheme;
    }
}
