/*
 * Lists previously viewed products held in memory, in a list with pull-to-refresh and load-more
 * turned off. A long press asks for confirmation and then removes that entry and rebuilds the
 * adapter from the remaining list.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.ProductHistoryListItemAdapter;
import com.gallavan.browser.app.Model.Product;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;

import java.util.ArrayList;

public class ProductHistoryActivity extends GallaVanBrowserNetworkActivity {
    private CommonRefreshableListView listView;
    private ProductHistoryListItemAdapter adapter;
    /**
     * Backing list for the adapter; in this class it starts empty and is changed only by
     * deletions.
     */
    private ArrayList<Product> productList = new ArrayList<Product>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_history_view);

        listView = new CommonRefreshableListView(this, null);
        listView.getListView().setLoadMoreEnabled(false);
        listView.getListView().setRefreshEnabled(false);
        adapter = new ProductHistoryListItemAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one to find the adapter item, so position 1
                // maps to item 0.
                Object obj = parent.getItemAtPosition(position - 1);
                if (obj instanceof Product) {
                    Product product = (Product)obj;
                    int productType = product.productType;
                }
            }
        });
        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position - 1);
                if (obj instanceof Product) {
                    Product product = (Product)obj;
                    // The shifted index is passed along, so the same index later picks the entry
                    // to remove from productList.
                    deleteProductHistory(position - 1, product);
                }
                return false;
            }
        });

        loadData();

        findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the adapter from productList as one unnamed group, then shows EMPTY when the list
     * has no items and IDLE otherwise.
     */
    private void loadData() {
        listView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
        adapter.clear();
        adapter.addGroup("", productList);
        listView.getListView().requestLayout();
        if (productList.size() == 0) {
            listView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
        else {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        }
    }

    private void deleteProductHistory(final int position, Product product) {
        // Removal happens only on the positive button; the negative button has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(ProductHistoryActivity.this).setTitle("删除该浏览历史?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes by the index captured at long-press time, then rebuilds the adapter from
                // the shortened list so the rows match productList again.
                productList.remove(position);

                adapter.clear();
                adapter.addGroup("", productList);
                listView.getListView().requestLayout();
            }
        }).setNegativeButton("取消", null).show();
    }
}
