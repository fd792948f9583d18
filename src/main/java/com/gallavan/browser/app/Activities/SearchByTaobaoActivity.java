/*
 * Resolves a scanned value into a product title on the server, then opens the chosen marketplace's
 * mobile search for that title in the in-app web view. onCreate reads a market key from shared
 * preferences to pick both the heading and the MarketType, builds the list, and then calls
 * searchBarcode. On success, searchBarcode records scan history and does one of two things: it
 * stores the returned title and hands off to gotoSearch, or, when no title comes back, it forwards
 * to the barcode submission screen. Both paths finish this activity. On this path the list only
 * shows a loading or error status, and its retry listener reruns searchBarcode; showListView fills
 * it from the rows loadData fetches, and tapping a row opens that product's url.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.ProductItemSearchByTaobaoAdapter;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetSearchProductListOperation;
import com.gallavan.browser.app.Network.WebOperations.SearchByTaobaoOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.HelperUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;
import com.gallavan.browser.app.View.RefreshableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchByTaobaoActivity extends GallaVanBrowserNetworkActivity {

    /**
     * Intent extra key for the scanned value, which searchBarcode sends to the server and
     * addScanHistory stores.
     */
    public static final String SEARCHVALUE = "SEARCH_VALUE";

    private CommonRefreshableListView commonListView;
    private ProductItemSearchByTaobaoAdapter adapter;
    private String searchValue;
    /**
     * Assigned only in searchBarcode's success callback from the server's title_by_scanner;
     * gotoSearch and loadData read it, so they must run after that callback. The local title in
     * onCreate is a separate variable used just for the heading.
     */
    private String title;

    /**
     * Defaults to TAOBAO and is overwritten in onCreate before any URL is built; gotoSearch
     * switches on it to choose the URL prefix and encoding.
     */
    private SearchActivity.MarketType marketType = SearchActivity.MarketType.TAOBAO;
    private String type  = "taobao";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_by_taobao_view);

        // The stored key picks both the market and the heading text; a key matching none of the
        // branches falls to the final else and behaves like taobao.
        type = SharedPreUtility.getSharedPre(this).getMarketSearchType();
        String title = "";
        if (type.equals("taobao")) {
            marketType = SearchActivity.MarketType.TAOBAO;
            title = "淘宝";
        } else if (type.equals("tmall")) {
            marketType = SearchActivity.MarketType.TMALL;
            title = "天猫";
        } else if (type.equals("jd")) {
            marketType = SearchActivity.MarketType.JD;
            title = "京东";
        } else if (type.equals("amazon")) {
            marketType = SearchActivity.MarketType.AMAZON;
            title = "亚马逊";
        } else if (type.equals("yhd")) {
            marketType = SearchActivity.MarketType.YHD;
            title = "一号店";
        } else if (type.equals("suning")) {
            marketType = SearchActivity.MarketType.SUNING;
            title = "苏宁";
        } else if (type.equals("yixun")) {
            marketType = SearchActivity.MarketType.YIXUN;
            title = "易迅";
        } else if (type.equals("dangdang")) {
            marketType = SearchActivity.MarketType.DANGDANG;
            title = "当当";
        } else if (type.equals("gallavan")) {
            marketType = SearchActivity.MarketType.GALLAVAN;
            title = "购物党";
        }else {
            marketType = SearchActivity.MarketType.TAOBAO;
            title = "淘宝";
        }
        ((TextView)findViewById(R.id.title)).setText(title+"搜索结果");

        searchValue = getIntent().getStringExtra(SEARCHVALUE);

        // Only the retry callback does anything: it reruns searchBarcode after an error status.
        // The refresh and load-more handlers are empty, and both gestures are disabled just below.
        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                searchBarcode();
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        commonListView.getListView().setLoadMoreEnabled(false);
        commonListView.getListView().setRefreshEnabled(false);

        adapter = new ProductItemSearchByTaobaoAdapter(this);
        commonListView.getListView().setAdapter(adapter);

        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item lookup uses the click position minus one, so click position 1 reads
                // adapter item 0; rows that are not ProductSearchByTaobao are ignored.
                Object object = parent.getItemAtPosition(position - 1);
                if (object instanceof SearchByTaobaoOperation.ProductSearchByTaobao) {
                    SearchByTaobaoOperation.ProductSearchByTaobao product = (SearchByTaobaoOperation.ProductSearchByTaobao) object;
                    ActivityUtility.gotoMyWebViewActivity(SearchByTaobaoActivity.this, product.url, "");
                }
            }
        });

        // The lookup starts only after the list, adapter and click handler exist, because its
        // callbacks set the list status.
        searchBarcode();
    }

    /**
     * Shows the loading status, then asks the server to resolve searchValue; only searchValue
     * varies per request, and every other argument is a fixed literal.
     */
    private void searchBarcode() {
        commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
        getScheduler().sendOperation(new GetSearchProductListOperation(searchValue, "", "","","","",1,10,0,true,true,false,new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                GetSearchProductListOperation.SearchProductData result = (GetSearchProductListOperation.SearchProductData) data.getResponseContent();
                // A null response body is routed to the failure branch, so the list shows the
                // error status and the retry listener can run the lookup again.
                if (result == null) {
                    operationExecutedFailed(operation, null);
                } else {
                    // A non-empty title_by_scanner becomes the marketplace query, and history
                    // records it together with the scanned value.
                    if (!TextUtils.isEmpty(result.title_by_scanner)) {
                        addScanHistory(result.title_by_scanner);
                        title = result.title_by_scanner;
                        gotoSearch();
                    } else {
                        // With no title, history still records the scanned value with an empty
                        // title. The user is then sent to submit the barcode, along with the firm
                        // name and the original value, and finish removes this screen.
                        addScanHistory("");
                        ActivityUtility.gotoSubmitBarcodeActivity(SearchByTaobaoActivity.this, result.title_by_scanner, result.firm_name, searchValue);
                        finish();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception e) {
                commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
            }
        }));
    }

    /**
     * Pairs each history entry with the current searchValue, so it must not run before onCreate
     * reads the intent extra.
     */
    private void addScanHistory(String title) {
        HelperUtility.addHisScan(this, searchValue, title);
    }

    private void loadData(boolean isRefresh) {
        // Fetches product rows for the stored title and passes them to showListView; a null list
        // goes through the failure branch to the error status.
        getScheduler().sendOperation(new SearchByTaobaoOperation(title, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                ArrayList<SearchByTaobaoOperation.ProductSearchByTaobao> result = (ArrayList<SearchByTaobaoOperation.ProductSearchByTaobao>) data.getResponseContent();
                if (result == null) {
                    operationExecutedFailed(operation, null);
                } else {
                    showListView(result);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception e) {
                commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
            }
        }));
    }

    /**
     * Replaces the adapter contents with one unnamed group, marks that no further pages exist, and
     * scrolls to the top. It then sets IDLE for a non-empty list, or EMPTY with the no_content
     * message when the size is 0.
     */
    private void showListView(ArrayList<SearchByTaobaoOperation.ProductSearchByTaobao> productList) {
        adapter.clear();
        adapter.addGroup("",productList);
        adapter.setHasMore(false);
        adapter.setLoadingMore(false);
        commonListView.getListView().requestLayout();
        commonListView.getListView().setSelection(0);

        if (productList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }

    /**
     * Builds the selected market's mobile search URL by appending the URL-encoded title to a fixed
     * prefix. For example, with UTF-8 a title of "a b" is appended as "a+b". If encoding throws,
     * the method returns before opening anything, so this screen stays on its loading status.
     */
    private void gotoSearch() {
        StringBuffer sb = new StringBuffer();
        switch (marketType) {
            case TAOBAO:
                sb.append("http://s.m.taobao.com/search.htm?q=");

                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }

                break;
            case TMALL:
                sb.append("http://s.m.tmall.com/search.htm?q=");
                try {
                    // This market's query is encoded as GBK rather than UTF-8, so a non-ASCII
                    // title produces different percent-escaped bytes than in the other cases.
                    sb.append(URLEncoder.encode(title,"GBK"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }
                break;
            case JD:
                sb.append("http://m.jd.com/ware/search.action?keyword=");
                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }

                break;
            case AMAZON:
                sb.append("http://www.amazon.cn/gp/aw/s/ref=is_box_?__mk_zh_CN=%E4%BA%9A%E9%A9%AC%E9%80%8A%E7%BD%91%E7%AB%99&k=");

                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }

                break;
            case YHD:
                // Here the encoded title is joined straight onto the path segment ending in k
                // rather than passed as a query parameter; a title of shoes gives a path ending in
                // kshoes.
                sb.append("http://m.yhd.com/search/k");

                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }

                break;
            case SUNING:
                sb.append("http://m.suning.com/emall/snmwsearch?keywords=");

                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }
                break;
            case YIXUN:
                sb.append("http://m.yixun.com/t/list/?keyword=");
                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }
                break;
            case DANGDANG:
                sb.append("http://m.dangdang.com/touch/search.php?keyword=");
                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }
                break;
            case GALLAVAN:
                sb.append("http://m.gallavan.com/#/search/?s_product=");
                try {
                    sb.append(URLEncoder.encode(title, "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    return;
                }
                break;
        }
        // Finishing after the launch means that going back from the web view does not return to
        // this screen.
        ActivityUtility.gotoMyWebViewActivity(SearchByTaobaoActivity.this, sb.toString(), "");
        finish();
    }

    /**
     * super.onBackPressed finishes this screen as usual, and then the home activity is also
     * started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtility.gotoHomeActivity(this);
    }

}
