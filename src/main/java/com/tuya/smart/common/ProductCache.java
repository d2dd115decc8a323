/*
 * Keeps one process-wide map of products keyed by product id. Incoming lists are first gathered
 * into a local map and then merged into the shared concurrent map. New ids are added and existing
 * ids are overwritten. clear empties the map.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.smart.sdk.bean.ProductBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductCache {

    private static volatile ProductCache instance;

    /**
     * Double-checked locking on a volatile field creates the instance once, and later calls skip
     * the lock.
     */
    public static ProductCache getInstance() {
        if (instance == null) {
            synchronized (ProductCache.class) {
                if (instance == null) {
                    instance = new ProductCache();
                }
            }
        }
        return instance;
    }

    private ProductCache() {
    }


    private Map<String, ProductBean> productMap = new ConcurrentHashMap<>();

    public void updateProducts(List<ProductBean> products) {
        cacheProducts(products);
    }

    public void cacheProducts(List<ProductBean> products) {

        HashMap<String, ProductBean> result = new HashMap<>();
        // A null list leaves the cache unchanged.
        if (products == null) {
            return;
        }
        // If a list holds duplicate ids, the last product wins. A null id is accepted by the
        // HashMap, but the later putAll into ConcurrentHashMap rejects null keys with
        // NullPointerException.
        for (ProductBean product : products) {
            result.put(product.getId(), product);
        }
        putProducts(result);
    }

    private void putProducts(HashMap<String, ProductBean> result) {
        productMap.putAll(result);
    }

    public ProductBean getProduct(String productId) {
        // A null or empty id returns null without touching the map.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return productMap.get(productId);
    }

    private void replaceProducts(Map<String, ProductBean> map) {
        productMap.clear();
        productMap.putAll(map);
    }

    public void clear() {
        productMap.clear();
    }

}
