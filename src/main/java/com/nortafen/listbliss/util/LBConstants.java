package com.nortafen.listbliss.util;

/**
 * Shared constants. Many names alias the same Integer.
 */
public class LBConstants {

    public static final Integer VALUE_ONE = 1, VALUE_ZERO = 0, DEFAULT_VALUE = 0, ENABLED_VALUE = 1, VALUE_TWO = 2, VALUE_THREE = 3, VALUE_FOUR = 4,
            VALUE_FIFTEEN = 15;
    public static final String[] FACEBOOK_PERMISSIONS = new String[]{"email", "user_birthday", "user_about_me"};
    public static final Integer FOUR_ALIAS = 4;
    public static final Integer VALUE_FIVE = 5;
    public static final Integer FLAG_65536 = Integer.valueOf(65536);
    public static final Integer FLAG_32768 = Integer.valueOf(32768);
    public static final Integer FLAG_16384 = Integer.valueOf(16384);
    public static final Integer FLAG_8192 = Integer.valueOf(8192);
    public static final Integer ALIAS_ENABLED = ENABLED_VALUE;
    public static final Integer ALIAS_TWO = VALUE_TWO, ALIAS_DEFAULT = DEFAULT_VALUE, ALIAS_ENABLED_TWO = ALIAS_ENABLED;
    public static final Boolean ENABLED_FLAG = true;
    /**
     * Not final, so any code can change it at runtime.
     */
    public static int defaultCount = 4;
    public static final Integer ALIAS_THREE = VALUE_THREE;
    public static final Integer ALIAS_FOUR = FOUR_ALIAS;
    public static final Integer ALIAS_FIVE = VALUE_FIVE;
    public static final Integer VALUE_SIX = 6;
    /**
     * ITEM_STATE_DEFAULT resolves to 1 through ALIAS_ENABLED_TWO, ALIAS_ENABLED and ENABLED_VALUE.
     * ITEM_STATE_TWO is 2. Each alias must be declared after the field it copies.
     */
    public static final Integer ITEM_STATE_DEFAULT = ALIAS_ENABLED_TWO, ITEM_STATE_ALIAS = ITEM_STATE_DEFAULT, ITEM_STATE_TWO = ALIAS_TWO;
    public static final Integer ALIAS_TWO_SET = ITEM_STATE_TWO;
    public static final Object APP_NAME = "List Ease";

    /**
     * Status of lists, items and categories as the stored rows and the server's JSON carry them:
     * 1 active, 2 deleted, 3 checked (inactive), 4 and 5 the local pending states of an active and
     * a checked item, which are not synced.
     */
    public static final Integer STATUS_ACTIVE = ITEM_STATE_DEFAULT, STATUS_INACTIVE = ALIAS_THREE, STATUS_PENDING_ACTIVE = ALIAS_FOUR,
            STATUS_PENDING_INACTIVE = ALIAS_FIVE;
    public static final Integer ITEM_STATUS_ACTIVE = STATUS_ACTIVE, ITEM_STATUS_DELETED = ALIAS_TWO_SET, ITEM_STATUS_CHECKED = STATUS_INACTIVE,
            ITEM_STATUS_TEMPORARY = STATUS_PENDING_ACTIVE, ITEM_STATUS_LOCAL = STATUS_PENDING_INACTIVE;
    public static final Integer LIST_STATUS_DELETED = ALIAS_TWO_SET, LIST_DELETED = LIST_STATUS_DELETED;
    public static final Integer CATEGORY_STATUS_ACTIVE = STATUS_ACTIVE, CATEGORY_STATUS_DELETED = ALIAS_TWO_SET;
    /** The "listtype" extra: grocery 0, pantry 1. */
    public static final int GROCERY_LIST_TYPE = ALIAS_DEFAULT, PANTRY_LIST_TYPE = ALIAS_ENABLED_TWO, LIST_TYPE_GROCERY = GROCERY_LIST_TYPE;
    /** Bits of Settings.flags: subscriber and pro user, as the init answer sets them. */
    public static final int FLAG_ONE = 1, FLAG_TWO = 2;
    public static final Integer DEFAULT_SORT_TYPE = DEFAULT_VALUE, DEFAULT_CATEGORY_MODE = DEFAULT_VALUE, DEFAULT_START_SCREEN = DEFAULT_VALUE,
            DEFAULT_MEASUREMENT_SYSTEM = DEFAULT_VALUE;
    public static final int DEFAULT_SORT_ORDER = DEFAULT_VALUE;
    /** Position of the separator in the list menu, after its four fixed entries. */
    public static final int MENU_SEPARATOR_INDEX = FOUR_ALIAS;
    public static final Integer MIN_QUANTITY = VALUE_ZERO;

   /**
    * isDebugBuild returns false, so the non-debug key is returned.
    */
   public static String getApiKey(){
        if(LBConstants.isDebugBuild())
            return "YOUR_DEBUG_API_KEY";
        return "YOUR_API_KEY";
   }

    /**
     * The backend's host; the system property listbliss.api.host (e.g. "localhost:8443") points it
     * elsewhere.
     */
    public static String getApiHost(){
        return System.getProperty("listbliss.api.host", "api.grocerylist.example");
    }

    public static boolean showProviderNames(){
        return false;
    }

    public static boolean isDebugBuild(){
        return  false;
    }
}
