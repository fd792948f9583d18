/*
 * Keeps a recent-search history as a JSON string list in SharedPreferences and fetches keyword
 * suggestions over the network. Both report to one DataChangedCallback, with the DATA_TYPE entry
 * of the info map telling which list changed: "1" for history and "2" for suggestions. requestData
 * loads saved history into memory, and saveData and clearData change it and write it back.
 * requestSuggestData cancels any suggestion call still running before starting a new one. A reply
 * with no words falls back to reporting history.
 */
package com.gallavan.browser.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavan.browser.app.network.SearchSuggestNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.model.BaseSaleModel.DataChangedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchModel implements SearchSuggestNetwork.SearchSuggestNetworkCallback {

    private static final String SHARED_PREFERENCES = "GWDCOMPARE_DB";

    private static final String SEARCH_HISTORY_PREFS_KEY = "SEARCH_HISTORY";

    /**
     * Caps only how many entries detectData loads; saveData adds without this limit.
     */
    private static final int NUM_OF_DATA = 10;

    public static final String DATA_TYPE = "DATA_TYPE";

    /**
     * In-memory history, newest first because saveData inserts at index 0.
     */
    private List<String> data = new ArrayList<>();

    /**
     * Null until the first suggestion reply with words arrives.
     */
    private List<String> suggestData;

    private DataChangedCallback callback;

    private SharedPreferences preferences;

    private SearchSuggestNetwork mSuggestNetwork;

    public SearchModel(Context context) {

        preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

    }

    public void requestData() {

        // When nothing is saved the list is left as is, but the callback still fires with history
        // type.
        if (preferences.contains(SEARCH_HISTORY_PREFS_KEY)) {
            String dataString = preferences.getString(SEARCH_HISTORY_PREFS_KEY, null);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<String> generic type so Gson can
            // rebuild the list.
            List<String> history = gson.fromJson(dataString, new TypeToken<List<String>>() {
            }.getType());
            // Merges into the existing list, so calling requestData again adds no duplicates.
            detectData(history);
        }

        if (callback != null) {
            Map<String, String> info = new HashMap<>();
            info.put(DATA_TYPE, "1");
            callback.dataChanged(true, Network.State.Success, info);
        }

    }

    public void requestSuggestData(String keyword) {
        if (mSuggestNetwork != null) {
            // Only one suggestion request is kept; the older one is cancelled before its reference
            // is replaced.
            mSuggestNetwork.cancelCall();
        }
        mSuggestNetwork = new SearchSuggestNetwork();
        mSuggestNetwork.setCallback(this);
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        mSuggestNetwork.requestData(params);
    }

    @Override
    public void searchSuggestNetwork(Network.State state, Object result, Object userInfo) {

        // On Cancelled the field is left alone, since a newer request may already occupy it.
        if (state == Network.State.Cancelled) {
            if (callback != null) {
                callback.dataChanged(false, Network.State.Cancelled, userInfo);
            }
        } else {
            mSuggestNetwork = null;
            if (state == Network.State.NoConnection) {
                if (callback != null) {
                    callback.dataChanged(false, Network.State.NoConnection, userInfo);
                }
            } else if (state == Network.State.CannotConnect) {
                if (callback != null) {
                    callback.dataChanged(false, Network.State.CannotConnect, userInfo);
                }
            } else if (state == Network.State.Success) {
                SearchSuggestNetwork.SearchSuggestNetworkResult networkResult = (SearchSuggestNetwork.SearchSuggestNetworkResult) result;
                if (networkResult.words == null || networkResult.words.isEmpty()) {
                    // No suggestions means the history list is shown instead; reloading from
                    // preferences is harmless because detectData skips entries already present.
                    requestData();
                } else {
                    Map<String, String> info = new HashMap<>();
                    info.put(DATA_TYPE, "2");
                    suggestData = networkResult.words;
                    if (callback != null) {
                        callback.dataChanged(true, Network.State.Success, info);
                    }
                }
            }
        }

    }

    private void detectData(List<String> history) {

        for (String item :
                history) {

            // Checked before adding, so a saved list of 12 distinct entries loads only its first
            // 10.
            if (data.size() >= NUM_OF_DATA) {
                break;
            }

            if (data.contains(item)) {
                continue;
            }

            data.add(item);

        }


    }

    // 数据必须为最新
    public void saveData(String item) {

        // An item already first needs no write or callback; otherwise it is removed so it can move
        // to the front without duplication.
        if (data.contains(item)) {
            if (data.indexOf(item) == 0) {
                // 数据无变化
                return;
            } else {
                data.remove(item);
            }
        }

        data.add(0, item);

        Gson gson = new Gson();

        // The whole in-memory list is written each time, replacing the saved value.
        String dataString = gson.toJson(data, new TypeToken<List<String>>() {
        }.getType());

        preferences.edit().putString(SEARCH_HISTORY_PREFS_KEY, dataString).apply();

        if (callback != null) {
            Map<String, String> info = new HashMap<>();
            info.put(DATA_TYPE, "1");
            callback.dataChanged(true, Network.State.Success, info);
        }

    }

    public void clearData() {

        // Clears both the saved copy and memory so a later requestData cannot bring old entries
        // back.
        preferences.edit().remove(SEARCH_HISTORY_PREFS_KEY).apply();

        data.clear();

        if (callback != null) {
            Map<String, String> info = new HashMap<>();
            info.put(DATA_TYPE, "1");
            callback.dataChanged(true, Network.State.Success, info);
        }

    }

    public void setCallback(DataChangedCallback callback) {
        this.callback = callback;
    }

    public List<String> getData() {
        // Returns the live list, so callers see later changes and can alter it.
        return data;
    }

    public List<String> getSuggestData() {
        return suggestData;
    }
}
