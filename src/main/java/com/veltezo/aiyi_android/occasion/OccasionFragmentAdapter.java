/*
 * Binds a list of TemplateListBean rows to six image-grid layouts, picking the layout from each
 * bean's numeric "no" string and sizing every tile from the screen width. getView inflates a
 * layout or reuses a recycled row's holder, then hands both to the matching loadTypeN method. That
 * method sizes each ImageView, loads its image through the shared Universal Image Loader
 * singleton, and wires a click that opens AiyiShuoActivity for that tile's special. The
 * isRightInit flag is shared state, set by the Handler from getHandler or by setIsRightInit. While
 * it is false, only images already in the loader's memory cache are shown; other tiles get the
 * placeholder drawable until a "1" message turns it back on and refreshes the list.
 */
package com.veltezo.aiyi_android.occasion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.aiyishuo.AiyiShuoActivity;
import com.veltezo.aiyi_android.home.model.TemplateListBean;
import com.veltezo.aiyi_android.home.model.TemplateSpecialBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.Collection;
import java.util.List;

/**
 * ListView pools recycled rows by getItemViewType(position), but getView picks the layout from the
 * bean's "no". A recycled row can therefore carry a holder for a different layout, which is why
 * getView checks the tag's class before reusing it.
 */
public class OccasionFragmentAdapter extends BaseAdapter {
    /**
     * Kept as the caller's list, not a copy. getCount, getItem and getView read it directly, so
     * changes the caller makes show up after notifyDataSetChanged.
     */
    private List<TemplateListBean> mList;
    /**
     * Used to inflate row layouts and cast to Activity in every click listener, so it must be an
     * Activity or a click throws ClassCastException.
     */
    private Context mContext;
    /**
     * Shared by every displayImage call. Images are kept in the memory and disk caches, and
     * default_image shows while loading and after a failure. RGB_565 stores 2 bytes per pixel
     * instead of the 4 of ARGB_8888, at the cost of transparency.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Process-wide loader singleton. Its memory cache is what loadTypeN scans to decide whether a
     * tile may load while isRightInit is false.
     */
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Tile sizes and margins in pixels, derived once from the window width in the constructor. The
     * names match their values on a 640px-wide screen.
     */
    private int width610;
    private int width405;
    private int width200;
    private int width15;
    private int width5;
    /**
     * Starts true, so every tile loads its image. When false, a tile loads only if its URL is
     * already in the memory cache, and the rest show default_image. It is read only while rows are
     * bound in getView.
     */
    private boolean isRightInit = true;

