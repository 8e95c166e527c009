package com.milavia.video.mvp.main.videolist.status.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milavia.video.mvp.main.videolist.status.holder.StatusFeedHolder;
import com.milavia.video.mvp.main.videolist.status.holder.video.StatusVideoHolder;
import com.video.yoha.R;

class StatusViewHolderFactory {


    static StatusFeedHolder createViewHolder(ViewGroup parent, int viewType) {
        StatusFeedHolder holder = null;
        switch (viewType){
            case 10086:
            case 10087:
                // Image and video status items share the video row, which hides the report button
                // for images; any other view type leaves the holder null.
                holder = new StatusVideoHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_status_video_item, parent, false));
                break;
        }
        return holder;
    }

}
