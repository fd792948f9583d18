/*
 * Header variant of the GTao list with the same adapter and model, which also registers itself so
 * the header filter button follows the selection.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.ZdmAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.ZhiDeMaiModel;

public class GTaoHomeFragment extends BaseSaleHomeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ZdmAdapter(getContext());
        mModel = new ZhiDeMaiModel(BaseSaleModel.SaleModelType.GTao);

        // Registered before initModel so any later filter result reaches updateFilter.
        setFilterCallback(this);
        initModel(getString(R.string.sale_zdm_ht));
    }

}
