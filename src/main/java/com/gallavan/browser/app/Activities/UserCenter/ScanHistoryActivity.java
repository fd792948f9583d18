/*
 * Shows the locally stored scan history as a list, newest first, and opens a Taobao search for
 * whichever barcode the user taps. onCreate sets up the list and adapter, creates barcodeList and
 * then calls loadData. loadData parses the saved history string on a background thread into
 * barcodeList. It then hands off to showListView on the UI thread, which fills the adapter and
 * sets the list status. Tapping an entry or pressing back leaves the screen.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.Adapter.ScanHistoryAdapter;
import com.gallavan.browser.app.Model.Barcode;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.HelperUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;

import java.util.ArrayList;

public class ScanHistoryActivity extends GallaVanBrowserActivity {

    private ScanHistoryAdapter adapter;
    private CommonRefreshableListView commonListView;
    /**
     * Filled by the background loader in loadData and read by showListView and the item click
     * handler; it must be created before loadData runs.
     */
    private ArrayList<Barcode> barcodeList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_history_view);

        navigationBar.setTitle("扫描历史");

        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadData();
            }
        });

        // All history is local and parsed in one pass, so pull-to-refresh and paging are both
        // switched off.
        commonListView.getListView().setRefreshEnabled(false);
        commonListView.getListView().setLoadMoreEnabled(false);

        adapter = new ScanHistoryAdapter(this);
        commonListView.getListView().setAdapter(adapter);

        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code maps list position 1 to barcodeList index 0, so adapter positions are
                // one ahead of the list.
                Barcode barcode = barcodeList.get(position - 1);
                if (HelperUtility.isBook(barcode.barcodeValue)) {
                    ActivityUtility.gotoSearchByTaobaoActivity(ScanHistoryActivity.this, barcode.barcodeValue);
                } else {
                    ActivityUtility.gotoSearchByTaobaoActivity(ScanHistoryActivity.this, barcode.barcodeValue);
                }
                // The search screen replaces this one, so back from it does not return here.
                ScanHistoryActivity.this.finish();
            }
        });

        // Created before loadData so the worker thread has a list to append to.
        barcodeList = new ArrayList<>();
        loadData();

        findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
        new Thread() {
            public void run() {
                // 获取扫描历史
                try {
                    String barcodeHistoryStr = SharedPreUtility.getSharedPre(ScanHistoryActivity.this).getScanHistory();

                    // Entries are separated by ";; " and fields by "; ". For example, "123; Book;;
                    // 456; " gives the entries "123; Book" and "456; ".
                    String[] barcodes = barcodeHistoryStr.split(";; ");
                    int size = barcodes.length;

                    // Walks backwards so the last-stored entry is shown first.
                    for (int i = size - 1; i >= 0; i--) {
                        // The limit of -1 keeps trailing empty strings, so "456; " yields ["456",
                        // ""] with an empty title. An entry with no "; " has no index 1 and
                        // throws. An empty history string ends the same way, leaving the list
                        // empty.
                        String[] barcodeAry = barcodes[i].split("; ", -1);
                        Barcode barcode = new Barcode();
                        barcode.barcodeValue = barcodeAry[0];
                        barcode.title = barcodeAry[1];
                        barcodeList.add(barcode);
                    }

                } catch (Exception e) {
                }

                // Adapter and view changes must happen on the UI thread, so the result is posted
                // back.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showListView();
                    }
                });
            }
        }.start();
    }

    private void showListView() {
        adapter.clear();
        adapter.addGroup("", barcodeList);
        adapter.setLoadingMore(false);

        commonListView.getListView().requestLayout();
        commonListView.getListView().setSelection(0);

        // An empty list, including one left by a parse exception, switches the view to its
        // no-content message.
        if (barcodeList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }

    public void onBackPressed() {
        // Back always goes to the tab host with index 2 rather than to the previous screen.
        ActivityUtility.gotoTabHostActivity(this, 2);
        finish();
    }
}
