package com.syvano.util;

import android.os.Build;

import java.net.URLEncoder;

/**
 * The device brand, URL-encoded once, as sent in the common query params.
 */
public class BrandHelper {

    private static final BrandHelper instance = new BrandHelper();

    private String brand;

    public static BrandHelper getInstance() {
        return instance;
    }

    /**
     * The throws clause comes from URLEncoder's charset name; utf-8 is always available.
     */
    public String getBrand() throws Exception {
        // Encoded once and then cached; Build.BRAND does not change while the process runs.
        if (brand == null) {
            brand = URLEncoder.encode(Build.BRAND, "utf-8");
        }
        return brand;
    }
}
