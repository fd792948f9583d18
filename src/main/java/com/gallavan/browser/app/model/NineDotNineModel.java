/*
 * Loads pages of sale products filtered by price range, market and tag, and merges each network
 * reply into the product list inherited from BaseSaleModel. The constructor seeds request
 * parameters and builds three filter headers plus three matching item lists, whose positions must
 * stay aligned. requestNetwork copies each header's selected key into the parameters before
 * sending. saleNetwork then updates paging state, products and filter data and notifies the
 * callback.
 */
package com.gallavan.browser.app.model;

import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.network.NineDotNineNetwork;
import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;
import java.util.List;

public class NineDotNineModel extends BaseSaleModel implements BaseSaleNetwork.BaseSaleNetworkCallback {

    public NineDotNineModel(SaleModelType type) {
        super(type);
        // Empty values make these keys present in the request before any filter is chosen.
        networkParams.put("is_tmall", "");
        networkParams.put("r_min", "");
        networkParams.put("r_max", "");
        initFilterHeader();
        initFilterItem();
    }

    @Override
    protected void requestNetwork(Object userInfo) {
        super.requestNetwork(userInfo);
        // Must run before requestData so the request carries the current filter selections rather
        // than the previous ones.
        syncFilter();
        BaseSaleNetwork network = new NineDotNineNetwork();
        network.setCallback(this);
        network.setUserInfo(userInfo);
        network.requestData(networkParams);
        // Keeps the request in progress on the model; saleNetwork clears this for every outcome
        // except Cancelled.
        this.network = network;
    }

    @Override
    public void saleNetwork(Network.State state, Object result, Object userInfo) {
        if (state == Network.State.Cancelled) {
            if (callback != null) {
                callback.dataChanged(false, Network.State.Cancelled, userInfo);
            }
        } else {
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
                NineDotNineNetwork.NineDotNineNetworkResult networkResult = (NineDotNineNetwork.NineDotNineNetworkResult) result;
                totalCount = networkResult.totalCount;
                // A reply counts as the first page when hasLastUpdateTime reports false, which
                // decides both whether old products are dropped and whether class filters are
                // refreshed.
                boolean firstPage = !hasLastUpdateTime();
                // A short page ends paging; a page of exactly NUM_OF_DATA products keeps
                // dataHasMore true even if the next page turns out empty.
                if (networkResult.products.size() < NUM_OF_DATA) {
                    dataHasMore = false;
                } else {
                    dataHasMore = true;
                }
                if (firstPage && !data.isEmpty()) {
                    data.clear();
                }
                for (int i = 0; i < networkResult.products.size(); i++) {
                    NineDotNineNetwork.NineDotNineProduct product = networkResult.products.get(i);
                    // Relies on the product's equals, so an item repeated across overlapping pages
                    // is kept only once, at its first position.
                    if (!data.contains(product)) {
                        data.add(product);
                    }
                }
                classFilterData = networkResult.classDatas;
                // Index 2 is the tag list, matching the third header added in initFilterHeader;
                // the price and market lists stay fixed.
                filterItems.set(2, networkResult.tagDatas);
                classFilterData.needUpdate = firstPage;
                if (callback != null) {
                    callback.dataChanged(true, Network.State.Success, userInfo);
                }
            }
        }
    }

    private void syncFilter() {

        for (FilterHeader header :
                filterHeaders) {

            if (header.keyName.equals("Price")) {

                if (header.selectedKey.isEmpty()) {
                    networkParams.put("r_min", "");
                    networkParams.put("r_max", "");
                } else {
                    // Expects keys shaped "min,max" as built in initFilterItem; for "10000,0"
                    // r_min becomes 10000 and the trailing 0 sends an empty r_max, meaning no
                    // upper bound.
                    String[] p = header.selectedKey.split(",");
                    networkParams.put("r_min", p[0]);
                    if (p[1].equals("0")) {

                        networkParams.put("r_max", "");
                    } else {
                        networkParams.put("r_max", p[1]);

                    }
                }


            } else if (header.keyName.equals("Market")) {
                // The market key is passed through unchanged: empty for all, "1" for the Tmall
                // option.
                networkParams.put("is_tmall", header.selectedKey);
            } else if (header.keyName.equals("Tag")) {
                networkParams.put("tag", header.selectedKey);
            }

        }

    }

    private void initFilterHeader() {
        FilterHeader priceRangeHeader = new FilterHeader("Price", "价格区间", true, "", "全部");
        FilterHeader marketHeader = new FilterHeader("Market", "商城", false, "", "全部");
        // Header order fixes which filterItems index each header uses: price 0, market 1, tag 2.
        FilterHeader tagHeader = new FilterHeader("Tag", "标签", false, "", "全部");

        filterHeaders.add(priceRangeHeader);

        filterHeaders.add(marketHeader);

        filterHeaders.add(tagHeader);

    }

    private void initFilterItem() {

        List<BaseSaleNetwork.FilterItem> priceRangeFilters = new ArrayList<>();
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("", "全部", 0));
        // Keys are 100 times the yuan amounts in the labels, so "0,1000" means under 10 yuan.
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("0,1000", "10 元以下", 0));
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("1000,2000", "10-20 元", 0));
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("2000,5000", "20-50 元", 0));
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("5000,10000", "50-100 元", 0));
        priceRangeFilters.add(new BaseSaleNetwork.FilterItem("10000,0", "100 元以上", 0));

        filterItems.add(priceRangeFilters);

        List<BaseSaleNetwork.FilterItem> marketFilters = new ArrayList<>();
        marketFilters.add(new BaseSaleNetwork.FilterItem("", "全部", 0));
        marketFilters.add(new BaseSaleNetwork.FilterItem("1", "天猫", 0));

        filterItems.add(marketFilters);

        // Empty placeholder for tags, filled by each successful reply; it must exist so
        // filterItems.set(2, ...) has an index to replace.
        filterItems.add(new ArrayList<>());

    }
}
