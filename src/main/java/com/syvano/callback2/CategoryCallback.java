/*
 * Callback that delivers a list of FeedCategory items with a ValueItem.
 */
package com.syvano.callback2;

import com.syvano.FeedCategory;

import java.util.List;

public interface CategoryCallback extends ResultCallback<List<FeedCategory>> {
}
