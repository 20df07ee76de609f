// Part of the replacement for the app's backend, which can't be had (see ReplacementServer.java).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.map;
import static server.ReplacementServer.page;

/** The catalogue: home labels and banner, specials, goods, likes, collections and click records. */
class Goods {

	static final int SPECIALS_PER_PAGE = 5, GOODS_PER_PAGE = 6, COLLECTS_PER_PAGE = 10;

	static void register(ReplacementServer s) {
		s.route("/selSearch", (sv, r) -> map("sList", sv.data.hotWords, "bannerImageList", sv.data.banner));
		s.route("/index/index/getIndexImage.html", Goods::indexImage);
		s.route("/index/special/getSpecialByCondition", (sv, r) ->
				map("specialList", specials(sv, sv.member(r), sv.data.specials, r.getInt("page", 1))));
		s.route("/getSpecialByIds", Goods::specialsByIds);
		s.route("/getSpecialByLabelIds", Goods::specialsByIds);
		s.route("/index/label/getSpecialByLabelId", Goods::specialsByLabel);
		s.route("/goods/getLabels", (sv, r) -> map("success", true, "objectList", sv.data.objects, "labelList", sv.data.labelGroups));
		s.route("/recommend/updatePraise", Goods::praise);
		s.route("/index/special/addSupportOrRemoveSupport.html", Goods::support);
		s.route("/goods/getGoods", Goods::hotGoods);
		s.route("/goods/getGoodsById", Goods::goodsById);
		s.route("/goods/getGoodsDetail.html", Goods::goodsDetail);
		s.route("/goods/selectGoodsBySpecial", Goods::specialGoods);
		s.route("/goods/goodsClickRecord.html", (sv, r) -> count(sv.goodsViews, r.get("goodsId")));
		s.route("/goods/addGoodsClickRecord.html", (sv, r) -> count(sv.buyClicks, r.get("goodsId")));
		s.route("/goods/collectGoods.html", Goods::collect);
		s.route("/goods/selectCollectGoods.html", Goods::collections);
		s.route("/goods/deleteCollectGoods.html", Goods::deleteCollections);
	}

	static Model.Goods goods(ReplacementServer s, String id) {
		return ReplacementServer.find(s.data.goods, g -> g.goods_id.equals(id));
	}

