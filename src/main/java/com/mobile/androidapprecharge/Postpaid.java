package com.mobile.androidapprecharge;

// Prepaid's form for postpaid bills, without plans
public class Postpaid extends Prepaid {

    public Postpaid() {
        rechargeType = "Postpaid";
    }
}
