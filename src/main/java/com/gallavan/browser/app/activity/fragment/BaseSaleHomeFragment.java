/*
 * Adds a header above the sale list with a title, a search bar, a filter button and a class filter
 * panel, using the fragment_home_sale layout. It reuses initRootView for the list, then sets up
 * mSaleClassFilterView, which dataChanged reloads after each change. As a FilterResultCallback it
 * keeps the filter button's selected state matching whether filters are active, once a subclass
 * registers it through setFilterCallback.
 */
package com.gallavan.browser.app.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.activity.SearchActivity;
import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.view.SaleClassFilterView;

public class BaseSaleHomeFragment extends BaseSaleFragment implements BaseSaleFragment.FilterResultCallback {

    protected ImageView mFilterBtn;

    @Override
    public void updateFilter(boolean isSelected) {
        mFilterBtn.setSelected(isSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home_sale, container, false);
        initRootView(rootView);
        // Uses mModel here, so the subclass must have created it in onCreate, which runs before
        // onCreateView.
        mSaleClassFilterView = (SaleClassFilterView) rootView.findViewById(R.id.sale_class_filter_view);
        mSaleClassFilterView.setAdapter(new SaleClassFilterView.SaleClassFilterAdapter() {
            @Override
            public BaseSaleNetwork.ClassFilterData getData() {
                return mModel.getClassFilterData();
            }
        });
        // A picked class goes to classDidSelected, which stores it and reloads.
        mSaleClassFilterView.setCallback(this);
        mSaleClassFilterView.initView((RelativeLayout) rootView.findViewById(R.id.sale_class_filter_panel), mModel.getModelColor());

        TextView mTitle = (TextView) rootView.findViewById(R.id.title);
        mTitle.setText(mModel.getModelName());
        mTitle.setTextColor(mModel.getModelColor());

        RelativeLayout mSearchBtn = (RelativeLayout) rootView.findViewById(R.id.searchbar);
        mFilterBtn = (ImageView) rootView.findViewById(R.id.sale_filter);
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 筛选按钮
                detectFilterBtnEvent();
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // The model type travels as its ordinal, so SearchActivity has to map the int back
                // to the enum.
                intent.putExtra("SEARCH_TYPE", mModel.getModelType().ordinal());
                startActivity(intent);
            }
        });
        return rootView;
    }
}
