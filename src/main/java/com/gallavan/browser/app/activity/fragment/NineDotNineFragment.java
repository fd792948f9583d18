/*
 * Sets up a BaseSaleFragment with a NineDotNineAdapter and a Nine-type NineDotNineModel, assigned
 * to the inherited fields after the base onCreate and before initModel receives the sale_nine
 * title string.
 */
package com.gallavan.browser.app.activity.fragment;

import android.os.Bundle;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.NineDotNineAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.NineDotNineModel;

public class NineDotNineFragment extends BaseSaleFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new NineDotNineAdapter(getContext());
        mModel = new NineDotNineModel(BaseSaleModel.SaleModelType.Nine);

        initModel(getString(R.string.sale_nine));
    }

}
