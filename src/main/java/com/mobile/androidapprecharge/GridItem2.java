/*
 * Mutable holder of fourteen named String values, read and written only through paired getters and
 * setters.
 */
package com.mobile.androidapprecharge;

public class GridItem2 {
    /**
     * Every field starts as "", so a getter returns "" rather than null until its setter runs. A
     * setter stores its argument as given, null included, with no checks or trimming.
     */
    private String Servicetype = "";
    private String Dispute = "";
    /**
     * Image is a String too, not an image object or a resource id.
     */
    private String Image = "";
    private String Rechargeid = "";
    private String Opname = "";
    /**
     * Number is text, so leading zeros and a plus sign are kept exactly as set.
     */
    private String Number = "";
    /**
     * Cost, Commamt, Amount and Balance are strings; any sum or numeric comparison needs them
     * parsed first.
     */
    private String Cost = "";
    private String Commamt = "";
    private String Amount = "";
    private String Balance = "";
    private String Status = "";
    /**
     * Rechargedate is plain text, so ordering by it compares characters, not time.
     */
    private String Rechargedate = "";
    private String Operatorid = "";
    private String User = "";

    /**
     * Leaves every field at "", so instances are created empty and filled one setter at a time.
     */
    public GridItem2() {
    }

    public String getServicetype() {
        return Servicetype;
    }

    public void setServicetype(String Servicetype) {
        // this. is required because the parameter shadows the field of the same name.
        this.Servicetype = Servicetype;
    }

    public String getDispute() {
        return Dispute;
    }

    public void setDispute(String Dispute) {
        this.Dispute = Dispute;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getRechargeid() {
        return Rechargeid;
    }

    public void setRechargeid(String Rechargeid) {
        this.Rechargeid = Rechargeid;
    }

    public String getOpname() {
        return Opname;
    }

    public void setOpname(String Opname) {
        this.Opname = Opname;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getCost() {
        return Cost;
    }

    public void setCost(String Cost) {
        this.Cost = Cost;
    }

    public String getCommamt() {
        return Commamt;
    }

    public void setCommamt(String Commamt) {
        this.Commamt = Commamt;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String Balance) {
        this.Balance = Balance;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getRechargedate() {
        return Rechargedate;
    }

    public void setRechargedate(String Rechargedate) {
        this.Rechargedate = Rechargedate;
    }

    public String getOperatorid() {
        return Operatorid;
    }

    public void setOperatorid(String Operatorid) {
        this.Operatorid = Operatorid;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String User) {
        this.User = User;
    }
}
