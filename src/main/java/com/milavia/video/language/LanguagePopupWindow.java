/*
 * Builds a popup for switching language. Its title shows the current language and dismisses the
 * popup when tapped. Below the title, the popup adds one centred row for each other language the
 * manager lists. Tapping a row passes that language to the listener given through setListener, if
 * one is set, and then dismisses the popup.
 */
package com.milavia.video.language;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.video.yoha.R;
import com.syvano.util.ScreenUtils;

public class LanguagePopupWindow extends PopupWindow {

    private OnLanguageSelectedListener listener;

    public LanguagePopupWindow(Context context) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.change_lanauge_popup_layout, null);
        LinearLayout contentLl = contentView.findViewById(R.id.content_list);

        // The list gets 2.5 times this padding on the sides and twice it on top and bottom. For
        // example, 30 px becomes 75 and 60.
        final int padding = ScreenUtils.dpToPx(context, 10.0F);
        contentLl.setPadding((int) (padding * 2.5), padding * 2, (int) (padding * 2.5), padding * 2);

        final Language currentLanguage = LanguageManager.getInstance().getCurrentLanguage();

        TextView titleTv = contentView.findViewById(R.id.language_title);
        titleTv.setText(currentLanguage.name);
        titleTv.setPadding(padding, padding, padding, padding);

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for (int i = 0; i < LanguageManager.getInstance().getLanguages().size(); i++) {
            final Language language = LanguageManager.getInstance().getLanguages().get(i);
            // The current language is skipped because the title already shows it. Matching
            // compares codes only.
            if (currentLanguage.equals(language)) {
                continue;
            }

            TextView itemTv = new TextView(context);
            itemTv.setGravity(Gravity.CENTER);
            itemTv.setPadding(padding, padding, padding, padding);
            itemTv.setTextColor(Color.BLACK);
            itemTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // receives selections.
                    if (listener != null) {
                        listener.onLanguageSelected(language);
                    }
                    dismiss();
                }
            });
            itemTv.setText(language.name);

            contentLl.addView(itemTv);
        }

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        // Together with focusability, this lets a touch outside the popup close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public LanguagePopupWindow setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnLanguageSelectedListener {
        public void onLanguageSelected(Language language);
    }
}
