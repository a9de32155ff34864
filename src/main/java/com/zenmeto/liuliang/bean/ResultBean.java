/*
 * Models a response whose nested Data carries two strings, iswap and wapurl, each with a getter
 * and no setter.
 */
package com.zenmeto.liuliang.bean;

public class ResultBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String iswap;
        private String wapurl;

        public String getIswap() {
            return iswap;
        }

        public String getWapurl() {
            return wapurl;
        }
    }
}