    /**
     * Created lazily by getHandler, so nothing is allocated unless a caller wants to drive
     * isRightInit by messages.
     */
    private Handler handler;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls this method. That
     * thread must have a Looper, and since case 1 calls notifyDataSetChanged it should be the UI
     * thread. Any msg.what other than 0 or 1 is logged and ignored.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.i("发消息来了", "msg.what=" + msg.what);
                    switch (msg.what) {
                        // 0: only show images already in the memory cache
                        case 0:
                            // No refresh here: rows already on screen keep what they show, and
                            // only rows bound after this skip uncached images.
                            isRightInit = false;
                            break;
                        // 1: load all images again and refresh the list
                        case 1:
                            // Turning the flag back on and then calling notifyDataSetChanged makes
                            // every visible row rebind, replacing placeholders with real image
                            // loads. The flag must be set first or the rebind would still skip
                            // them.
                            isRightInit = true;
                            OccasionFragmentAdapter.this.notifyDataSetChanged();
                            break;
                    }

                }

            };
        }

        return handler;
    }

    /**
     * Changes the flag without refreshing, unlike handler message 1, so the new value applies only
     * to rows bound from then on.
     */
    public void setIsRightInit(boolean isRightInit) {
        this.isRightInit = isRightInit;
    }

    /**
     * Takes the list by reference and precomputes all tile dimensions from the window width. A
     * later change of width, such as rotation, is not picked up by this adapter instance.
     */
    public OccasionFragmentAdapter(Context context, List<TemplateListBean> list) {
        mList = list;
        mContext = context;

        int width = CommonUtil.getWindowWidth(context);
        // Multiplying before the integer division keeps precision. For width 640 these give 610,
        // 405, 200, 15 and 5. For width 1080 they give 1029, 683, 337, 25 and 8.
        width610 = width * 61 / 64;
        width405 = width * 81 / 128;
        width200 = width * 5 / 16;
        width15 = width * 3 / 128;
        width5 = width * 1 / 128;
    }

    @Override
    public int getCount() {
        // Throws if mList is null, since the constructor stores whatever it is given.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list is reordered.
        return position;
    }
    /**
     * Values 0 to 5 must stay inside [0, getViewTypeCount()), because ListView uses them as
     * indexes into its recycle pools.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    private static final int TYPE_5 = 4;
    private static final int TYPE_6 = 5;

    @Override
    public int getItemViewType(int position) {
        // The initial 1 is always overwritten by one of the branches below.
        int viewtype = 1;
        // Position-based mapping: positions 0 to 4 get types 0 to 4 and every later position gets
        // TYPE_6. getView also calls this with n - 1 to turn a bean's "no" of 1 to 6 into types 0
        // to 5.
        if (position == 0) {
            viewtype = TYPE_1;
        } else if (position == 1) {
            viewtype = TYPE_2;
        } else if (position == 2) {
            viewtype = TYPE_3;
        } else if (position == 3) {
            viewtype = TYPE_4;
        } else if (position == 4) {
            viewtype = TYPE_5;
        } else {
            viewtype = TYPE_6;
        }
        return viewtype;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is six (0
        // through 5).
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Type1Holder t1holder = null;
        Type2Holder t2holder = null;
        Type3Holder t3holder = null;
        Type4Holder t4holder = null;
        Type5Holder t5holder = null;
        Type6Holder t6holder = null;

        // Read first because the bean, not the position, decides which layout this row uses.
        final TemplateListBean templateListBean = mList.get(position);
        // Integer.parseInt throws NumberFormatException if "no" is null or not a decimal integer.
        int n = Integer.parseInt(templateListBean.getNo());
        // If "no" is outside 1 to 6, type stays -1, no switch below matches, and convertView is
        // returned as passed in, with no binding.
        int type = -1;
        // Example: no "4" gives getItemViewType(3), which is TYPE_4, the single large tile layout.
        if (n == 1) {
            type = getItemViewType(0);
        } else if (n == 2) {
            type = getItemViewType(1);
        } else if (n == 3) {
            type = getItemViewType(2);
        } else if (n == 4) {
            type = getItemViewType(3);
        } else if (n == 5) {
            type = getItemViewType(4);
        } else if (n == 6) {
            type = getItemViewType(5);
        }

        // No recycled row: inflate the layout for this type and cache its ImageViews in a new
        // holder.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    t1holder = new Type1Holder();
                    // Inflating with a null root ignores the root layout params in the XML, and
                    // ListView supplies its own when the row is attached.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type1, null);
                    t1holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type1_1);
                    t1holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type1_2);
                    t1holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type1_3);
                    // The holder is stored as the tag so a later recycle can skip the findViewById
                    // lookups.
                    convertView.setTag(t1holder);
                    break;
                case TYPE_2:
                    t2holder = new Type2Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type2, null);
                    t2holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type2_1);
                    t2holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type2_2);
                    t2holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type2_3);
                    t2holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_type2_4);
                    convertView.setTag(t2holder);
                    break;
                case TYPE_3:
                    t3holder = new Type3Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type3, null);
                    t3holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type3_1);
                    t3holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type3_2);
                    t3holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type3_3);
                    convertView.setTag(t3holder);
                    break;
                case TYPE_4:
                    t4holder = new Type4Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type4, null);
                    t4holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type4_1);
                    convertView.setTag(t4holder);
                    break;
                case TYPE_5:
                    t5holder = new Type5Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type5, null);
                    t5holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type5_1);
                    t5holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type5_2);
                    t5holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type5_3);
                    t5holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_type5_4);
                    convertView.setTag(t5holder);
                    break;
                case TYPE_6:
                    t6holder = new Type6Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type6, null);
                    t6holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type6_1);
                    t6holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type6_2);
                    t6holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type6_3);
                    convertView.setTag(t6holder);
                    break;
            }
        } else {
            // Recycled row: reuse its holder only if the tag matches this bean's layout, else
            // inflate afresh.
            switch (type) {
                case TYPE_1:
                    // The instanceof check guards against a row recycled from the same
                    // position-based pool but built for a different "no". Without it, the cast
                    // would throw ClassCastException.
                    if (convertView.getTag() instanceof Type1Holder) {
                        t1holder = (Type1Holder) convertView.getTag();
                    } else {
                        t1holder = new Type1Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type1, null);
                        t1holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type1_1);
                        t1holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type1_2);
                        t1holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type1_3);
                        convertView.setTag(t1holder);
                    }
                    break;
                case TYPE_2:
                    if (convertView.getTag() instanceof Type2Holder) {
                        t2holder = (Type2Holder) convertView.getTag();
                    } else {
                        t2holder = new Type2Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type2, null);
                        t2holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type2_1);
                        t2holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type2_2);
                        t2holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type2_3);
                        t2holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_type2_4);
                        convertView.setTag(t2holder);
                    }
                    break;
                case TYPE_3:
                    if (convertView.getTag() instanceof Type3Holder) {
                        t3holder = (Type3Holder) convertView.getTag();
                    } else {
                        t3holder = new Type3Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type3, null);
                        t3holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type3_1);
                        t3holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type3_2);
                        t3holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type3_3);
                        convertView.setTag(t3holder);
                    }
                    break;
                case TYPE_4:
                    if (convertView.getTag() instanceof Type4Holder) {
                        t4holder = (Type4Holder) convertView.getTag();
                    } else {
                        t4holder = new Type4Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type4, null);
                        t4holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type4_1);
                        convertView.setTag(t4holder);
                    }
                    break;
                case TYPE_5:
                    if (convertView.getTag() instanceof Type5Holder) {
                        t5holder = (Type5Holder) convertView.getTag();
                    } else {
                        t5holder = new Type5Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type5, null);
                        t5holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type5_1);
                        t5holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type5_2);
                        t5holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type5_3);
                        t5holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_type5_4);
                        convertView.setTag(t5holder);
                    }
                    break;
                case TYPE_6:
                    if (convertView.getTag() instanceof Type6Holder) {
                        t6holder = (Type6Holder) convertView.getTag();
                    } else {
                        t6holder = new Type6Holder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aiyi_type6, null);
                        t6holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_type6_1);
                        t6holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_type6_2);
                        t6holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_type6_3);
                        convertView.setTag(t6holder);
                    }
                    break;
            }
        }

        // Exactly one holder variable is non-null here, the one matching type, and the switch
        // passes it to its loader.
        switch (type) {
            case TYPE_1:
                loadType1(t1holder, templateListBean);
                break;
            case TYPE_2:
                loadType2(t2holder, templateListBean);
                break;
            case TYPE_3:
                loadType3(t3holder, templateListBean);
                break;
            case TYPE_4:
                loadType4(t4holder, templateListBean);
                break;
            case TYPE_5:
                loadType5(t5holder, templateListBean);
                break;
            case TYPE_6:
                loadType6(t6holder, templateListBean);
                break;
        }

        // May be a different view than the convertView passed in, when the recycled one had the
        // wrong holder.
        return convertView;
    }

    /**
     * Three-tile layout: one 405x405 tile beside two stacked 200x200 tiles. At 640px the stack is
     * 200 + 5 bottom margin + 200 = 405 high, matching the big tile.
     */
    private void loadType1(Type1Holder holder, TemplateListBean bean) {
        // The list must hold at least three entries, or the get calls below throw
        // IndexOutOfBoundsException.
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        // keys() is read once per bind, so the existence flags reflect the cache at this moment
        // only.
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        // Each flag becomes true if any cache key trims to that tile's URL. The flags are
        // consulted only when isRightInit is false.
        boolean isExist1 = false;
        boolean isExist2 = false;
        boolean isExist3 = false;
        String url1 = specialList.get(0).getTemplateImage();
        String url2 = specialList.get(1).getTemplateImage();
        String url3 = specialList.get(2).getTemplateImage();
        // memory cache keys are the image url followed by "_" and a suffix
        for (Object str : keySet) {
            String url = str.toString();
            // lastIndexOf cuts at the final underscore, so underscores inside the URL survive.
            // Example: key "img_a.jpg_100x100" trims to "img_a.jpg". A key with no underscore
            // would make lastIndexOf return -1 and substring throw.
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
            if (trimUrl.equals(url2)) {
                isExist2 = true;
            }
            if (trimUrl.equals(url3)) {
                isExist3 = true;
            }
        }
        // Each case runs exactly once. The loop index is copied into the final index so each
        // anonymous listener captures its own tile's position in specialList.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            switch (i) {
                case 0:
                    // 405x405 with 15 left and 5 right margins. At 640px, 15 + 405 + 5 + 200 + 15
                    // = 640 across the row.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width405, width405);
                    lp1.leftMargin = width15;
                    lp1.rightMargin = width5;
                    holder.iv_1.setLayoutParams(lp1);
                    // Both true branches call displayImage the same way. Only when the flag is off
                    // and the URL is not in memory is the placeholder set directly, so no new load
                    // is started.
                    if (isRightInit) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else if (isExist1) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else {
                        holder.iv_1.setImageResource(R.drawable.default_image);
                    }
                    // A new listener is set on every bind and replaces the old one, so a recycled
                    // tile opens the special of the bean now shown.
                    holder.iv_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the special id of the clicked tile and an empty string as the
                            // third argument.
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 1:
                    // 200x200, with the 5px bottom margin separating it from iv_3 below and 15px
                    // on the right edge.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width200, width200);
                    lp2.bottomMargin = width5;
                    lp2.rightMargin = width15;
                    holder.iv_2.setLayoutParams(lp2);
                    if (isRightInit) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else if (isExist2) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else {
                        holder.iv_2.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 2:
                    // 200x200 with only the right-edge margin; it sits under iv_2 in the stacked
                    // column.
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width200, width200);
                    lp3.rightMargin = width15;
                    holder.iv_3.setLayoutParams(lp3);
                    if (isRightInit) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else if (isExist3) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else {
                        holder.iv_3.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Four-tile layout. At 640px, a 200-wide by 405-tall tile sits beside a 405x200 tile, with two
     * 200x200 tiles under it. 200 + 5 + 200 = 405, so the two small tiles together match the wide
     * tile's width.
     */
    private void loadType2(Type2Holder holder, TemplateListBean bean) {
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        boolean isExist1 = false;
        boolean isExist2 = false;
        boolean isExist3 = false;
        boolean isExist4 = false;
        String url1 = specialList.get(0).getTemplateImage();
        String url2 = specialList.get(1).getTemplateImage();
        String url3 = specialList.get(2).getTemplateImage();
        String url4 = specialList.get(3).getTemplateImage();
        // Same cache scan as loadType1, extended to four URLs. The list needs at least four
        // entries.
        for (Object str : keySet) {
            String url = str.toString();
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
            if (trimUrl.equals(url2)) {
                isExist2 = true;
            }
            if (trimUrl.equals(url3)) {
                isExist3 = true;
            }
            if (trimUrl.equals(url4)) {
                isExist4 = true;
            }
        }
        for (int i = 0; i < 4; i++) {
            final int index = i;
            switch (i) {
                case 0:
                    // Tall tile, 200 wide and 405 high, with 15 left and 5 right margins.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width200, width405);
                    lp1.leftMargin = width15;
                    lp1.rightMargin = width5;
                    holder.iv_1.setLayoutParams(lp1);
                    if (isRightInit) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else if (isExist1) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else {
                        holder.iv_1.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 1:
                    // Wide tile, 405x200. Its 5px bottom margin separates it from the small tiles
                    // below.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width405, width200);
                    lp2.bottomMargin = width5;
                    lp2.rightMargin = width15;
                    holder.iv_2.setLayoutParams(lp2);
                    if (isRightInit) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else if (isExist2) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else {
                        holder.iv_2.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 2:
                    // First small tile; its 5px right margin is the gap before iv_4.
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width200, width200);
                    lp3.rightMargin = width5;
                    holder.iv_3.setLayoutParams(lp3);
                    if (isRightInit) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else if (isExist3) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else {
                        holder.iv_3.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 3:
                    // Second small tile at the right edge, hence the 15px right margin.
                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(width200, width200);
                    lp4.rightMargin = width15;
                    holder.iv_4.setLayoutParams(lp4);
                    if (isRightInit) {
                        loader.displayImage(url4, holder.iv_4, options);
                    } else if (isExist4) {
                        loader.displayImage(url4, holder.iv_4, options);
                    } else {
                        holder.iv_4.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Three-tile layout: two 405x200 tiles stacked at left beside a 200-wide by 405-tall tile at
     * right. At 640px the stack is 200 + 5 + 200 = 405 high. The list needs at least three
     * entries.
     */
    private void loadType3(Type3Holder holder, TemplateListBean bean) {
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        boolean isExist1 = false;
        boolean isExist2 = false;
        boolean isExist3 = false;
        String url1 = specialList.get(0).getTemplateImage();
        String url2 = specialList.get(1).getTemplateImage();
        String url3 = specialList.get(2).getTemplateImage();
        // Marks which of the three URLs already have a decoded bitmap in the memory cache.
        for (Object str : keySet) {
            String url = str.toString();
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
            if (trimUrl.equals(url2)) {
                isExist2 = true;
            }
            if (trimUrl.equals(url3)) {
                isExist3 = true;
            }
        }
        for (int i = 0; i < 3; i++) {
            final int index = i;
            switch (i) {
                case 0:
                    // Upper-left tile, 405x200 with 15 left, 5 right and 5 bottom margins.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width405, width200);
                    lp1.leftMargin = width15;
                    lp1.rightMargin = width5;
                    lp1.bottomMargin = width5;
                    holder.iv_1.setLayoutParams(lp1);
                    if (isRightInit) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else if (isExist1) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else {
                        holder.iv_1.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 1:
                    // Lower-left tile, also 405x200, with only the 15px left margin.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width405, width200);
                    lp2.leftMargin = width15;
                    holder.iv_2.setLayoutParams(lp2);
                    if (isRightInit) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else if (isExist2) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else {
                        holder.iv_2.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 2:
                    // Tall right tile, 200 wide and 405 high, with 15 on the right. At 640px, 15 +
                    // 405 + 5 + 200 + 15 = 640.
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width200, width405);
                    lp3.rightMargin = width15;
                    holder.iv_3.setLayoutParams(lp3);
                    if (isRightInit) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else if (isExist3) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else {
                        holder.iv_3.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Single-tile layout: one 610x405 image, so the list needs only one entry and no loop or
     * captured index is used.
     */
    private void loadType4(Type4Holder holder, TemplateListBean bean) {
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        boolean isExist1 = false;
        String url1 = specialList.get(0).getTemplateImage();
        // With one URL, the scan only sets isExist1.
        for (Object str : keySet) {
            String url = str.toString();
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
        }
        // At 640px, 15 + 610 + 15 = 640, so the tile spans the width less equal side margins.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width610, width405);
        lp1.leftMargin = width15;
        lp1.rightMargin = width15;
        holder.iv_1.setLayoutParams(lp1);
        // Same three-way rule as the other layouts: load always, load only if cached, or show the
        // placeholder.
        if (isRightInit) {
            loader.displayImage(url1, holder.iv_1, options);
        } else if (isExist1) {
            loader.displayImage(url1, holder.iv_1, options);
        } else {
            holder.iv_1.setImageResource(R.drawable.default_image);
        }
        // Always opens the first special, since this layout shows only one.
        holder.iv_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(0).getspecialId(), "");
            }
        });
    }

    /**
     * Four-tile layout in two rows at 640px. The top row is 405x200 then 200x200, and the bottom
     * row is 200x200 then 405x200, so the wide tiles sit on opposite sides. The list needs at
     * least four entries.
     */
    private void loadType5(Type5Holder holder, TemplateListBean bean) {
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        boolean isExist1 = false;
        boolean isExist2 = false;
        boolean isExist3 = false;
        boolean isExist4 = false;
        String url1 = specialList.get(0).getTemplateImage();
        String url2 = specialList.get(1).getTemplateImage();
        String url3 = specialList.get(2).getTemplateImage();
        String url4 = specialList.get(3).getTemplateImage();
        // Checks all four URLs against the memory cache in one pass.
        for (Object str : keySet) {
            String url = str.toString();
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
            if (trimUrl.equals(url2)) {
                isExist2 = true;
            }
            if (trimUrl.equals(url3)) {
                isExist3 = true;
            }
            if (trimUrl.equals(url4)) {
                isExist4 = true;
            }
        }
        for (int i = 0; i < 4; i++) {
            final int index = i;
            switch (i) {
                case 0:
                    // Top-left wide tile: 15 left, 5 right, 5 bottom. At 640px, 15 + 405 + 5 + 200
                    // + 15 = 640 for the top row.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width405, width200);
                    lp1.leftMargin = width15;
                    lp1.rightMargin = width5;
                    lp1.bottomMargin = width5;
                    holder.iv_1.setLayoutParams(lp1);
                    if (isRightInit) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else if (isExist1) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else {
                        holder.iv_1.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 1:
                    // Top-right small tile, 200x200 with the 15px right edge margin.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width200, width200);
                    lp2.rightMargin = width15;
                    holder.iv_2.setLayoutParams(lp2);
                    if (isRightInit) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else if (isExist2) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else {
                        holder.iv_2.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 2:
                    // Bottom-left small tile: 15 left and 5 right. At 640px, 15 + 200 + 5 + 405 +
                    // 15 = 640 for the bottom row.
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width200, width200);
                    lp3.rightMargin = width5;
                    lp3.leftMargin = width15;
                    holder.iv_3.setLayoutParams(lp3);
                    if (isRightInit) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else if (isExist3) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else {
                        holder.iv_3.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 3:
                    // Bottom-right wide tile, 405x200 with the 15px right edge margin.
                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(width405, width200);
                    lp4.rightMargin = width15;
                    holder.iv_4.setLayoutParams(lp4);
                    if (isRightInit) {
                        loader.displayImage(url4, holder.iv_4, options);
                    } else if (isExist4) {
                        loader.displayImage(url4, holder.iv_4, options);
                    } else {
                        holder.iv_4.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Three-tile layout at 640px: a full-width 610x200 banner, then a 405x200 and a 200x200 tile
     * below it. The list needs at least three entries, and only the first three are displayed.
     */
    private void loadType6(Type6Holder holder, TemplateListBean bean) {
        final List<TemplateSpecialBean> specialList = bean.getSpecialList();
        MemoryCache memoryCache = loader.getMemoryCache();
        Collection<String> keySet = memoryCache.keys();
        boolean isExist1 = false;
        boolean isExist2 = false;
        boolean isExist3 = false;
        String url1 = specialList.get(0).getTemplateImage();
        String url2 = specialList.get(1).getTemplateImage();
        String url3 = specialList.get(2).getTemplateImage();
        String url4 = specialList.get(2).getTemplateImage();
        // Sets the three existence flags used below; the loop only runs three tile cases.
        for (Object str : keySet) {
            String url = str.toString();
            String trimUrl = url.substring(0, url.lastIndexOf("_"));
            if (trimUrl.equals(url1)) {
                isExist1 = true;
            }
            if (trimUrl.equals(url2)) {
                isExist2 = true;
            }
            if (trimUrl.equals(url3)) {
                isExist3 = true;
            }
            if (trimUrl.equals(url4)) {

            }
        }
        for (int i = 0; i < 3; i++) {
            final int index = i;
            switch (i) {
                case 0:
                    // Banner tile: 15 on each side and a 5px bottom gap to the row below. At
                    // 640px, 15 + 610 + 15 = 640.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width610, width200);
                    lp1.rightMargin = width15;
                    lp1.leftMargin = width15;
                    lp1.bottomMargin = width5;
                    holder.iv_1.setLayoutParams(lp1);
                    if (isRightInit) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else if (isExist1) {
                        loader.displayImage(url1, holder.iv_1, options);
                    } else {
                        holder.iv_1.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 1:
                    // Lower-left tile, 405x200 with 15 left and 5 right margins.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width405, width200);
                    lp2.leftMargin = width15;
                    lp2.rightMargin = width5;
                    holder.iv_2.setLayoutParams(lp2);
                    if (isRightInit) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else if (isExist2) {
                        loader.displayImage(url2, holder.iv_2, options);
                    } else {
                        holder.iv_2.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
                case 2:
                    // Lower-right tile, 200x200 with 15 right. At 640px, 15 + 405 + 5 + 200 + 15 =
                    // 640.
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width200, width200);
                    lp3.rightMargin = width15;
                    holder.iv_3.setLayoutParams(lp3);
                    if (isRightInit) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else if (isExist3) {
                        loader.displayImage(url3, holder.iv_3, options);
                    } else {
                        holder.iv_3.setImageResource(R.drawable.default_image);
                    }
                    holder.iv_3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AiyiShuoActivity.intent2this((Activity) mContext, specialList.get(index).getspecialId(), "");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Each holder caches the ImageViews of one layout, filled once at inflation and stored as the
     * row's tag. getView tells holders apart by class, so each layout needs its own holder type.
     */
    private static class Type1Holder {
        ImageView iv_1, iv_2, iv_3;
    }

    private static class Type2Holder {
        ImageView iv_1, iv_2, iv_3, iv_4;
    }

    private static class Type3Holder {
        ImageView iv_1, iv_2, iv_3;
    }

    private static class Type4Holder {
        ImageView iv_1;
    }

    /**
     * The private modifier does not stop the enclosing adapter from reading these fields, since
     * Java lets an outer class access a nested class's private members.
     */
    private static class Type5Holder {
        private ImageView iv_1, iv_2, iv_3, iv_4;
    }

    private static class Type6Holder {
        ImageView iv_1, iv_2, iv_3;
    }

}
