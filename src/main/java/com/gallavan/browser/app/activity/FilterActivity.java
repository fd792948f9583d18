/*
 * Filter picker that receives filter sections as Parcelable headers plus their items as a JSON
 * list of lists, one inner list per header in the same order. Tapping an item toggles it as its
 * section's selection. Tapping a section header flips its showMore flag, and a clear-all footer is
 * shown only while some section has a selection. Done returns the edited headers under
 * FILTER_HEADER with result code FILTER_RESULT_CODE. The list and adapter exist only when the
 * intent carried extras.
 */
package com.gallavan.browser.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.FilterAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.gallavan.browser.app.view.SimpleDividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity implements FilterAdapter.FilterAdapterCallback {

    /**
     * Used as the setResult code in place of RESULT_OK, so the caller must compare against this
     * value.
     */
    public static final int FILTER_RESULT_CODE = 10001;

    public static final String FILTER_HEADER = "FILTER_HEADER";
    public static final String FILTER_ITEM = "FILTER_ITEM";
    public static final String SALE_COLOR = "SALE_COLOR";
    public static final String SALE_TYPE = "SALE_TYPE";

    private FilterAdapter mAdapter;
    /**
     * Outer index matches the section index in mHeaders; inner index is the item within that
     * section.
     */
    private List<List<BaseSaleNetwork.FilterItem>> mCells;
    /**
     * Mutated in place by selection and clear-all actions, then returned as-is from the done
     * button.
     */
    private List<BaseSaleModel.FilterHeader> mHeaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView saleTypeName = (TextView) findViewById(R.id.filter_sale_type_name);
        TextView filterDone = (TextView) findViewById(R.id.filter_done);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.filter_recycler_view);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // mHeaders is the list returned by getParcelableArrayList, an ArrayList, which the
                // cast relies on.
                intent.putParcelableArrayListExtra(
                        FILTER_HEADER, (ArrayList<? extends Parcelable>) mHeaders);
                setResult(FILTER_RESULT_CODE , intent);
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(this, 16, true));
        // The row's view type is passed along so clicks can be told apart as cells or section
        // headers.
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this) {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                detectListItemClickEvent(position, viewType);
            }
        });


        Bundle bundle = getIntent().getExtras();
        if (null != bundle && !bundle.isEmpty()) {
            saleTypeName.setText(bundle.getString(SALE_TYPE));
            // SALE_COLOR tints the done text and is also handed to the adapter.
            filterDone.setTextColor(bundle.getInt(SALE_COLOR));

            List<BaseSaleModel.FilterHeader> headers
                    = bundle.<BaseSaleModel.FilterHeader>
                    getParcelableArrayList(FILTER_HEADER);
            FilterAdapter adapter = new FilterAdapter(this, bundle.getInt(SALE_COLOR));
            adapter.setCallback(this);

            String itemJSON = bundle.getString(FILTER_ITEM);
            Gson gson = new Gson();
            // A TypeToken subclass keeps the nested generic type that erasure would lose, so Gson
            // builds FilterItem objects rather than maps.
            List<List<BaseSaleNetwork.FilterItem>> cells
                    = gson.<List<List<BaseSaleNetwork.FilterItem>>> fromJson(itemJSON,
                    new TypeToken<List<List<BaseSaleNetwork.FilterItem>>> () {}.getType());

            adapter.setSections(headers);
            adapter.setCells(cells);
            recyclerView.setAdapter(adapter);

            // Later click handling edits these same list objects, so the adapter is re-fed them
            // rather than copies.
            mHeaders = headers;
            mCells = cells;
            mAdapter = adapter;
            showClearAllBtnIfNeed();
        }

    }

    private void detectListItemClickEvent(int position, int viewType) {

        // Maps the flat adapter position to an index path: [0] is the section, shared by mHeaders
        // and mCells, and [1] is the item within it.
        int[] indexPath = mAdapter.getIndexPath(position);

        if (viewType == FilterAdapter.ViewType.Cell.ordinal()) {
            BaseSaleNetwork.FilterItem item = mCells.get(indexPath[0]).get(indexPath[1]);
            // Tapping the selected item again clears it. For example, if section 0 has selectedKey
            // "a", tapping "a" resets it to "" and the default name, while tapping "b" selects
            // "b". An empty key is what showClearAllBtnIfNeed treats as no selection.
            if (item.key.equals(mHeaders.get(indexPath[0]).selectedKey)) {
                mHeaders.get(indexPath[0]).selectedKey = "";
                mHeaders.get(indexPath[0]).selectedName = "全部";
            } else {
                mHeaders.get(indexPath[0]).selectedKey = item.key;
                mHeaders.get(indexPath[0]).selectedName = item.name;
            }

            mAdapter.setSections(mHeaders);
            mAdapter.setCells(mCells);
            mAdapter.notifyDataSetChanged();
            showClearAllBtnIfNeed();

        } else if (viewType == FilterAdapter.ViewType.Section.ordinal()) {
            // Selection is unchanged here, so only sections are re-set and the footer check is
            // skipped.
            mHeaders.get(indexPath[0]).showMore = !mHeaders.get(indexPath[0]).showMore;

            mAdapter.setSections(mHeaders);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void filterDidClearAll() {

        for (int i = 0; i < mHeaders.size(); i++) {
            mHeaders.get(i).selectedKey = "";
            mHeaders.get(i).selectedName = "全部";
        }
        mAdapter.setFooterEnable(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Enables the footer at the first section with a non-empty selectedKey and returns; only when
     * every key is empty is it disabled. Both paths refresh the adapter.
     */
    private void showClearAllBtnIfNeed() {
        for (int i = 0; i < mHeaders.size(); i++) {
            if (!mHeaders.get(i).selectedKey.isEmpty()) {
                mAdapter.setFooterEnable(true);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }

        mAdapter.setFooterEnable(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Manual page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
