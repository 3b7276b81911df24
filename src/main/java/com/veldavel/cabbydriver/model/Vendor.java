/*
 * Vendor details for a ride, namely name, brand, phone, id and image URL, read by Gson, with a
 * getter and a setter for each field. It extends DBFlow's BaseModel and so inherits that class's
 * database methods.
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Vendor extends BaseModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    /**
     * The JSON key phone_1 maps to phone1, and this is the only phone field held.
     */
    @SerializedName("phone_1")
    @Expose
    private String phone1;
    /**
     * The id is a string, as with the ids in the other models here.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * img_url is kept as a plain string, with no parsing or check here.
     */
    @SerializedName("img_url")
    @Expose
    private String imgUrl;
 
    
    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    public String getPhone1() {
        return phone1;
    }

    
    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }


 
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        this.id = id;
    }

}
