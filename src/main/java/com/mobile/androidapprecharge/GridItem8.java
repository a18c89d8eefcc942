/*
 * Mutable holder of five named String values, each "" until its setter runs.
 */
package com.mobile.androidapprecharge;

public class GridItem8 {
    private String Ifsc = "";
    /**
     * Id is a String, so equality checks need equals rather than ==, and leading zeros are kept.
     */
    private String Id = "";
    private String Name = "";
    private String Account = "";
    private String Bank = "";

    public GridItem8() {
    }

    public String getIfsc() {
        return Ifsc;
    }

    public void setIfsc(String Ifsc) {
        // this. is needed because the parameter shadows the field; without it the assignment would
        // change only the parameter.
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
}
