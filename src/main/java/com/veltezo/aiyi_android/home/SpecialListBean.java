/*
 * Plain holder for a special's support count, id, intro, name and image URL: the same five string
 * fields as SpecialBean, without the praise flag or bitmap.
 */
package com.veltezo.aiyi_android.home;

/**
 * Only the implicit no-argument constructor exists, so every field stays null until its setter
 * runs; nothing here checks values or converts types.
 */
public class SpecialListBean {

    private String special_SupportNum;
    private String special_id;
    private String special_intro;
    private String special_name;
    private String special_image;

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
