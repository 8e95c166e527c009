package com.milavia.video.events;

public class TextFlag {

    public TextFlag(String text, boolean selected){
        this.text = text;
        this.selected = selected;
    }
    /**
     * The constructor does not set this, so it stays empty until assigned.
     */
    public String name = "";

    public String text = "";
    public boolean selected = false;

}
