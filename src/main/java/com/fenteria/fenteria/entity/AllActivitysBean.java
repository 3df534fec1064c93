/*
 * The activities reply: a list of activities, each with a type, title, share content and link, a
 * like count and its packages. FacebookIntegratedActivity picks the entries by type.
 */
package com.fenteria.fenteria.entity;

import java.util.List;

public class AllActivitysBean extends HttpBaseBean {
    /**
     * Compared with DataBean.getType; entries of any other type are not shown.
     */
    public static final int TYPE_LIKE_GIFT = 1;
    public static final int TYPE_INVITATION = 2;

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** One activity: a like gift (type 1) or an invitation (type 2), with its packages. */
    public static class DataBean {
        private int type;
        private String title;
        private int praiseNum;
        private String content;
        private String linkUrl;
        /**
         * The packages of this activity, each shown as a row by the like gift or invitation
         * adapter.
         */
        private List<ChListBean> chList;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /** The likes the player's share has. */
        public int getPraiseNum() {
            return praiseNum;
        }

        /** The quote and link to share. */
        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public List<ChListBean> getChList() {
            return chList;
        }

        public static class ChListBean {
            private String title;
            private String rule;
            private int needPnum;
            private int isOver;

            public String getTitle() {
                return title;
            }

            public String getRule() {
                return rule;
            }

            public int getNeedPnum() {
                return needPnum;
            }

            /** 1 when done. */
            public int getIsOver() {
                return isOver;
            }
        }
    }
}
