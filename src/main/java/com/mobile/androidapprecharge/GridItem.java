/*
 * Mutable holder of a title, an opcode and an image string, each "" until set. CreditBalance
 * stores a user name as the title and that user's Id as the opcode.
 */
package com.mobile.androidapprecharge;

public class GridItem {
    private String Title = "";
    private String Opcode = "";
    private String Image = "";

    public GridItem() {
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getOpcode() {
        return Opcode;
    }

    public void setOpcode(String Opcode) {
        this.Opcode = Opcode;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }
}
