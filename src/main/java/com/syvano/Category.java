package com.syvano;

/**
 * A status tag of the status tab: server id, title, language, its position in the tag bar, and
 * whether it is the selected one.
 */
public class Category {

    public String id = "";
    public String title = "";
    public String lang = "";
    public int index;
    public boolean selected;

    /** the tag of the WhatsApp statuses on the device (id -1) */
    public boolean isWhatsApp() {
        // A plain string match. Only exactly "-1" counts, so " -1" or "-01" does not.
        return "-1".equals(id);
    }
}
