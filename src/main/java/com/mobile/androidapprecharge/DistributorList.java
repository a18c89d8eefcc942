package com.mobile.androidapprecharge;

// RetailerList for the caller's distributors
public class DistributorList extends RetailerList {

	public DistributorList() {
		usertype = "Distributor";
	}
}
