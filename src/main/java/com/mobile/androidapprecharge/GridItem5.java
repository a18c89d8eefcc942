/*
 * Mutable holder of nine named String values, read and written only through paired getters and
 * setters.
 */
package com.mobile.androidapprecharge;

public class GridItem5 {
    /**
     * Each field starts as "", so a getter returns "" rather than null until set; setters store
     * any value as given.
     */
    private String Name = "";
    /**
     * Id, Creditid and Number are Strings, so they are compared with equals and keep leading
     * zeros.
     */
    private String Id = "";
    private String Username = "";
    private String Number = "";
    private String Creditid = "";
    private String Dmr = "";
    /**
     * Balance is text and needs parsing before any arithmetic.
     */
    private String Balance = "";
    private String PaymentMode = "";
    private String TranNo = "";

    /**
     * Leaves every field at "", so instances start empty.
     */
    public GridItem5() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String Username) {
        this.Username = Username;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getCreditid() {
        return Creditid;
    }

    public void setCreditid(String Creditid) {
        this.Creditid = Creditid;
    }

    public String getDmr() {
        return Dmr;
    }

    public void setDmr(String Dmr) {
        this.Dmr = Dmr;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String Balance) {
        this.Balance = Balance;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String PaymentMode) {
        this.PaymentMode = PaymentMode;
    }

    public String getTranNo() {
        return TranNo;
    }

    public void setTranNo(String TranNo) {
        this.TranNo = TranNo;
    }
}
