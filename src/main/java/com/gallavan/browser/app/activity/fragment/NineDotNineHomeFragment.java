/*
 * Sets up a BaseSaleHomeFragment with a NineDotNineAdapter and a Nine-type NineDotNineModel, then
 * registers itself through setFilterCallback, and only after both calls initModel with the
 * sale_nine title.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.NineDotNineAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.NineDotNineModel;

public class NineDotNineHomeFragment extends BaseSaleHomeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new NineDotNineAdapter(getContext());
        mModel = new NineDotNineModel(BaseSaleModel.SaleModelType.Nine);

        setFilterCallback(this);

        initModel(getString(R.string.sale_nine));
    }
}
