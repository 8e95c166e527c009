/*
 * Callback that delivers a list of Feed items with a ValueItem.
 */
package com.syvano.callback2;

import com.syvano.Feed;

import java.util.List;

public interface FavoritesCallback extends ResultCallback<List<Feed>> {
}
