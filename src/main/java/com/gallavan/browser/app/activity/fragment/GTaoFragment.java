/*
 * Plain sale list for the GTao type: onCreate makes a ZdmAdapter and a ZhiDeMaiModel, then
 * initModel starts the first load before any view exists.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.ZdmAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.ZhiDeMaiModel;

public class GTaoFragment extends BaseSaleFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ZdmAdapter(getContext());
        mModel = new ZhiDeMaiModel(BaseSaleModel.SaleModelType.GTao);
        initModel(getString(R.string.sale_zdm_ht));
    }
}
