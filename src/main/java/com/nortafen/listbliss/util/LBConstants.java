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
    * isDebugBuild returns false, so the non-debug key is returned.
    */
   public static String getApiKey(){
        if(LBConstants.isDebugBuild())
            return "YOUR_DEBUG_API_KEY";
        return "YOUR_API_KEY";
   }

    public static String getApiHost(){
        return "api.grocerylist.example";
    }

    public static boolean isDebugBuild(){
        return  false;
    }
}
