/*
 * Pairs a JSON "name" with a list; list has no Gson annotations, so Gson skips it when only
 * exposed fields are used, and otherwise maps it as "list".
 */
package com.veldavel.cabbydriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NameHolder {

    @Expose
    @SerializedName("name")
    private String name;

    List<String> list;


    public List<String> getList() {
        return list;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
