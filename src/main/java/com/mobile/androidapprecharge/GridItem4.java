/*
 * Mutable holder pairing an offer text with an amount text, both "" until set; the amount is never
 * parsed.
 */
package com.mobile.androidapprecharge;

public class GridItem4 {
    private String Offer = "";
    private String Amount = "";

    public GridItem4() {
    }

    public String getOffer() {
        return Offer;
    }

    public void setOffer(String Offer) {
        this.Offer = Offer;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }
}
