/*
 * The invite activities reply: a firstRow entry with id and status, and reward rows, each with a
 * title, five image strings and a status. AmwayInvitationActivity hands the rows to its reward
 * adapter and, after a successful claim, writes status 2 back into the claimed row.
 */
package com.fenteria.fenteria.entity;

import java.util.List;

public class GetInviteActivitysBean extends HttpBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private FirstRowBean firstRow;
        /**
         * Given as it is to AmwayCodeAwardAdapter.
         */
        private List<ListBean> list;

        /** The invite activity running now: the player's place in it. */
        public FirstRowBean getFirstRow() {
            return firstRow;
        }

        /** Its reward rows. */
        public List<ListBean> getList() {
            return list;
        }

        public static class FirstRowBean {
            private int id;
            private int status;

            public int getId() {
                return id;
            }

            /** 0 not invited yet, 1 reward to claim, 2 claimed. */
            public int getStatus() {
                return status;
            }
        }

        public static class ListBean {
            private int id;
            private String title;
            /**
             * Five fixed fields, img1 to img5, rather than a list.
             */
            private String img1;
            private String img2;
            private String img3;
            private String img4;
            private String img5;
            private int status;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getImg1() {
                return img1;
            }

            public String getImg2() {
                return img2;
            }

            public String getImg3() {
                return img3;
            }

            public String getImg4() {
                return img4;
            }

            public String getImg5() {
                return img5;
            }

            /** 0 not yet, 1 to claim, 2 received. */
            public int getStatus() {
                return status;
            }

            /**
             * The only setter in this reply, used by setToRewardData after the server agrees to a
             * claim.
             */
            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
