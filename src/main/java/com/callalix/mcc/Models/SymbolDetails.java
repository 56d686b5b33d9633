package com.callalix.mcc.Models;

import java.util.ArrayList;

/**
 * What is noted on a mark: its type, text and photos.
 */
public class SymbolDetails {
    int symbolType;
    String info;
    ArrayList<SymbolImageDetail> images;

    /**
     * Keeps the list passed in, not a copy, so later changes by the caller show here; null stays
     * null.
     */
    public SymbolDetails(int symbolType, String info, ArrayList<SymbolImageDetail> images) {
        this.symbolType = symbolType;
        this.info = info;
        this.images = images;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ArrayList<SymbolImageDetail> getImages() {
        return images;
    }

    public void setImages(ArrayList<SymbolImageDetail> images) {
        this.images = images;
    }
}
