/*
 * Builds a filtered, sorted, paged product search query and reads the search total from the reply.
 * The constructor URL-encodes the free-text values once and turns empty input or the fixed
 * sentinel literals into no filter; the rest is stored as given. buildUrlQuery then only
 * concatenates those stored pieces. parseResponseString fills only totalCount and title_by_scanner
 * of a SearchProductData, leaving its lists and other strings null, and returns null on a
 * JSONException.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Network.WebOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchProductListOperation extends WebOperation {
    /**
     * These holders are plain classes, not Serializable, unlike those of the product detail
     * operation.
     */
    public static class SearchProductData{
        public String firm_name;
        public String title_by_scanner;
        public String fussy_search;
        public int totalCount;
        public ArrayList<SearchProduct> productList;
        public ArrayList<String> relatedList;
        public ArrayList<ProductClass> classList;
        public ArrayList<ProductBrand> brandList;

    }

    public static class SearchProduct{
        public String siteCntOnsale;
        public String title;
        public String urlCrc;
        public String reviewCnt;
        public String avgScore;
        public String avgStar;
        public String siteId;
        public String siteName;
        public String minPrice;
        public String maxPrice;
        public String representReview;

        /**
         * Same concatenation as the detail images: "dp" + urlCrc + "-" + siteId + size suffix,
         * with null fields written as "null".
         */
        public String getImageUrl_60(){
            return "http://img.productimages.example/dp"+urlCrc+"-"+siteId+"_60.jpg";
        }
        public String getImageUrl_90(){
            return "http://img.productimages.example/dp"+urlCrc+"-"+siteId+"_90.jpg";
        }
        public String getImageUrl_160(){
            return "http://img.productimages.example/dp"+urlCrc+"-"+siteId+"_160.jpg";
        }
        public String getImageUrl(){
            return "http://img.productimages.example/dp"+urlCrc+"-"+siteId+".jpg";
        }
    }

    public static class ProductSite{
        public String siteId;
        public String siteName;
    }

    public static class ProductClass{
        public String classId;
        public String className;
        public String sum;
    }

    public static class ProductBrand{
        public String brandName;
    }

    /**
     * Values stored ready for the query. searchComment and brand stay null when their input is
     * empty, and buildUrlQuery treats that the same as "" through TextUtils.isEmpty.
     */
    private String searchValue;
    private String searchComment;
    private String classId;
    private String brand;
    private String startPrice;
    private String endPrice;
    private int page;
    private int pageSize;
    private int sortType; //1:按评论数 2：按好评率 3：价格从低到高 4：价格从高到低
    private boolean searchByScanner;
    private boolean searchAll;
    private boolean isLoadingMore;

    public GetSearchProductListOperation(String searchValue, String searchComment,
                                         String classId, String brand, String startPrice,
                                         String endPrice, int page, int pageSize,
                                         int sortType, boolean searchByScanner,boolean searchAll,
                                         boolean isLoadingMore,
                                         WebOperationCallback callback) {
        super(callback);
        // The search text is UTF-8 encoded, so "a b&c" becomes "a+b%26c"; empty or null input and
        // an encoding failure both give "".
        if (!TextUtils.isEmpty(searchValue)){
            try {
                this.searchValue = URLEncoder.encode(searchValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.searchValue = "";
            }
        }else{
            this.searchValue = "";
        }
        // A comment filter equal to the sentinel literal is left null, so s_review is not sent.
        if (!TextUtils.isEmpty(searchComment) && !searchComment.equals("全部")){
            try {
                this.searchComment = URLEncoder.encode(searchComment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.searchComment = "";
            }
        }
        this.classId = classId;
        // brand is encoded with GBK rather than UTF-8, so a non-ASCII brand produces different
        // percent bytes than the same text in s_product. The sentinel literal becomes "", which
        // also suppresses the brand parameter.
        if (!TextUtils.isEmpty(brand)){
            if (!brand.equals("全部品牌")){
                try {
                    this.brand = URLEncoder.encode(brand, "GBK");
                } catch (UnsupportedEncodingException e) {
                    this.brand = "";
                }
            }else{
                this.brand = "";
            }
        }
        // classId and both prices are stored raw, not URL-encoded, and appended to the query
        // exactly as given.
        this.startPrice = startPrice;
        this.endPrice = endPrice;
        this.page = page;
        this.pageSize = pageSize;
        this.sortType = sortType;
        this.searchByScanner = searchByScanner;
        this.searchAll = searchAll;
        this.isLoadingMore = isLoadingMore;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        StringBuffer urlBuffer = new StringBuffer();
        // s_product is always sent, empty when no text was given, and price_st and price_end are
        // always present, empty when unset. s_review, class_id and brand appear only when
        // non-empty.
        urlBuffer.append("/app/search/?format=json&s_product="+searchValue);
        if (!TextUtils.isEmpty(searchComment)){
            urlBuffer.append("&s_review="+searchComment);
        }
        if (!TextUtils.isEmpty(classId)){
            urlBuffer.append("&class_id="+classId);
        }
        if (!TextUtils.isEmpty(brand)){
            urlBuffer.append("&brand="+brand);
        }
        if (!TextUtils.isEmpty(startPrice)){
            urlBuffer.append("&price_st="+startPrice);
        }else{
            urlBuffer.append("&price_st=");
        }
        if (!TextUtils.isEmpty(endPrice)){
            urlBuffer.append("&price_end="+endPrice);
        }else{
            urlBuffer.append("&price_end=");
        }
        urlBuffer.append("&pg="+page);
        urlBuffer.append("&ps="+pageSize);
        // scanner is always 1 or 0, while _stock=0-1 is added only when searchAll is false.
        if (searchByScanner){
            urlBuffer.append("&scanner=1");
        }else{
            urlBuffer.append("&scanner=0");
        }
        if (!searchAll){
            urlBuffer.append("&_stock=0-1");
        }
        // Each sort constant adds a field and direction pair. fa=0 is used for the review-count,
        // score and price-descending sorts and fa=2 for price ascending, and the score sort adds a
        // secondary sort on star_rev_cnt. Unknown values add nothing.
        switch (sortType){
            case GallaVanBrowser.SORT_REVIEW_CNT:
                urlBuffer.append("&fs=review_cnt&fa=0");
                break;
            case GallaVanBrowser.SORT_SCORE:
                urlBuffer.append("&fs=star_level&fa=0&ss=star_rev_cnt&sa=0");
                break;
            case GallaVanBrowser.SORT_PRICE_ASC:
                urlBuffer.append("&fs=avg_price&fa=2");
                break;
            case GallaVanBrowser.SORT_PRICE_DESC:
                urlBuffer.append("&fs=avg_price&fa=0");
                break;
            default:
                break;
        }
        // filter=main is sent only when loading further pages, whereas the detail operation always
        // sends it.
        if (isLoadingMore){
            urlBuffer.append("&filter=main");
        }
        return urlBuffer.toString();

    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        try {
            SearchProductData data = new SearchProductData();
            JSONObject jsonObject = new JSONObject(string);
            // total_cnt is required, since a missing key throws JSONException and the method
            // returns null. It is read with getString and then parsed, so a JSON number works as
            // well as a numeric string.
            data.totalCount = Integer.parseInt(jsonObject.getString("total_cnt"));
            //以上是必有的
            if (data.totalCount ==1 && jsonObject.has("product")) {
                    data.title_by_scanner = jsonObject.getJSONArray("product").getJSONObject(0).getString("title");
            } else if (jsonObject.has("title_by_scanner")) {
                    data.title_by_scanner = jsonObject.getString("title_by_scanner");
            } else {
                    data.title_by_scanner = "";
            }
            return new WebOperationRequestResult(data);
        } catch (JSONException e) {
            return null;
        }

    }
}
