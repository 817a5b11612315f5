package if_.styleable;

import shopping.list.grocery.recipes.coupons.R;

/**
 * The attribute arrays the custom views read, index by index (res/values/attrs_core.xml).
 */
public final class StyleableIds {
    /** 0: the title (a string reference), 1: the icon (a drawable). */
    public static final int[] tileButtonAttrs = R.styleable.TileButton;
    /** 0: the description (a string reference), 1: the number (a string reference). */
    public static final int[] raffleNumbersViewAttrs = R.styleable.RaffleNumbersView;
}
