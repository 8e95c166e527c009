/*
 * Builds terms and policy page URLs by appending paths to ApiConfig.BASE_URL.
 */
package com.milavia.video.constants;

import com.syvano.config.ApiConfig;

public final class LegalUrls {
    public static final String termsUrl = ApiConfig.BASE_URL + "terms";
    public static final String policyUrl = ApiConfig.BASE_URL + "policy";
}
