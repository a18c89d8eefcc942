/*
 * Mutable holder of eleven named String values, read and written only through paired getters and
 * setters.
 */
package com.mobile.androidapprecharge;

public class GridItem9 {
    /**
     * Every field starts as "", so a getter returns "" rather than null until set. Setters store
     * their argument as given, null included, with no checks or trimming.
     */
    private String Ifsc = "";
    private String Id = "";
    private String Name = "";
    private String Ttype = "";
    private String Account = "";
    private String Bank = "";
    private String Status = "";
    /**
     * The field named Date is a String, not java.util.Date, so the value stays in whatever text
     * form the setter received.
     */
    private String Date = "";
    private String TransId = "";
    /**
     * Amount and Balance are text, so a sum or numeric sort needs them parsed first.
     */
    private String Amount = "";
    private String Balance = "";

    /**
     * Leaves all fields at "", so instances are created empty and filled through setters.
     */
    public GridItem9() {
    }

    public String getIfsc() {
        return Ifsc;
    }

    public void setIfsc(String Ifsc) {
        // this. is required because the parameter has the same name as the field.
        this.Ifsc = Ifsc;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getTtype() {
        return Ttype;
    }

    public void setTtype(String Ttype) {
        this.Ttype = Ttype;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String Bank) {
        this.Bank = Bank;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getTransId() {
        return TransId;
    }

    public void setTransId(String TransId) {
        this.TransId = TransId;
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
}