	static Model.Special special(ReplacementServer s, String id) {
		return ReplacementServer.find(s.data.specials, x -> x.special_id.equals(id));
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static int id(Model.Member m) {
		return m == null ? -1 : m.id;
	}

	/** A page of specials as the lists read them (SpecialBean). */
	static List<Object> specials(ReplacementServer s, Model.Member m, List<Model.Special> all, int page) {
		List<Object> list = new ArrayList<Object>();
		for (Model.Special x : page(all, page, SPECIALS_PER_PAGE)) {
			list.add(map("special_id", x.special_id, "special_name", x.special_name, "special_intro", x.special_intro,
					"special_image", x.special_image, "special_SupportNum", String.valueOf(s.likeCount("2:" + x.special_id)),
					"isPraise", flag(s.liked("2:" + x.special_id, id(m)))));
		}
		return list;
	}

	static Object indexImage(ReplacementServer s, ReplacementServer.Req r) {
		List<Model.Label> all = new ArrayList<Model.Label>(s.data.objects);
		for (Model.LabelGroup g : s.data.labelGroups) {
			all.addAll(g.labels);
		}
		List<Object> labels = new ArrayList<Object>();
		for (Model.Label l : all) {
			Model.Special x = ReplacementServer.find(s.data.specials, sp -> sp.labels.contains(l.label_id));
			if (x != null) {
				labels.add(map("label_id", l.label_id, "label_name", l.label_name, "label_url", l.label_url,
						"special_id", Integer.parseInt(x.special_id)));
			}
		}
		return map("indexList", s.data.banner, "labelList", labels,
				"specialList", specials(s, s.member(r), s.data.specials, 1));
	}

	/** getSpecialByIds (special_id = comma-separated special ids) and getSpecialByLabelIds (labelId = label ids). */
	static Object specialsByIds(ReplacementServer s, ReplacementServer.Req r) {
		List<String> ids = Arrays.asList(r.get("special_id").split(","));
		List<String> labels = Arrays.asList(r.get("labelId").split(","));
		List<Model.Special> found = ReplacementServer.filter(s.data.specials,
				x -> ids.contains(x.special_id) || !Collections.disjoint(x.labels, labels));
		return map("specialCount", found.size(), "specialList", specials(s, s.member(r), found, r.getInt("current", 1)));
	}

	static Object specialsByLabel(ReplacementServer s, ReplacementServer.Req r) {
		List<Model.Special> found = ReplacementServer.filter(s.data.specials, x -> x.labels.contains(r.get("LabelId")));
		return map("specialList", specials(s, s.member(r), found, r.getInt("page", 1)));
	}

	/**
	 * Like / unlike. The app sends the current state in "praise"; the answer is the new state and count.
	 * prType 1 goods, 2 special, 3 post (id in reId); without prType a recommendation (prRecommendId).
	 */
	static Object praise(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		String key = r.params.containsKey("prType") ? r.get("prType") + ":" + r.get("reId") : "r:" + r.get("prRecommendId");
		boolean on = r.params.containsKey("praise") ? !r.get("praise").equals("1") : !s.liked(key, m.id);
		s.setLike(key, m.id, on);
		return map("success", true, "msg", "success", "praise", flag(on), "rePaiseCount", s.likeCount(key));
	}

	/** Support=1 likes a goods of a special, -1 takes it back (the same like as prType 1). */
	static Object support(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (goods(s, r.get("goodsId")) == null) {
			return fail("商品不存在");
		}
		s.setLike("1:" + r.get("goodsId"), m.id, r.get("Support").equals("1"));
		return map("success", true, "msg", "success");
	}

	/** The hot-recommend grid; goodName filters by name. */
	static Object hotGoods(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.member(r);
		List<Model.Goods> found = ReplacementServer.filter(s.data.goods, g -> g.goods_name.contains(r.get("goodName")));
		List<Object> list = new ArrayList<Object>();
		for (Model.Goods g : page(found, r.getInt("current", 1), GOODS_PER_PAGE)) {
			list.add(map("id", g.goods_id, "name", g.goods_name, "price", String.valueOf(g.cost_price), "image", g.goods_image,
					"praiseCount", String.valueOf(s.likeCount("1:" + g.goods_id)), "rePraise", flag(s.liked("1:" + g.goods_id, id(m)))));
		}
		return map("success", true, "goodsList", list);
	}

	static List<String> images(Model.Goods g, String type) {
		List<String> urls = new ArrayList<String>();
		for (Model.Image i : g.images) {
			if (i.type.equals(type)) {
				urls.add(i.url);
			}
		}
		return urls;
	}

	static Object goodsById(ReplacementServer s, ReplacementServer.Req r) {
		Model.Goods g = goods(s, r.get("goodsId"));
		if (g == null) {
			return map("status", "error", "msg", "商品已下架");
		}
		Model.Member m = s.member(r);
		return map("status", "success", "goods", map("goods_id", g.goods_id, "goods_name", g.goods_name,
				"goods_price", g.goods_price, "cost_price", g.cost_price, "goods_intro", g.goods_intro, "goods_image", g.goods_image,
				"lunbo_images", images(g, "1"), "goods_detail", images(g, "3"), "goods_parameter", g.goods_parameter,
				"is_praise", flag(s.liked("1:" + g.goods_id, id(m))), "praise_count", String.valueOf(s.likeCount("1:" + g.goods_id)),
				"goods_aliId", g.goods_aliId, "goods_taobao", g.goods_taobao));
	}

	static boolean collected(ReplacementServer s, Model.Member m, String goodsId) {
		for (Model.Collect c : s.collections) {
			if (c.memberId == id(m) && c.goodsId.equals(goodsId)) {
				return true;
			}
		}
		return false;
	}

	/** The older goods detail (GET, read with Gson into GoodDetail). */
	static Object goodsDetail(ReplacementServer s, ReplacementServer.Req r) {
		Model.Goods g = goods(s, r.get("goodsId"));
		if (g == null) {
			return map("status", "error", "msg", "商品已下架");
		}
		List<Object> pictures = new ArrayList<Object>();
		for (Model.Image i : g.images) {
			pictures.add(map("type", i.type, "url", i.url));
		}
		return map("isCollect", flag(collected(s, s.member(r), g.goods_id)), "goods", map("id", g.goods_id, "name", g.goods_name,
				"intro", g.goods_intro, "price", String.valueOf(g.cost_price), "taobao", g.goods_taobao, "goodsImageList", pictures));
	}

	/** The goods of one special (SpecialBean2 items), with the special itself for the page header and sharing. */
	static Object specialGoods(ReplacementServer s, ReplacementServer.Req r) {
		Model.Special x = special(s, r.params.containsKey("specialId") ? r.get("specialId") : r.get("special_id"));
		if (x == null) {
			return fail("专题不存在");
		}
		Model.Member m = s.member(r);
		List<Object> list = new ArrayList<Object>();
		for (String gid : x.goods) {
			Model.Goods g = goods(s, gid);
			list.add(map("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_intro", g.goods_intro,
					"goods_price", String.valueOf(g.cost_price), "goods_taobao", g.goods_taobao, "goods_aliId", g.goods_aliId,
					"isCollect", flag(collected(s, m, g.goods_id)), "isSupport", flag(s.liked("1:" + g.goods_id, id(m))),
					"praise_count", s.likeCount("1:" + g.goods_id), "listImage", g.images));
		}
		return map("success", true, "special", map("special_id", x.special_id, "special_name", x.special_name,
				"special_intro", x.special_intro, "special_image", x.special_image), "goodsList", list);
	}

	static Object count(Map<String, Integer> counts, String goodsId) {
		Integer n = counts.get(goodsId);
		counts.put(goodsId, n == null ? 1 : n + 1);
		return map("success", true);
	}

	static Object collect(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		if (goods(s, r.get("goodsId")) == null) {
			return fail("商品不存在");
		}
		if (collected(s, m, r.get("goodsId"))) {
			return fail("您已经收藏过了");
		}
		Model.Collect c = new Model.Collect();
		c.id = s.nextId();
		c.memberId = m.id;
		c.goodsId = r.get("goodsId");
		s.collections.add(c);
		return map("success", true, "msg", "收藏成功", "collect_id", String.valueOf(c.id));
	}

	static Object collections(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<Model.Collect> mine = ReplacementServer.filter(s.collections, c -> c.memberId == m.id);
		List<Object> list = new ArrayList<Object>();
		for (Model.Collect c : page(ReplacementServer.reversed(mine), r.getInt("page", 1), COLLECTS_PER_PAGE)) {
			Model.Goods g = goods(s, c.goodsId);
			list.add(map("collect_id", String.valueOf(c.id), "goods_id", g.goods_id, "goods_name", g.goods_name,
					"goods_price", String.valueOf(g.cost_price), "goods_image", g.goods_image,
					"goods_taobao", g.goods_taobao, "goods_aliId", g.goods_aliId));
		}
		return map("success", true, "collectGoodsList", list);
	}

	/** collectIds: the member's collect ids, comma-separated. */
	static Object deleteCollections(ReplacementServer s, ReplacementServer.Req r) {
		Model.Member m = s.loggedIn(r);
		List<String> ids = Arrays.asList(r.get("collectIds").split(","));
		int n = 0;
		for (Iterator<Model.Collect> it = s.collections.iterator(); it.hasNext(); ) {
			Model.Collect c = it.next();
			if (c.memberId == m.id && ids.contains(String.valueOf(c.id))) {
				it.remove();
				n++;
			}
		}
		return n == 0 ? fail("请选择要删除的宝贝") : map("success", true, "msg", "已删除" + n + "件宝贝");
	}
}
