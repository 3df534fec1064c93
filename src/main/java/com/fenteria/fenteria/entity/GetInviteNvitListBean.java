/*
 * The invited players reply: a list, each entry with role name, role level and zone name, shown by
 * AmwayNvitAdapter.
 */
package com.fenteria.fenteria.entity;

import java.util.List;

public class GetInviteNvitListBean extends HttpBaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** A player the user invited. */
    public static class DataBean {
        /**
         * The level arrives as a string, not a number.
         */
        private String roleLeve;
        private String roleName;
        private String zoneName;

        public String getRoleLeve() {
            return roleLeve;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getZoneName() {
            return zoneName;
        }
    }
}
