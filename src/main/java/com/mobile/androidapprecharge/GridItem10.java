/*
 * Mutable holder of thirteen named String values, read and written only through paired getters and
 * setters.
 */
package com.mobile.androidapprecharge;

public class GridItem10 {
    /**
     * Every field starts as "", so a getter returns "" rather than null until its setter runs. A
     * setter stores whatever it receives, null included, without checks or trimming.
     */
    private String Bank = "";
    private String IFSC = "";
    private String Transtype = "";
    private String Rechargeid = "";
    private String Accountname = "";
    private String Accountno = "";
    /**
     * Totalamt, Commamt, Amount and Balance are kept as text, so arithmetic or numeric sorting
     * needs parsing first, and a value such as 10.50 comes back exactly as set.
     */
    private String Totalamt = "";
    private String Commamt = "";
    private String Amount = "";
    private String Balance = "";
    private String Status = "";
    /**
     * The date is text as well, so sorting by it compares characters, not points in time.
     */
    private String Rechargedate = "";
    private String Operatorid = "";

    /**
     * Leaves every field at "", so objects are built empty and then filled through setters.
     */
    public GridItem10() {
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String Bank) {
        // The this. prefix is needed because the parameter has the field's name; without it the
        // assignment would only change the parameter.
        this.Bank = Bank;
    }

    public String getIFSC() {
        return IFSC;
    }

    public void setIFSC(String IFSC) {
        this.IFSC = IFSC;
    }

    public String getTranstype() {
        return Transtype;
    }

    public void setTranstype(String Transtype) {
        this.Transtype = Transtype;
    }

    public String getRechargeid() {
        return Rechargeid;
    }

    public void setRechargeid(String Rechargeid) {
        this.Rechargeid = Rechargeid;
    }

    public String getAccountname() {
        return Accountname;
    }

    public void setAccountname(String Accountname) {
        this.Accountname = Accountname;
    }

    public String getAccountno() {
        return Accountno;
    }

    public void setAccountno(String Accountno) {
        this.Accountno = Accountno;
    }

    public String getTotalamt() {
        return Totalamt;
    }

    public void setTotalamt(String Totalamt) {
        this.Totalamt = Totalamt;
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
}
