/*
 * Holds one string status code, with a getter and no setter.
 */
package com.zenmeto.liuliang.bean;

public class BaseBean {

    private String code;

    public String getCode() {
        return code;
    }
}
