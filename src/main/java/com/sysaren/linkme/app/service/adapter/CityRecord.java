package com.sysaren.linkme.app.service.adapter;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable city entry; equality and hashing depend only on name, so two records with different
 * codes but the same name count as one. A record without a name equals only itself.
 */
public class CityRecord implements Serializable{
    public  String province ;
    public  String name ;
    public  int index ;
    public  String pinyin ;
    public  String code ;
    public  String initial ;

    public CityRecord() {
    }
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Records of a subclass never equal a CityRecord; a null argument gives false.
     */
    @Override
    public boolean equals(Object o ) {
        boolean res = false ;
        if(o!=null ){
            if (getClass() != o.getClass())
                return false;
            CityRecord model = (CityRecord) o ;
            res = name != null ? name.equals(model.name) : this == o;
        }
        return res ;
    }

    /**
     * An empty or null name falls back to identity hashing.
     */
    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(name)? name.hashCode(): super.hashCode();
    }
}
