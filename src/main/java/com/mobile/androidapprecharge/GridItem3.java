/*
 * Mutable holder of five named String values, each "" until its setter is called.
 */
package com.mobile.androidapprecharge;

public class GridItem3 {
    private String Bank = "";
    private String AccountNo = "";
    private String IFSCode = "";
    private String Branch = "";
    private String AccountName = "";

    public GridItem3() {
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String Bank) {
        // this. is needed because the parameter shares the field's name; without it the field
        // would stay "".
        this.Bank = Bank;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String AccountNo) {
        // AccountNo is a String, so leading zeros are kept exactly as set.
        this.AccountNo = AccountNo;
    }

    public String getIFSCode() {
        return IFSCode;
    }

    public void setIFSCode(String IFSCode) {
        this.IFSCode = IFSCode;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String Branch) {
        this.Branch = Branch;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }
}
