/*
 * A TextView that builds its whole text as one styled string from a comment's fields. Each setter
 * stores one field and rebuilds the text through update, so setting n fields calls setText n times
 * and the setters may come in any order. update joins the bold, colored name, the content and a
 * smaller grey time, then a reply line when there is a replied name or content; append adds each
 * span over exactly the piece it styles.
 */
package com.milavia.video.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One comment as a single text: "name content  time", and below it, for a reply, the replied
 * comment as "@name: content  time". Every setter redraws the text.
 */
public class CommentTextView extends TextView {

    private static final int TIME_COLOR = 0xFF999999;
    private static final int REPLIED_COLOR = 0xFF666666;

    /**
     * name, content and time start as "", while the replied fields start as null; update accepts
     * null in every one of them.
     */
    private String name = "";
    private String content = "";
    private String time = "";
    private String repliedName;
    private String repliedContent;
    private String repliedTime;
    private int nameTextColor = 0xFF333333;

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxViewWidth(int maxWidth) {
        setMaxWidth(maxWidth);
    }

    public void setName(String name) {
        this.name = name;
        update();
    }

    public void setContent(String content) {
        this.content = content;
        update();
    }

    public void setTime(String time) {
        this.time = time;
        update();
    }

    public void setNameTextColor(int color) {
        this.nameTextColor = color;
        update();
    }

    public void setRepliedName(String repliedName) {
        this.repliedName = repliedName;
        update();
    }

    public void setRepliedContent(String repliedContent) {
        this.repliedContent = repliedContent;
        update();
    }

    public void setRepliedTime(String repliedTime) {
        this.repliedTime = repliedTime;
        update();
    }

    private void update() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // The trailing space lies inside the span, so it takes the name's color and bold; an
            // empty name is left out with no space.
            append(text, name + " ", new ForegroundColorSpan(nameTextColor), new StyleSpan(Typeface.BOLD));
        }
        if (content != null) {
            text.append(content);
        }
        appendTime(text, time);
        if (!TextUtils.isEmpty(repliedName) || !TextUtils.isEmpty(repliedContent)) {
            text.append("\n");
            // A missing replied name still prints "@: "; e.g. a reply with only content "ok" and
            // time "2m" gives "@: ok  2m".
            append(text, "@" + (repliedName == null ? "" : repliedName) + ": ", new ForegroundColorSpan(nameTextColor));
            append(text, repliedContent == null ? "" : repliedContent, new ForegroundColorSpan(REPLIED_COLOR));
            appendTime(text, repliedTime);
        }
        setText(text);
    }

    private static void appendTime(SpannableStringBuilder text, String time) {
        if (!TextUtils.isEmpty(time)) {
            // The two leading spaces take the grey, 0.85 size too; e.g. time "5m" after content
            // "hi" shows as "hi  5m".
            append(text, "  " + time, new ForegroundColorSpan(TIME_COLOR), new RelativeSizeSpan(0.85f));
        }
    }

    private static void append(SpannableStringBuilder text, String part, Object... spans) {
        // start is the length before appending, so each span covers only the new part;
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on its style.
        int start = text.length();
        text.append(part);
        for (Object span : spans) {
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
