/*
 * Lets the user type a query, shows stored search history or server-fetched suggestions beneath
 * the box, and opens the query on a chosen shopping site in the app's web view. onCreate wires all
 * the listeners. Text changes switch between the history list, shown for an empty box, and the
 * suggestion list, shown for a non-empty box and filled by getSearchSuggList through the network
 * scheduler. The chosen market is kept in two fields: type is persisted in shared preferences and
 * marketType drives the URL switch in gotoSearch. Submitting from the keyboard, the search button
 * or a suggestion row records the query in history before gotoSearch builds the URL.
 */
package com.gallavan.browser.app.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.SingleContentListAdapter;
import com.gallavan.browser.app.Dialog.SearchOtherMarketDialog;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetSearchSuggOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends GallaVanBrowserNetworkActivity{

    /**
     * Selects which URL template gotoSearch uses. onCreate maps stored type strings to these
     * constants and falls back to TAOBAO for any unknown string.
     */
    public enum MarketType {
        TAOBAO,
        TMALL,
        JD,
        AMAZON,
        YHD,
        SUNING,
        YIXUN,
        DANGDANG,
        GALLAVAN
    }

    /**
     * Rows of the history list. It is replaced by the stored list on each loadHistroyInfo call and
     * indexed by the history row click handler, so it must match what historyAdapter shows.
     */
    private List<String> historyList = new ArrayList<String>();
    /**
     * Latest suggestion result. It is replaced wholesale on each successful fetch, so suggestion
     * row clicks index the same list the adapter was filled from.
     */
    private List<String> searchSuggList = new ArrayList<String>();
    private View historyView;
    private View searchSuggView;
    private CommonRefreshableListView historyListView;
    private CommonRefreshableListView searchSuggListView;
    private SingleContentListAdapter historyAdapter;
    private SingleContentListAdapter searchSuggAdapter;
    /**
     * Set to this activity in onCreate so the anonymous listeners can reach shared preferences.
     */
    private Context context;
    private TextView historyInfoView;

    private EditText searchEdit;
    /**
     * Trimmed current query, rewritten by the text watcher, the key listener, the search button
     * and row clicks. getSearchSuggList reads it to decide whether to fetch.
     */
    private String searchKey;
    private ImageButton clearBtn;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int SHOW_OTHER_MARKET_DIALOG = 1;
    private TextView marketInfoView;
    private SearchOtherMarketDialog searchOtherMarketDialog;
    /**
     * marketType and type must be kept in step: marketType picks the URL in gotoSearch, and type
     * is the string written to shared preferences. Both hold the default market until onCreate
     * reads the stored value.
     */
    private MarketType marketType = MarketType.TAOBAO;
    private String type = "taobao";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);
        context = this;
        clearBtn = (ImageButton)findViewById(R.id.clear_btn);
        clearBtn.setVisibility(View.INVISIBLE);
        searchEdit = (EditText)findViewById(R.id.search_edit);

        searchEdit.setHintTextColor(getResources().getColor(R.color.text_white));

        marketInfoView = (TextView)findViewById(R.id.search_market_info);
        // The stored market string picks the label, hint and marketType. An unrecognised string
        // reaches the last branch, which gives the same result as TAOBAO without rewriting the
        // stored value.
        type = SharedPreUtility.getSharedPre(this).getMarketSearchType();
        if(type.equals("taobao")) {
            marketType = MarketType.TAOBAO;
            marketInfoView.setText("淘宝");
            searchEdit.setHint("去淘宝搜索");
        } else if(type.equals("tmall")) {
            marketType = MarketType.TMALL;
            marketInfoView.setText("天猫");
            searchEdit.setHint("去天猫搜索");
        } else if(type.equals("jd")) {
            marketType = MarketType.JD;
            marketInfoView.setText("京东");
            searchEdit.setHint("去京东搜索");
        } else if(type.equals("amazon")) {
            marketType = MarketType.AMAZON;
            marketInfoView.setText("亚马逊");
            searchEdit.setHint("去亚马逊搜索");
        } else if(type.equals("yhd")) {
            marketType = MarketType.YHD;
            marketInfoView.setText("一号店");
            searchEdit.setHint("去一号店搜索");
        } else if(type.equals("suning")) {
            marketType = MarketType.SUNING;
            marketInfoView.setText("苏宁");
            searchEdit.setHint("去苏宁搜索");
        } else if(type.equals("yixun")) {
            marketType = MarketType.YIXUN;
            marketInfoView.setText("易迅");
            searchEdit.setHint("去易迅搜索");
        } else if(type.equals("dangdang")) {
            marketType = MarketType.DANGDANG;
            marketInfoView.setText("当当");
           searchEdit.setHint("去当当搜索");
        } else if(type.equals("gallavan")) {
            marketType = MarketType.GALLAVAN;
            marketInfoView.setText("购物党");
            searchEdit.setHint("去购物党搜索");
        } else {
            marketType = MarketType.TAOBAO;
            marketInfoView.setText("淘宝");
            searchEdit.setHint("去淘宝搜索");
        }

        // Both containers must be found before loadHistroyInfo runs below, because it toggles
        // their visibility.
        historyView = findViewById(R.id.history_list_view);
        searchSuggView = findViewById(R.id.search_sugg_list_view);

        // History is read from shared preferences, so no retry callback is passed. Pull-to-refresh
        // and load-more are turned off because the list is filled in one go.
        historyListView = new CommonRefreshableListView(historyView, null);
        historyListView.getListView().setRefreshEnabled(false);
        historyListView.getListView().setLoadMoreEnabled(false);

        historyAdapter = new SingleContentListAdapter(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single-item row inflated as the list footer serves as the history status line.
        // loadHistroyInfo sets its text to one of two messages depending on whether history is
        // empty, and its add icon is hidden.
        View footer = inflater.inflate(R.layout.single_content_item_view, null);

        historyInfoView = (TextView)footer.findViewById(R.id.name);
        ImageView iconView = (ImageView)footer.findViewById(R.id.add);
        iconView.setVisibility(View.GONE);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only when there is history. Tapping the footer while
                // the list is empty does nothing.
                if(historyList.size() != 0)
                    new AlertDialog.Builder(SearchActivity.this).setMessage("确定清空搜索历史吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears persisted history first, then the in-memory list and
                                    // the adapter. An empty group is added back so the adapter has
                                    // the same shape that loadHistroyInfo gives it.
                                    SharedPreUtility.getSharedPre(context).clearSearchHisList();
                                    SearchActivity.this.historyList.clear();
                                    SearchActivity.this.historyInfoView.setText("暂无搜索历史");
                                    SearchActivity.this.historyAdapter.clear();
                                    SearchActivity.this.historyAdapter.addGroup("", historyList);
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", null).setCancelable(true).show();
            }
        });

        historyListView.getListView().addFooterView(footer);
        historyListView.getListView().setAdapter(historyAdapter);
        historyListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before indexing, so position 1 opens
                // historyList entry 0. The query is not added to history again because it came
                // from there.
                searchKey = historyList.get(position - 1);
                gotoSearch(searchKey);
            }
        });
        loadHistroyInfo();

        // The suggestion list passes a retry callback that re-sends the fetch for the current
        // searchKey.
        searchSuggListView = new CommonRefreshableListView(searchSuggView, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                getSearchSuggList();
            }
        });
        searchSuggListView.getListView().setRefreshEnabled(false);
        searchSuggListView.getListView().setLoadMoreEnabled(false);

        searchSuggAdapter = new SingleContentListAdapter(this);
        searchSuggListView.getListView().setAdapter(searchSuggAdapter);
        searchSuggListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row shift as the history list. A blank suggestion is ignored;
                // any other is recorded in history and then searched.
                searchKey = searchSuggList.get(position - 1);
                if (!TextUtils.isEmpty(searchKey)) {
                    SharedPreUtility.getSharedPre(context).addSearchHisList(searchKey);
                    gotoSearch(searchKey);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, a box holding only spaces counts as empty and shows history
                // instead of fetching suggestions. Every non-empty edit sends a new suggestion
                // request.
                searchKey = s.toString().trim();
                if(searchKey.length() == 0) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    searchSuggView.setVisibility(View.GONE);
                    historyView.setVisibility(View.VISIBLE);
                    loadHistroyInfo();
                } else {
                    searchSuggView.setVisibility(View.VISIBLE);
                    historyView.setVisibility(View.GONE);
                    clearBtn.setVisibility(View.VISIBLE);
                    getSearchSuggList();
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ENTER and DPAD_CENTER are reported as handled on both key down and key up. The
                // search itself runs only on ACTION_UP, so one press searches once.
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        searchKey = searchEdit.getEditableText().toString().trim();
                        if (TextUtils.isEmpty(searchKey)) {
                            // With blank text the key-up is returned as unhandled, so the default
                            // key handling still receives it.
                            return false;
                        }
                        SharedPreUtility.getSharedPre(context).addSearchHisList(searchKey);
                        gotoSearch(searchKey);
                    }
                    return true;
                }
                return false;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged with an empty string. The lines
                // below set the same history-mode state directly.
                searchEdit.getText().clear();
                searchKey = "";
                clearBtn.setVisibility(View.INVISIBLE);
                searchSuggView.setVisibility(View.GONE);
                historyView.setVisibility(View.VISIBLE);
                loadHistroyInfo();
            }
        });

        View searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getEditableText().toString().trim();
                if(TextUtils.isEmpty(searchKey)) {
                    return ;
                }
                SharedPreUtility.getSharedPre(context).addSearchHisList(searchKey);
                gotoSearch(searchKey);
            }
        });

        // Each market callback updates the label, hint, marketType and type together. It then
        // persists type so the next onCreate restores the choice.
        searchOtherMarketDialog = new SearchOtherMarketDialog(this);
        searchOtherMarketDialog.setOnTaobaoClickListener(new SearchOtherMarketDialog.OnTaobaoClickListener() {
            @Override
            public void onTaobaoClick() {
                marketInfoView.setText("淘宝");
                searchEdit.setHint("去淘宝搜索");
                marketType = MarketType.TAOBAO;
                type = "taobao";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnJDClickListener(new SearchOtherMarketDialog.OnJDClickListener() {
            @Override
            public void onJDClick() {
                marketInfoView.setText("京东");
                searchEdit.setHint("去京东搜索");
                marketType = MarketType.JD;
                type = "jd";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnAmazonClickListener(new SearchOtherMarketDialog.OnAmazonClickListener() {
            @Override
            public void onAmazonClick() {
                marketInfoView.setText("亚马逊");
                searchEdit.setHint("去亚马逊搜索");
                marketType = MarketType.AMAZON;
                type = "amazon";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnYhdClickListener(new SearchOtherMarketDialog.OnYhdClickListener() {
            @Override
            public void onYhdClick() {
                marketInfoView.setText("一号店");
                searchEdit.setHint("去一号店搜索");
                marketType = MarketType.YHD;
                type = "yhd";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnSuningClickListener(new SearchOtherMarketDialog.OnSuningClickListener() {
            @Override
            public void onSuningClick() {
                marketInfoView.setText("苏宁");
                searchEdit.setHint("去苏宁搜索");
                marketType = MarketType.SUNING;
                type = "suning";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnYixunClickListener(new SearchOtherMarketDialog.OnYixunClickListener() {
            @Override
            public void onYixunClick() {
                marketInfoView.setText("易迅");
                searchEdit.setHint("去易迅搜索");
                marketType = MarketType.YIXUN;
                type = "yixun";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnGallaVanClickListener(new SearchOtherMarketDialog.OnGallaVanClickListener() {
            @Override
            public void onGallaVanClick() {
                marketInfoView.setText("购物党");
                searchEdit.setHint("去购物党搜索");
                marketType = MarketType.GALLAVAN;
                type = "gallavan";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        searchOtherMarketDialog.setOnDangdangClickListener(new SearchOtherMarketDialog.OnDangdangClickListener() {
            @Override
            public void onDangdangClick() {
                marketInfoView.setText("当当");
                searchEdit.setHint("去当当搜索");
                marketType = MarketType.DANGDANG;
                type = "dangdang";
                SharedPreUtility.getSharedPre(context).setMarketSearchType(type);
            }
        });
        // Opens the market chooser through the managed-dialog mechanism, which calls
        // onCreateDialog with this id.
        findViewById(R.id.search_maret_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SHOW_OTHER_MARKET_DIALOG);
            }
        });
    }

    /**
     * Reloads history from shared preferences into historyList and the adapter, and sets the
     * footer message by whether the list is empty. It always ends with history shown and
     * suggestions hidden, so calling it is enough to switch the screen back to history mode.
     */
    private void loadHistroyInfo() {
        historyList = SharedPreUtility.getSharedPre(context).getSearchHisList();
        historyAdapter.clear();
        historyAdapter.addGroup("", historyList);
        historyAdapter.setHasMore(false);
        historyAdapter.setLoadingMore(false);
        historyAdapter.notifyDataSetChanged();
        if(historyList.size() == 0){
            historyView.setVisibility(View.VISIBLE);
            historyInfoView.setText("暂无搜索历史");
        } else {
            historyInfoView.setText("清空搜索历史");
            historyView.setVisibility(View.VISIBLE);
        }
        searchSuggView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when searchKey is blank. Otherwise it switches to suggestion mode and sends a
     * GetSearchSuggOperation through the scheduler. On success it replaces searchSuggList, refills
     * the adapter and sets the list status to IDLE; a failure shows the network-error toast.
     */
    private void getSearchSuggList() {
        if(!TextUtils.isEmpty(searchKey)) {
            historyView.setVisibility(View.GONE);
            searchSuggView.setVisibility(View.VISIBLE);

            getScheduler().sendOperation(new GetSearchSuggOperation(searchKey, new WebOperation.WebOperationCallback() {
                @SuppressWarnings("unchecked")
                public void operationExecutedSuccess(
                        WebOperation operation,
                        WebOperation.WebOperationRequestResult data) {
                    // The response is cast unchecked to a string list. A null result is routed to
                    // the failure callback, so it produces the same toast as a network error.
                    ArrayList<String> result = (ArrayList<String>) data.getResponseContent();
                    if (result == null) {
                        operationExecutedFailed(operation, null);
                    } else {
                        searchSuggList = result;

                        searchSuggAdapter.clear();
                        searchSuggAdapter.addGroup("", searchSuggList);
                        searchSuggAdapter.setHasMore(false);
                        searchSuggAdapter.setLoadingMore(false);
                        searchSuggAdapter.notifyDataSetChanged();
                        searchSuggListView.setStatus(CommonListView.ListStatus.IDLE);
                    }
                }

                public void operationExecutedFailed(WebOperation operation,
                                                    Exception exception) {
                    Toast.makeText(SearchActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }

    /**
     * Setting text fires the text watcher. A non-empty value therefore also starts a suggestion
     * fetch, and an empty one switches to history.
     */
    public void setSearchEdit(String content) {
        searchEdit.setText(content);
    }

    /**
     * Android calls this once per id for managed dialogs and reuses the result. showDialog
     * therefore shows the market dialog instance built in onCreate, and other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SHOW_OTHER_MARKET_DIALOG:
                dialog = searchOtherMarketDialog.getDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the search URL for the current marketType by appending the URL-encoded query to a
     * fixed prefix, then opens it through ActivityUtility with an empty third argument. A blank
     * query returns at once, and an unsupported encoding returns without navigating. For example,
     * UTF-8 encoding turns "red shoes" into "red+shoes" and turns each non-ASCII character into
     * percent escapes of its UTF-8 bytes.
     */
    private void gotoSearch(String searchKey) {
        if(TextUtils.isEmpty(searchKey.trim())) return;
        StringBuffer sb = new StringBuffer();
        switch (marketType) {
            case TAOBAO:
                sb.append("http://s.m.taobao.com/search.htm?q=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case TMALL:
                sb.append("http://s.m.tmall.com/search.htm?q=");
                try {
                    // This case encodes with GBK instead of UTF-8, so the same non-ASCII query
                    // produces different percent escapes than in the other cases.
                    sb.append(URLEncoder.encode(searchKey, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case JD:
                sb.append("http://m.jd.com/ware/search.action?keyword=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case AMAZON:
                sb.append("http://www.amazon.cn/gp/aw/s/ref=is_box_?__mk_zh_CN=%E4%BA%9A%E9%A9%AC%E9%80%8A%E7%BD%91%E7%AB%99&k=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case YHD:
                // This prefix has no query parameter. The encoded query is appended straight onto
                // the path.
                sb.append("http://m.yhd.com/search/k");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case SUNING:
                sb.append("http://m.suning.com/emall/snmwsearch?keywords=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case YIXUN:
                sb.append("http://m.yixun.com/t/list/?keyword=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
            case DANGDANG:
                sb.append("http://m.dangdang.com/touch/search.php?keyword=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException error) {
                    return;
                }
                break;
            case GALLAVAN:
                sb.append("http://m.gallavan.com/#/search/?s_product=");
                try {
                    sb.append(URLEncoder.encode(searchKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                break;
        }
        // Navigation happens only when the switch has appended a prefix.
        if(!TextUtils.isEmpty(sb.toString())) {
            ActivityUtility.gotoMyWebViewActivity(this, sb.toString(), "");
        }

    }
}
