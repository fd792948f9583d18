/*
 * Sets up a BaseSaleHomeFragment for the SpSale type with a ZdmAdapter and a ZhiDeMaiModel,
 * registers itself through setFilterCallback, and only then calls initModel with the sale_zdm_sp
 * title.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.ZdmAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.ZhiDeMaiModel;

public class SpSaleHomeFragment extends BaseSaleHomeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ZdmAdapter(getContext());
        mModel = new ZhiDeMaiModel(BaseSaleModel.SaleModelType.SpSale);

        setFilterCallback(this);

        initModel(getString(R.string.sale_zdm_sp));
    }
}
