/*
 * RecyclerView adapter that shows feed categories as tiles: a title, an optional icon loaded
 * through ImageLoader, and a rounded background in the category's color. addCategories appends and
 * refreshes the list, while clear empties it without notifying. A click reaches the
 * AdapterView-style listener with a null parent and the position used as both position and id.
 * Each tile's view tag holds the color actually painted.
 */
package com.syvano.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.FeedCategory;
import com.video.yoha.R;
import com.syvano.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description: Holds a list of feed categories.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
    private static Random random = new Random();
    final List<FeedCategory> categories = new ArrayList<FeedCategory>();
    AdapterView.OnItemClickListener itemClickListener;

    // Falls back to a random dark color when the color is missing, white or invalid.
    private static int parseColorOrRandom(String color) {
        // Empty or "null" input maps to white and so also takes the random branch. The catch
        // covers strings that Color.parseColor rejects. Each random channel is in 0–199 at full
        // alpha, so the fallback is never white. Example: "#336699" is returned as parsed, while
        // "#FFFFFF" or "oops" gives a fresh random color.
        int code = 0;
        try {
            code = (TextUtils.isEmpty(color) || "null".equalsIgnoreCase(color)) ? Color.WHITE : Color.parseColor(color);
            if (code != Color.WHITE) {
                return code;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return Color.argb(255, random.nextInt(200), random.nextInt(200), random.nextInt(200));

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    public CategoryViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_item_layout,
                viewGroup, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    /**
     * Eight values give the x and y radius of each of the four corners. The array is static, so it
     * is shared by all instances.
     */
    static float[] cornerRadii = null;

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(CategoryViewHolder holder, final int position) {
        final FeedCategory category = getCategory(position);
        holder.nameView.setText(category.title);
        if (!TextUtils.isEmpty(category.icon)) {
            ImageLoader.getInstance().displayImage(category.icon, holder.imageView);
        }

        GradientDrawable categoryBg = new GradientDrawable();
        categoryBg.setShape(GradientDrawable.RECTANGLE);
        int radius = ScreenUtils.dpToPx(holder.itemView.getContext(), 5);
        // Computed once from the first bound holder's density, then reused by every later bind in
        // every adapter.
        if (cornerRadii == null) {
            cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        }
        categoryBg.setCornerRadii(cornerRadii);
        // A missing or white color gives a new random value on each bind, so a rebound tile can
        // change color. The tag keeps the color from the latest bind for whoever reads the view.
        int color = parseColorOrRandom(category.bgColor);
        categoryBg.setColor(color); // 填充颜色
        holder.itemView.setBackgroundDrawable(categoryBg);
        holder.itemView.setTag(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is captured at bind time, so it is the index the tile was last
                    // bound to.
                    itemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
    }

    public void addCategories(List<FeedCategory> list) {
        if (list != null) {
            categories.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // No notify here. The RecyclerView refreshes on the next addCategories call with a
        // non-null list.
        categories.clear();
    }

    public FeedCategory getCategory(int position) {
        return categories.get(position);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.category_name_tv);
            this.imageView = itemView.findViewById(R.id.category_imageview);
        }
    }
}
