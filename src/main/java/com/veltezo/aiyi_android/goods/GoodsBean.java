package com.veltezo.aiyi_android.goods;

public class GoodsBean {
}
