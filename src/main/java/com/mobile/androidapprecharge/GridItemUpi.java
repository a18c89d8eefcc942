/*
 * Plain holder for five string properties of one grid entry, each read and replaced through its
 * own getter and setter with no checks.
 */
package com.mobile.androidapprecharge;

public class GridItemUpi {
    /**
     * Every field starts as an empty string, so a getter called before its setter returns ""
     * rather than null.
     */
    private String Name = "";
    private String Image = "";
    private String Id = "";
    private String App = "";
    private String Upiid = "";

    public GridItemUpi() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getApp() {
        return App;
    }

    public void setApp(String App) {
        this.App = App;
    }

    public String getUpiid() {
        return Upiid;
    }

    public void setUpiid(String Upiid) {
        this.Upiid = Upiid;
    }
}
