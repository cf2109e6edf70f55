/*
 * Holds the start-up advert's image URL, filled from the server's JSON by fastjson.
 */
package com.ralsavan.kifa.date;

public class Adv {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
