/*
 * Fetches search suggestions from the app host's suggest endpoint and passes them to one
 * registered callback. The inherited request flow calls one of four overrides, and each maps its
 * outcome to a State and forwards userInfo unchanged. Only the success path carries a result
 * object.
 */
package com.gallavan.browser.app.network;

import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchSuggestNetwork extends Network {
    public SearchSuggestNetwork() {
        path = "/suggest.php";
        params = new HashMap<>();
        // The query starts empty; callers supply the real q through requestData, which merges it
        // over this default.
        params.put("q", "");
    }
    @Override
    protected void networkSuccess(Object _data, Object userInfo) {
        String data = (String)_data;
        LogTools.i("MarketNetwork", "networkSuccess: " + data);
        SearchSuggestNetworkResult result = new SearchSuggestNetworkResult();
        // The body holds one suggestion per line, so "shoe\nshoes" gives two words; an empty body
        // leaves words null rather than an empty list.
        if (!data.isEmpty()) {
            result.words = Arrays.asList(data.split("\n"));
        }
        if (mCallback != null) mCallback.searchSuggestNetwork(State.Success, result, userInfo);
    }

    @Override
    protected void networkNoConnection(Object userInfo) {
        if (mCallback != null) mCallback.searchSuggestNetwork(State.NoConnection, null, userInfo);
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {
        if (mCallback != null) mCallback.searchSuggestNetwork(State.CannotConnect, null, userInfo);
    }

    @Override
    protected void networkCancelled(Object userInfo) {
        if (mCallback != null) mCallback.searchSuggestNetwork(State.Cancelled, null, userInfo);
    }

    public interface SearchSuggestNetworkCallback {
        void searchSuggestNetwork(State state, Object data, Object userInfo);
    }

    public class SearchSuggestNetworkResult {
        public List<String> words;
    }

    private SearchSuggestNetworkCallback mCallback;

    public void setCallback(SearchSuggestNetworkCallback callback) {
        mCallback = callback;
    }
}
