/*
 * Holds shared constants, a static deleted-message flag that any caller can read or set, and a
 * filter type enum whose integer codes map back to constants through a lookup table built once.
 */
package com.velvatra.util;

import android.util.SparseArray;

public class Common {
    private static boolean messageDeleted;
    public static final int EDIT_CATEGORY_ITEM = 1;
    public static final int DELETE_CATEGORY_ITEM = 2;
    public static final int ADD_UPDATE_FILTER_REQUEST = 1;
    public static final String DATE_TIME_FORMAT = "EEE, MMM dd, yyyy hh:mm:ss a";

    public static boolean isMessageDeleted() {
        return messageDeleted;
    }

    public static void setMessageDeleted(boolean messageDeleted) {
        Common.messageDeleted = messageDeleted;
    }

    public enum FilterType {
        STARTS_WITH(1), ENDS_WITH(2), CONTAINS(3), DO_NOT_FILTER(4);

        private int value;
        /**
         * Declared before the static block, so it exists by the time the block fills it.
         */
        private static SparseArray<FilterType> sparseArray = new SparseArray<>();

        // populate a reverse lookup map
        static {
            for (FilterType filterType : FilterType.values()) {
                sparseArray.put(filterType.value, filterType);
            }
        }

        FilterType(int value) {
            this.value = value;
        }

        int value() {
            return value;
        }

        public static FilterType fromInt(int i) {
            // Returns null for a code with no constant, such as 5, because SparseArray.get yields
            // null when the key is absent.
            return sparseArray.get(i);
        }
    }

}
