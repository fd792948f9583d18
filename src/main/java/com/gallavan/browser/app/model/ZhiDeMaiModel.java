/*
 * Loads pages of sale products filtered by market, brand and tag, following the same request and
 * reply pattern as the other sale models. The is_haitao parameter comes from the model type, and
 * the other filters start empty. All three filter item lists begin empty, and each successful
 * reply replaces them, so the choices offered come from the server. syncFilter copies each
 * header's selected key into the request parameters before a request is sent.
 */
package com.gallavan.browser.app.model;

import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.network.ZhiDeMaiNetwork;
import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;

public class ZhiDeMaiModel extends BaseSaleModel implements BaseSaleNetwork.BaseSaleNetworkCallback {

    public ZhiDeMaiModel(SaleModelType type) {
        super(type);
        // Uses the enum ordinal, so reordering SaleModelType constants changes the value sent.
        networkParams.put("is_haitao", String.valueOf(type.ordinal()));
        networkParams.put("site_id", "");
        networkParams.put("brand", "");
        initFilterHeader();
        initFilterItem();
    }

    @Override
    protected void requestNetwork(Object userInfo) {
        super.requestNetwork(userInfo);
        syncFilter();
        BaseSaleNetwork network = new ZhiDeMaiNetwork();
        network.setCallback(this);
        network.setUserInfo(userInfo);
        network.requestData(networkParams);
        this.network = network;
    }

    @Override
    public void saleNetwork(Network.State state, Object result, Object userInfo) {
        if (state == Network.State.Cancelled) {
            if (callback != null) {
                callback.dataChanged(false, Network.State.Cancelled, userInfo);
            }
        } else {
            // Any finished outcome other than Cancelled releases the request reference before the
            // callback runs.
            network = null;
            if (state == Network.State.NoConnection) {
                if (callback != null) {
                    callback.dataChanged(false, Network.State.NoConnection, userInfo);
                }
            } else if (state == Network.State.CannotConnect) {
                if (callback != null) {
                    callback.dataChanged(false, Network.State.CannotConnect, userInfo);
                }
            } else if (state == Network.State.Success) {
                ZhiDeMaiNetwork.ZhiDeMaiNetworkResult networkResult = (ZhiDeMaiNetwork.ZhiDeMaiNetworkResult) result;
                totalCount = networkResult.totalCount;
                // First page means hasLastUpdateTime is false; it triggers clearing old products
                // and sets the class filter's needUpdate flag.
                boolean firstPage = !hasLastUpdateTime();
                if (networkResult.products.size() < NUM_OF_DATA) {
                    dataHasMore = false;
                } else {
                    dataHasMore = true;
                }
                if (firstPage && !data.isEmpty()) {
                    data.clear();
                }
                for (int i = 0; i < networkResult.products.size(); i++) {
                    ZhiDeMaiNetwork.ZhiDeMaiProduct product = networkResult.products.get(i);
                    // Duplicates from overlapping pages are skipped by the product's equals.
                    if (!data.contains(product)) {
                        data.add(product);
                    }
                }
                classFilterData = networkResult.classDatas;
                // Indices 0, 1 and 2 follow the header order Market, Brand, Tag set in
                // initFilterHeader; changing one order without the other mismatches headers and
                // item lists.
                filterItems.set(0, networkResult.marketDatas);
                filterItems.set(1, networkResult.brandDatas);
                filterItems.set(2, networkResult.tagDatas);
                classFilterData.needUpdate = firstPage;
                if (callback != null) {
                    callback.dataChanged(true, Network.State.Success, userInfo);
                }
            }
        }
    }

    private void syncFilter() {

        for (FilterHeader header:
             filterHeaders) {

            // Selected keys are sent unchanged, with an empty key leaving that filter unset.
            if (header.keyName.equals("Brand")) {
                networkParams.put("brand", header.selectedKey);
            } else if (header.keyName.equals("Market")) {
                networkParams.put("site_id", header.selectedKey);
            } else if (header.keyName.equals("Tag")) {
                networkParams.put("tag", header.selectedKey);
            }

        }

    }

    private void initFilterHeader() {
        FilterHeader marketHeader = new FilterHeader("Market", "商城", true, "", "全部");
        FilterHeader brandHeader = new FilterHeader("Brand", "品牌", false, "", "全部");
        FilterHeader tagHeader = new FilterHeader("Tag", "标签", false, "", "全部");

        filterHeaders.add(marketHeader);

        filterHeaders.add(brandHeader);

        filterHeaders.add(tagHeader);

    }

    private void initFilterItem() {

        // Three placeholders are needed because List.set in saleNetwork throws for an index that
        // does not yet exist.
        filterItems.add(new ArrayList<>());

        filterItems.add(new ArrayList<>());

        filterItems.add(new ArrayList<>());

    }

}
