package com.callalix.mcc.Models;

/**
 * A photo of a mark: its local path or URL.
 */
public class SymbolImageDetail {
    /**
     * imgPath is stored but has no getter; only imgUrl can be read.
     */
    String imgPath;
    String imgUrl;

    public SymbolImageDetail(String imgPath, String imgUrl) {
        this.imgPath = imgPath;
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
