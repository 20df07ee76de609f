/*
 * Holds one special as shown by MainLeftListAdapter: support count, id, intro, name, image URL and
 * praise flag, all as strings, plus an optional bitmap. The adapter compares isPraise with "1" and
 * writes back "1" or "0" after a praise request.
 */
package com.veltezo.aiyi_android.home;

import android.graphics.Bitmap;

public class SpecialBean {
    /**
     * Kept as text; the adapter writes it from an integer count, e.g. 12 becomes "12".
     */
    private String special_SupportNum;
    private String special_id;
    private String special_intro;
    private String special_name;
    private String special_image;
    private String isPraise;         //用户是否喜欢 ， １代表　喜欢， ０代表不喜欢
    /**
     * transient keeps the bitmap out of Java serialization.
     */
    private transient Bitmap bitmap;

    /**
     * Note the argument order: the bitmap comes before isPraise.
     */
    public SpecialBean(String special_SupportNum, String special_id, String special_intro, String special_name, String special_image, Bitmap bitmap, String isPraise) {
        this.special_SupportNum = special_SupportNum;
        this.special_id = special_id;
        this.special_intro = special_intro;
        this.special_name = special_name;
        this.special_image = special_image;
        this.isPraise = isPraise;
        this.bitmap = bitmap;
    }

    /**
     * Leaves every field null; the adapter's isPraise comparison throws until setIsPraise has been
     * called.
     */
    public SpecialBean() {
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSpecial_SupportNum() {
        return special_SupportNum;
    }

    public void setSpecial_SupportNum(String special_SupportNum) {
        this.special_SupportNum = special_SupportNum;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getSpecial_intro() {
        return special_intro;
    }

    public void setSpecial_intro(String special_intro) {
        this.special_intro = special_intro;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }

    public String getSpecial_image() {
        return special_image;
    }

    public void setSpecial_image(String special_image) {
        this.special_image = special_image;
    }

}
