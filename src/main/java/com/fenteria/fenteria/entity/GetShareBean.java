/*
 * The share reply: under data, the content and link to share, the same pair that
 * AllActivitysBean's like gift carries.
 */
package com.fenteria.fenteria.entity;

public class GetShareBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private String linkUrl;

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
