/*
 * Gson target for the backup-domain answer: BaseData's ret and msg plus a list of ListsBean
 * entries. Each entry holds eight address strings, read only through getters.
 */
package com.eltator.gamesdk.net.model;

import java.util.Arrays;
import java.util.List;

/**
 * The backup-domain list; entries with the same addresses are equal, so lists merge with contains.
 */
public class BackupDomainBean extends BaseData {
    /**
     * Filled by Gson from the lists key; null when the answer has none.
     */
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {
        private String apisdk;
        private String pay;
        private String gdtapi;
        private String www;
        private String msdk;
        private String api_sdk;
        private String payapi;
        private String userlg;

        public String getApisdk() {
            return apisdk;
        }

        public String getPay() {
            return pay;
        }

        public String getGdtapi() {
            return gdtapi;
        }

        public String getWww() {
            return www;
        }

        public String getMsdk() {
            return msdk;
        }

        public String getApi_sdk() {
            return api_sdk;
        }

        public String getPayapi() {
            return payapi;
        }

        public String getUserlg() {
            return userlg;
        }

        /**
         * Fixed order of all eight fields; equals and hashCode both use it, so they always agree.
         */
        private List<String> addresses() {
            return Arrays.asList(apisdk, pay, gdtapi, www, msdk, api_sdk, payapi, userlg);
        }

        @Override
        public boolean equals(Object o) {
            // Compares field by field, in order; null matches null, so two entries with no
            // addresses are equal.
            return o instanceof ListsBean && addresses().equals(((ListsBean) o).addresses());
        }

        @Override
        public int hashCode() {
            // Equal entries hash alike, so ListsBean works as a HashSet or HashMap key.
            return addresses().hashCode();
        }
    }
}
