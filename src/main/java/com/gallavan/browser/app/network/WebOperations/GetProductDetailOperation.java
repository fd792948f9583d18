/*
 * Builds the GET query for one product's detail page and turns the JSON reply into a ProductDetail
 * tree of serializable holders. The constructor stores the product key, user and review paging and
 * filter values. buildUrlQuery reads them to form the request path, and parseResponseString fills
 * a fresh ProductDetail from the top-level keys has_collected, has_reviewed, my_review_id,
 * product, market and feature_key. A field is copied only when its key is present, so absent keys
 * leave null except where a default is set explicitly. A JSONException anywhere discards the
 * partial result and the method returns null.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Network.WebOperation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailOperation extends WebOperation {

    /**
     * Top-level result of parseResponseString. Each holder implements Serializable with its own
     * fixed serialVersionUID, so a serialized instance stays readable as long as the fields
     * themselves are unchanged.
     */
    public static class ProductDetail implements Serializable {
        private static final long serialVersionUID = 4559242702406853721L;

        /**
         * has_collected and has_reviewed stay null when the reply omits them, while my_review_id
         * falls back to an empty string.
         */
        public String has_collected;
        public String has_reviewed;
        public String my_review_id;
        public Product product;
        public ArrayList<Market> marketList;
        public FeatureKey featureKey;
    }

    /**
     * Fields are kept as the raw strings from JSON, counts and prices included, so numeric use
     * needs parsing by the caller; wherebuycnt is the only int field.
     */
    public static class Product implements Serializable{
        private static final long serialVersionUID = 4559242702406853722L;

        public String category;
        public String same_category_q;
        public String spec;
        public String brand;
        public String p;
        public String pub;
        public String same_category_cnt;
        public String also_reviews_total_cnt;
        public String title;
        public String url_crc;
        public String site_id;
        public String buycnt;
        public String avr_score;
        public String avr_star;
        public String reviewcnt;
        public String star5;
        public String star4;
        public String star3;
        public String star2;
        public String star1;
        public String name;
        public String price;
        public String min_price;
        public String max_price;
        public int wherebuycnt;
        /**
         * These lists stay null, not empty, when the reply has no feature_goods or feature_bads
         * key; an empty JSON array yields an empty list.
         */
        public ArrayList<FeatureGoods> featureGoodsList;
        public ArrayList<FeatureBads> featureBadsList;
        public FeatureKey featureKey;

        /**
         * Image links are built by plain concatenation on a fixed image host as "dp" + url_crc +
         * "-" + site_id + size suffix. For example, url_crc "abc" and site_id "7" give a path
         * ending in "dpabc-7_60.jpg", and a null field is written as the text "null".
         */
        public String getImageUrl_60(){
            return "http://img.productimages.example/dp"+url_crc+"-"+site_id+"_60.jpg";
        }
        public String getImageUrl_90(){
            return "http://img.productimages.example/dp"+url_crc+"-"+site_id+"_90.jpg";
        }
        public String getImageUrl_160(){
            return "http://img.productimages.example/dp"+url_crc+"-"+site_id+"_160.jpg";
        }
        /**
         * Same pattern without a size suffix, ending in "dpabc-7.jpg" for the example above.
         */
        public String getImageUrl(){
            return "http://img.productimages.example/dp"+url_crc+"-"+site_id+".jpg";
        }

    }

    public static class FeatureGoods implements Serializable{
        private static final long serialVersionUID = 4559242702406853723L;

        public String feature_good;
        public String feature_good_id;
    }

    public static class FeatureBads implements Serializable{
        private static final long serialVersionUID = 4559242702406853724L;

        public String feature_bad;
        public String feature_bad_id;
    }

    /**
     * One seller offer from the market array; url_crc defaults to an empty string when absent, and
     * every other field stays null.
     */
    public static class Market implements Serializable{
        private static final long serialVersionUID = 4559242702406853725L;

        public String site_id;
        public String url_crc;
        public String spec;
        public String more;
        public String name;
        public String price;
        public String url;
        public String url_m;
        public String ship_fee_policy;
    }

    /**
     * Keyword and good/bad feature ids from the top-level feature_key object; each of the four
     * stays null when its key is missing.
     */
    public static class FeatureKey implements Serializable{
        private static final long serialVersionUID = 4559242702406853726L;

        public String review_key_word;
        public String feature_key_word;
        public String feature_good_id;
        public String feature_bad_id;
    }

    /**
     * Request state, assigned only in the constructor and read by buildUrlQuery.
     */
    private String urlCrc;
    private String siteId;
    private String userId;
    private int page;
    private int pageSize;
    private int reviewType;//0表示全部好评  1表示 5、4星 2表示3星 3表示1、2星

    public GetProductDetailOperation(String urlCrc, String siteId, String userId, int page, int pageSize,int reviewType,
                                     WebOperationCallback callback) {
        super(callback);
        this.urlCrc = urlCrc;
        this.siteId = siteId;
        this.userId=userId;
        this.page = page;
        this.pageSize = pageSize;
        this.reviewType=reviewType;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        StringBuffer urlGet = new StringBuffer();
        // The product id goes out as dp_id: urlCrc alone, or urlCrc + "-" + siteId when siteId is
        // non-empty. For example, "123" and "45" give "123-45", while an empty or null siteId
        // leaves just "123".
        urlGet.append("/app/dp/?format=json&show_taobao=1&dp_id=");
        urlGet.append(urlCrc);
        if (!TextUtils.isEmpty(siteId)){
            urlGet.append("-");
            urlGet.append(siteId);
        }
        // Paging and user go out as pg, ps and user_id; a null userId is appended as the text
        // "null" by StringBuffer.
        urlGet.append("&pg=");
        urlGet.append(page);
        urlGet.append("&ps=");
        urlGet.append(pageSize);
        urlGet.append("&user_id=");
        urlGet.append(userId);
        // Maps reviewType to an r_stars_cnt filter: the high, medium and low constants ask for 5
        // and 4 stars, 3 stars, and 2 and 1 stars. REVIEW_ALL and any unknown value send no star
        // filter.
        switch (reviewType){
            case GallaVanBrowser.REVIEW_ALL:
                break;
            case GallaVanBrowser.REVIEW_HIGH:
                urlGet.append("&r_stars_cnt=5,4");
                break;
            case GallaVanBrowser.REVIEW_MEDIUM:
                urlGet.append("&r_stars_cnt=3");
                break;
            case GallaVanBrowser.REVIEW_LOW:
                urlGet.append("&r_stars_cnt=2,1");
                break;
            default:
                break;
        }

        // For example, urlCrc "123", siteId "45", page 1, pageSize 10, userId "u" and REVIEW_HIGH
        // end the fixed prefix with
        // "&dp_id=123-45&pg=1&ps=10&user_id=u&r_stars_cnt=5,4&filter=main".
        urlGet.append("&filter=main");
        return urlGet.toString();
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        try {
            // The result is built in place and returned only at the end, so a JSONException from
            // any nested getJSONObject, getJSONArray or getString call drops everything parsed so
            // far.
            ProductDetail productDetail = new ProductDetail();
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has("has_collected")){
                productDetail.has_collected = jsonObject.getString("has_collected");
            }
            if (jsonObject.has("has_reviewed")){
                productDetail.has_reviewed =jsonObject.getString("has_reviewed");
            }
            if (jsonObject.has("my_review_id")){
                productDetail.my_review_id = jsonObject.getString("my_review_id");
            }else{
                productDetail.my_review_id="";
            }
            // Without a product key, productDetail.product stays null and the feature lists are
            // not read at all.
            if (jsonObject.has("product")){
                productDetail.product = new Product();

                JSONObject jObject = jsonObject.getJSONObject("product");
                if (jObject.has("category")){
                    productDetail.product.category = jObject.getString("category");
                }
                if (jObject.has("same_category_q")){
                    productDetail.product.same_category_q = jObject.getString("same_category_q");
                }
                if (jObject.has("spec")){
                    productDetail.product.spec = jObject.getString("spec");
                }
                if (jObject.has("brand")){
                    productDetail.product.brand = jObject.getString("brand");
                }
                if (jObject.has("p")){
                    productDetail.product.p = jObject.getString("p");
                }
                if (jObject.has("pub")){
                    productDetail.product.pub = jObject.getString("pub");
                }
                if (jObject.has("same_category_cnt")){
                    productDetail.product.same_category_cnt = jObject.getString("same_category_cnt");
                }
                if (jObject.has("also_reviews_total_cnt")){
                    productDetail.product.also_reviews_total_cnt = jObject.getString("also_reviews_total_cnt");
                }
                if (jObject.has("title")){
                    productDetail.product.title = jObject.getString("title");
                }
                if (jObject.has("url_crc")){
                    productDetail.product.url_crc = jObject.getString("url_crc");
                }
                if (jObject.has("site_id")){
                    productDetail.product.site_id = jObject.getString("site_id");
                }
                if (jObject.has("buycnt")){
                    productDetail.product.buycnt = jObject.getString("buycnt");
                }
                if (jObject.has("avr_score")){
                    productDetail.product.avr_score = jObject.getString("avr_score");
                }
                if (jObject.has("avr_star")){
                    productDetail.product.avr_star = jObject.getString("avr_star");
                }
                if (jObject.has("reviewcnt")){
                    productDetail.product.reviewcnt = jObject.getString("reviewcnt");
                }
                if (jObject.has("star5")){
                    productDetail.product.star5 = jObject.getString("star5");
                }
                if (jObject.has("star4")){
                    productDetail.product.star4 = jObject.getString("star4");
                }
                if (jObject.has("star3")){
                    productDetail.product.star3 = jObject.getString("star3");
                }
                if (jObject.has("star2")){
                    productDetail.product.star2 = jObject.getString("star2");
                }
                if (jObject.has("star1")){
                    productDetail.product.star1 = jObject.getString("star1");
                }
                if (jObject.has("name")){
                    productDetail.product.name = jObject.getString("name");
                }
                if (jObject.has("price")){
                    productDetail.product.price = jObject.getString("price");
                }
                // A present but empty min_price is replaced by a fixed placeholder text, while a
                // missing key leaves null; max_price gets no such substitution.
                if (jObject.has("min_price")){
                    if (TextUtils.isEmpty(jObject.getString("min_price"))){
                        productDetail.product.min_price = "暂无价格";
                    }else{
                        productDetail.product.min_price = jObject.getString("min_price");
                    }
                }
                if (jObject.has("max_price")){
                    productDetail.product.max_price = jObject.getString("max_price");
                }
                // The server may send either a number or a numeric string; an empty, null or
                // other value counts as 0.
                if (jObject.has("wherebuycnt")){
                    productDetail.product.wherebuycnt = jObject.optInt("wherebuycnt");
                }else{
                    productDetail.product.wherebuycnt = 0;
                }
                // Each array element must be a JSON object, since getJSONObject throws otherwise
                // and fails the whole parse. Elements keep server order, and an element with
                // missing keys is still added with those fields null.
                if (jObject.has("feature_goods")){
                    productDetail.product.featureGoodsList = new ArrayList<FeatureGoods>();
                    JSONArray jArray = jObject.getJSONArray("feature_goods");
                    for (int i = 0 ; i < jArray.length() ; i++){
                        FeatureGoods featureGoods = new FeatureGoods();
                        JSONObject jObj = jArray.getJSONObject(i);
                        if (jObj.has("feature_good")){
                            featureGoods.feature_good = jObj.getString("feature_good");
                        }
                        if (jObj.has("feature_good_id")){
                            featureGoods.feature_good_id = jObj.getString("feature_good_id");
                        }
                        productDetail.product.featureGoodsList.add(featureGoods);
                    }
                }
                if (jObject.has("feature_bads")){
                    productDetail.product.featureBadsList = new ArrayList<FeatureBads>();
                    JSONArray jArray = jObject.getJSONArray("feature_bads");
                    for (int i = 0 ; i < jArray.length() ; i++){
                        FeatureBads featureBads = new FeatureBads();
                        JSONObject jObj = jArray.getJSONObject(i);
                        if (jObj.has("feature_bad")){
                            featureBads.feature_bad = jObj.getString("feature_bad");
                        }
                        if (jObj.has("feature_bad_id")){
                            featureBads.feature_bad_id = jObj.getString("feature_bad_id");
                        }
                        productDetail.product.featureBadsList.add(featureBads);
                    }
                }
            }
            // market is read from the top level, not from inside product, so offers are parsed
            // even when product is absent.
            if (jsonObject.has("market")){
                productDetail.marketList = new  ArrayList<Market>();
                JSONArray jArray = jsonObject.getJSONArray("market");
                for (int i = 0 ; i < jArray.length() ; i++){
                    Market market = new Market();
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj.has("site_id")){
                        market.site_id = jObj.getString("site_id");
                    }
                    if (jObj.has("url_crc")){
                        market.url_crc = jObj.getString("url_crc");
                    }else{
                        market.url_crc="";
                    }
                    if (jObj.has("spec")){
                        market.spec = jObj.getString("spec");
                    }
                    if (jObj.has("more")){
                        market.more = jObj.getString("more");
                    }
                    if (jObj.has("name")){
                        market.name = jObj.getString("name");
                    }
                    if (jObj.has("price")){
                        market.price = jObj.getString("price");
                    }
                    if (jObj.has("url_m")){
                        market.url_m = jObj.getString("url_m");
                    }
                    if (jObj.has("url")){
                        market.url = jObj.getString("url");
                    }
                    if (jObj.has("ship_fee_policy")){
                        market.ship_fee_policy = jObj.getString("ship_fee_policy");
                    }

                    productDetail.marketList.add(market);
                }
            }
            // Fills ProductDetail.featureKey; Product.featureKey is not set by this parser.
            if (jsonObject.has("feature_key")){
                productDetail.featureKey = new FeatureKey();
                JSONObject jObject = jsonObject.getJSONObject("feature_key");
                if (jObject.has("review_key_word")){
                    productDetail.featureKey.review_key_word = jObject.getString("review_key_word");
                }
                if (jObject.has("feature_key_word")){
                    productDetail.featureKey.feature_key_word = jObject.getString("feature_key_word");
                }
                if (jObject.has("feature_good_id")){
                    productDetail.featureKey.feature_good_id = jObject.getString("feature_good_id");
                }
                if (jObject.has("feature_bad_id")){
                    productDetail.featureKey.feature_bad_id = jObject.getString("feature_bad_id");
                }
            }
            // Success wraps the ProductDetail. The catch below prints the stack trace and falls
            // through to return null, the failure result callers must handle.
            return new WebOperationRequestResult(productDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
