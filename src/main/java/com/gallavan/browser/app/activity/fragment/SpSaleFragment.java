/*
 * Sets up a BaseSaleFragment for the SpSale type: after the base onCreate it assigns a ZdmAdapter
 * and a ZhiDeMaiModel to the inherited fields, then calls initModel with the sale_zdm_sp title.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.ZdmAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.ZhiDeMaiModel;

public class SpSaleFragment extends BaseSaleFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ZdmAdapter(getContext());
        mModel = new ZhiDeMaiModel(BaseSaleModel.SaleModelType.SpSale);

        initModel(getString(R.string.sale_zdm_sp));
    }
}
