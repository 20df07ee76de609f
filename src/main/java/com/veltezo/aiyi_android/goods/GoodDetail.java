/*
 * Holds the goods-detail response as parsed by Gson: a collect flag kept as a string and the
 * GoodBean for the goods.
 */
package com.veltezo.aiyi_android.goods;

import com.veltezo.aiyi_android.home.model.GoodBean;

public class GoodDetail {
    /**
     * Read with Integer.parseInt by the detail screen, where "0" means not collected.
     */
    private String isCollect;
    private GoodBean goods;

    public GoodDetail(String isCollect, GoodBean goods) {
        this.isCollect = isCollect;
        this.goods = goods;
    }

    public GoodDetail() {

    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public GoodBean getGoods() {
        return goods;
    }

    public void setGoods(GoodBean goods) {
        this.goods = goods;
    }
}
