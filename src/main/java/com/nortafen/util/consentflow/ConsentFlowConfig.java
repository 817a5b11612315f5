/*
 * Holds every consent-flow text and resource value in public fields, filled once by the factory b
 * or rebuilt from a Parcel. b resolves the fallback colours when it builds the config, so the
 * values written to a Parcel are already final. The Parcel constructor reads them back without
 * applying any fallback. writeToParcel and that constructor must visit the same fields in the same
 * order with matching types. Several accessor pairs return one field under two names.
 */
package com.nortafen.util.consentflow;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * Texts (strings) and looks (colour and drawable resource ids) of the consent-flow screens. It
 * travels to the activity and its fragments as a Parcelable.
 * The screens read the fields and the accessor methods below; the Location screen reads the
 * methods without a screen prefix (titleText(), body1Text(), ...), the Always screen the fields.
 */
public final class ConsentFlowConfig implements Parcelable {

    /**
     * b does not set these four flags. They keep these defaults unless a caller assigns the public
     * fields after building, and they still travel through the Parcel as 1 or 0.
     */
    public boolean skipLandingScreen = false;
    public boolean bypassPermissionScreens = false;
    public boolean skipSessionTracking = false;
    /**
     * The wave shows unless it is turned off; the other three flags start false.
     */
    public boolean showWave = true;

    public String landingTitle;
    public String landingBody1Text;
    public String landingBody2Text;
    public String landingButtonText;
    public String notificationTitleText;
    public String notificationBodyText;
    public String notificationPositiveButtonText;
    public String notificationNegativeButtonText;
    /**
     * The location* texts reach the Location screen through the unprefixed accessors, not through
     * the titleText group of fields below.
     */
    public String locationTitleText;
    public String locationBody1Text;
    public String locationBody2Text;
    public String locationPositiveText;
    public String locationNegativeText;
    public String locationDialogTitle;
    public String locationDialogDescription;
    public String locationDialogButtonText;
    /**
     * This group is separate from the accessor of the same name: titleText() returns
     * locationTitleText. Assigning the field titleText leaves titleText() unchanged.
     */
    public String titleText;
    public String body1Text;
    public String body2Text;
    public String positiveButtonText;
    public String negativeButtonText;
    /**
     * The Always dialog reads these three texts and its three colour fields directly.
     */
    public String alwaysDialogTitle;
    public String alwaysDialogBody;
    public String alwaysDialogButtonText;

    /**
     * 0 is never a valid Android resource id, which lets b use 0 to mean "not given" for the
     * fallback fields.
     */
    public int backgroundColor;
    public int logoImage;
    public int logoBackground;
    public int titleTextColor;
    public int bodyTextColor;
    public int positiveButtonTextColor;
    public int negativeButtonTextColor;
    public int positiveButtonBackground;
    public int negativeButtonBackground;
    /**
     * The nav icons are copied as given, with no fallback.
     */
    public int selectedNavIcon;
    public int unselectedNavIcon;
    public int landingButtonTextColor;
    public int landingButtonBackground;
    public int locationDialogTitleColor;
    public int locationDialogDescriptionColor;
    public int locationDialogButtonTextColor;
    public int alwaysDialogTitleColor;
    public int alwaysDialogBodyColor;
    public int alwaysDialogButtonTextColor;
    /**
     * When b gets 0 for demoModalItemTextColor, this field ends up holding bodyTextColor.
     */
    public int demoModalItemTextColor;
    public int selectedRadioButtonColor;
    /**
     * b has no argument of its own for this field; it stores the same value as
     * selectedRadioButtonColor.
     */
    public int selectedDemoModalItemTextColor;
    public int demoModalBackground;
    /**
     * The body and notification images and backgrounds have no fallback, so a 0 passed to b stays
     * 0.
     */
    public int body1Image;
    public int body2Image;
    public int bodyBackground;
    public int notificationBodyImage;
    public int notificationBodyBackground;


    /**
     * The constructor is private, so instances come only from b or from a Parcel through CREATOR.
     */
    private ConsentFlowConfig() {
    }

    /**
     * Builds the config from the values in this order; a 0 colour or drawable of a landing button,
     * a dialog or the demo items falls back to the general one, and the unused slots hold their
     * places in the order.
     */
    public static ConsentFlowConfig b(Context context,
            String landingTitle,
            String landingBody1Text,
            String landingBody2Text,
            String landingButtonText,
            String notificationTitleText,
            String notificationBodyText,
            String notificationPositiveButtonText,
            String notificationNegativeButtonText,
            String unusedText9,
            String unusedText10,
            String unusedText11,
            String unusedText12,
            String locationTitleText,
            String locationBody1Text,
            String locationBody2Text,
            String unusedText16,
            String unusedText17,
            String unusedText18,
            String locationPositiveText,
            String locationNegativeText,
            String locationDialogTitle,
            String locationDialogDescription,
            String locationDialogButtonText,
            String titleText,
            String body1Text,
            String body2Text,
            String unusedText27,
            String unusedText28,
            String unusedText29,
            String unusedText30,
            String positiveButtonText,
            String negativeButtonText,
            String alwaysDialogTitle,
            String alwaysDialogBody,
            String alwaysDialogButtonText,
            int backgroundColor,
            int logoImage,
            int logoBackground,
            int unusedResource4,
            int titleTextColor,
            int bodyTextColor,
            int positiveButtonTextColor,
            int negativeButtonTextColor,
            int positiveButtonBackground,
            int negativeButtonBackground,
            int selectedNavIcon,
            int unselectedNavIcon,
            int landingButtonTextColor,
            int landingButtonBackground,
            int locationDialogTitleColor,
            int locationDialogDescriptionColor,
            int locationDialogButtonTextColor,
            int alwaysDialogTitleColor,
            int alwaysDialogBodyColor,
            int alwaysDialogButtonTextColor,
            int demoModalItemTextColor,
            int selectedRadioButtonColor,
            int demoModalBackground,
            int body1Image,
            int body2Image,
            int bodyBackground,
            int notificationBodyImage,
            int notificationBodyBackground,
            int unusedResource29) {
        // A new config starts with the flag defaults. b sets every text and resource field and
        // leaves the flags alone.
        ConsentFlowConfig config = new ConsentFlowConfig();
        // Texts are stored as given, so null is kept as null.
        config.landingTitle = landingTitle;
        config.landingBody1Text = landingBody1Text;
        config.landingBody2Text = landingBody2Text;
        config.landingButtonText = landingButtonText;
        config.notificationTitleText = notificationTitleText;
        config.notificationBodyText = notificationBodyText;
        config.notificationPositiveButtonText = notificationPositiveButtonText;
        config.notificationNegativeButtonText = notificationNegativeButtonText;
        config.locationTitleText = locationTitleText;
        config.locationBody1Text = locationBody1Text;
        config.locationBody2Text = locationBody2Text;
        config.locationPositiveText = locationPositiveText;
        config.locationNegativeText = locationNegativeText;
        config.locationDialogTitle = locationDialogTitle;
        config.locationDialogDescription = locationDialogDescription;
        config.locationDialogButtonText = locationDialogButtonText;
        config.titleText = titleText;
        config.body1Text = body1Text;
        config.body2Text = body2Text;
        config.positiveButtonText = positiveButtonText;
        config.negativeButtonText = negativeButtonText;
        config.alwaysDialogTitle = alwaysDialogTitle;
        config.alwaysDialogBody = alwaysDialogBody;
        config.alwaysDialogButtonText = alwaysDialogButtonText;
        config.backgroundColor = backgroundColor;
        config.logoImage = logoImage;
        config.logoBackground = logoBackground;
        config.titleTextColor = titleTextColor;
        config.bodyTextColor = bodyTextColor;
        config.positiveButtonTextColor = positiveButtonTextColor;
        config.negativeButtonTextColor = negativeButtonTextColor;
        config.positiveButtonBackground = positiveButtonBackground;
        config.negativeButtonBackground = negativeButtonBackground;
        config.selectedNavIcon = selectedNavIcon;
        config.unselectedNavIcon = unselectedNavIcon;
        // Each fallback is resolved once, here. If landingButtonTextColor is 0 and
        // positiveButtonTextColor is R, the landing button gets R. A later change to
        // positiveButtonTextColor does not carry over.
        config.landingButtonTextColor = landingButtonTextColor != 0 ? landingButtonTextColor : positiveButtonTextColor;
        config.landingButtonBackground = landingButtonBackground != 0 ? landingButtonBackground : positiveButtonBackground;
        // The title and description colours of both dialogs fall back to the screen
        // backgroundColor. Their button text colours fall back to negativeButtonTextColor instead.
        config.locationDialogTitleColor = locationDialogTitleColor != 0 ? locationDialogTitleColor : backgroundColor;
        config.locationDialogDescriptionColor = locationDialogDescriptionColor != 0 ? locationDialogDescriptionColor : backgroundColor;
        config.locationDialogButtonTextColor = locationDialogButtonTextColor != 0 ? locationDialogButtonTextColor : negativeButtonTextColor;
        config.alwaysDialogTitleColor = alwaysDialogTitleColor != 0 ? alwaysDialogTitleColor : backgroundColor;
        config.alwaysDialogBodyColor = alwaysDialogBodyColor != 0 ? alwaysDialogBodyColor : backgroundColor;
        config.alwaysDialogButtonTextColor = alwaysDialogButtonTextColor != 0 ? alwaysDialogButtonTextColor : negativeButtonTextColor;
        // The demo item text colour falls back to the body text colour.
        config.demoModalItemTextColor = demoModalItemTextColor != 0 ? demoModalItemTextColor : bodyTextColor;
        // One argument fills two fields: the radio button colour and the selected demo item text
        // colour.
        config.selectedRadioButtonColor = selectedRadioButtonColor;
        config.selectedDemoModalItemTextColor = selectedRadioButtonColor;
        // From here on, values are copied as given with no fallback, so a 0 stays 0.
        config.demoModalBackground = demoModalBackground;
        config.body1Image = body1Image;
        config.body2Image = body2Image;
        config.bodyBackground = bodyBackground;
        config.notificationBodyImage = notificationBodyImage;
        config.notificationBodyBackground = notificationBodyBackground;
        // Each call returns a new object; nothing is cached between calls.
        return config;
    }

    /**
     * Paired accessors such as backgroundColor() and backgroundColorRes() return the same field,
     * so a screen may use either name.
     */
    public int backgroundColor() { return backgroundColor; }
    public int backgroundColorRes() { return backgroundColor; }
    /**
     * Both wave accessors read showWave, which is true unless changed.
     */
    public boolean isWaveEnabled() { return showWave; }
    public boolean waveEnabled() { return showWave; }
    public int logoImage() { return logoImage; }
    public int iconRes() { return logoImage; }
    public int logoBackground() { return logoBackground; }
    public int logoBackgroundRes() { return logoBackground; }
    public int titleTextColor() { return titleTextColor; }
    public int titleColorRes() { return titleTextColor; }
    public int bodyTextColor() { return bodyTextColor; }
    public int bodyColorRes() { return bodyTextColor; }
    public int bodyBackground() { return bodyBackground; }
    public int bodyBackgroundRes() { return bodyBackground; }
    public int positiveButtonTextColor() { return positiveButtonTextColor; }
    public int positiveTextColorRes() { return positiveButtonTextColor; }
    public int positiveButtonBackground() { return positiveButtonBackground; }
    public int positiveBackgroundRes() { return positiveButtonBackground; }
    public int negativeButtonTextColor() { return negativeButtonTextColor; }
    public int negativeTextColorRes() { return negativeButtonTextColor; }
    public int negativeButtonBackground() { return negativeButtonBackground; }
    public int negativeBackgroundRes() { return negativeButtonBackground; }
    /**
     * The demo accessors read fields with other names. demoItem1ColorRes() returns
     * selectedRadioButtonColor, and demoItem2ColorRes() returns demoModalItemTextColor, which is
     * bodyTextColor when b got 0 for it.
     */
    public int demoBackgroundRes() { return demoModalBackground; }
    public int demoItem1ColorRes() { return selectedRadioButtonColor; }
    public int demoItem2ColorRes() { return demoModalItemTextColor; }
    public int body1Image() { return body1Image; }
    public int body2Image() { return body2Image; }
    /**
     * The landing accessors return what b stored; the two button colours are already resolved
     * against the positive button ones.
     */
    public String landingTitle() { return landingTitle; }
    public String landingBody1Text() { return landingBody1Text; }
    public String landingBody2Text() { return landingBody2Text; }
    public String landingButtonText() { return landingButtonText; }
    public int landingButtonTextColor() { return landingButtonTextColor; }
    public int landingButtonBackground() { return landingButtonBackground; }
    public String notificationTitleText() { return notificationTitleText; }
    public String notificationBodyText() { return notificationBodyText; }
    public String notificationPositiveButtonText() { return notificationPositiveButtonText; }
    public String notificationNegativeButtonText() { return notificationNegativeButtonText; }
    public int notificationBodyImage() { return notificationBodyImage; }
    public int notificationBodyBackground() { return notificationBodyBackground; }
    /**
     * These five unprefixed accessors read the location* fields, so titleText() returns
     * locationTitleText and not the titleText field.
     */
    public String titleText() { return locationTitleText; }
    public String body1Text() { return locationBody1Text; }
    public String body2Text() { return locationBody2Text; }
    public String positiveText() { return locationPositiveText; }
    public String negativeText() { return locationNegativeText; }
    /**
     * The dialog colours are already resolved, so one of them is 0 only when its fallback was 0
     * too.
     */
    public String locationDialogTitle() { return locationDialogTitle; }
    public String locationDialogDescription() { return locationDialogDescription; }
    public String locationDialogButtonText() { return locationDialogButtonText; }
    public int locationDialogTitleColor() { return locationDialogTitleColor; }
    public int locationDialogDescriptionColor() { return locationDialogDescriptionColor; }
    public int locationDialogButtonTextColor() { return locationDialogButtonTextColor; }
    /**
     * Reads in exactly the order writeToParcel writes: 4 flags, then 24 strings, then 28 ints. Any
     * field added, removed or moved must change both methods the same way. Otherwise every later
     * value shifts into the wrong field.
     */
    private ConsentFlowConfig(Parcel source) {
        // Booleans travel as ints, and any nonzero value reads back as true.
        skipLandingScreen = source.readInt() != 0;
        bypassPermissionScreens = source.readInt() != 0;
        skipSessionTracking = source.readInt() != 0;
        // The value read here replaces the default of true, so a written 0 turns the wave off.
        showWave = source.readInt() != 0;
        // A text that was null when written reads back as null.
        landingTitle = source.readString();
        landingBody1Text = source.readString();
        landingBody2Text = source.readString();
        landingButtonText = source.readString();
        notificationTitleText = source.readString();
        notificationBodyText = source.readString();
        notificationPositiveButtonText = source.readString();
        notificationNegativeButtonText = source.readString();
        locationTitleText = source.readString();
        locationBody1Text = source.readString();
        locationBody2Text = source.readString();
        locationPositiveText = source.readString();
        locationNegativeText = source.readString();
        locationDialogTitle = source.readString();
        locationDialogDescription = source.readString();
        locationDialogButtonText = source.readString();
        titleText = source.readString();
        body1Text = source.readString();
        body2Text = source.readString();
        positiveButtonText = source.readString();
        negativeButtonText = source.readString();
        alwaysDialogTitle = source.readString();
        alwaysDialogBody = source.readString();
        alwaysDialogButtonText = source.readString();
        // Ints come back exactly as written. The fallbacks from b are not applied again, because
        // they were resolved before writing.
        backgroundColor = source.readInt();
        logoImage = source.readInt();
        logoBackground = source.readInt();
        titleTextColor = source.readInt();
        bodyTextColor = source.readInt();
        positiveButtonTextColor = source.readInt();
        negativeButtonTextColor = source.readInt();
        positiveButtonBackground = source.readInt();
        negativeButtonBackground = source.readInt();
        selectedNavIcon = source.readInt();
        unselectedNavIcon = source.readInt();
        landingButtonTextColor = source.readInt();
        landingButtonBackground = source.readInt();
        locationDialogTitleColor = source.readInt();
        locationDialogDescriptionColor = source.readInt();
        locationDialogButtonTextColor = source.readInt();
        alwaysDialogTitleColor = source.readInt();
        alwaysDialogBodyColor = source.readInt();
        alwaysDialogButtonTextColor = source.readInt();
        demoModalItemTextColor = source.readInt();
        selectedRadioButtonColor = source.readInt();
        // This field is read from its own slot. After a round trip it keeps whatever was written,
        // even a value assigned apart from selectedRadioButtonColor.
        selectedDemoModalItemTextColor = source.readInt();
        demoModalBackground = source.readInt();
        body1Image = source.readInt();
        body2Image = source.readInt();
        bodyBackground = source.readInt();
        notificationBodyImage = source.readInt();
        // This is the last value. The reading position must end here for any data the sender wrote
        // after this object to read correctly.
        notificationBodyBackground = source.readInt();
    }

    /**
     * 0 tells Android the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. For example, swapping two writeString
        // lines here would swap those two texts on the reading side.
        dest.writeInt(skipLandingScreen ? 1 : 0);
        dest.writeInt(bypassPermissionScreens ? 1 : 0);
        dest.writeInt(skipSessionTracking ? 1 : 0);
        dest.writeInt(showWave ? 1 : 0);
        dest.writeString(landingTitle);
        dest.writeString(landingBody1Text);
        dest.writeString(landingBody2Text);
        dest.writeString(landingButtonText);
        dest.writeString(notificationTitleText);
        dest.writeString(notificationBodyText);
        dest.writeString(notificationPositiveButtonText);
        dest.writeString(notificationNegativeButtonText);
        dest.writeString(locationTitleText);
        dest.writeString(locationBody1Text);
        dest.writeString(locationBody2Text);
        dest.writeString(locationPositiveText);
        dest.writeString(locationNegativeText);
        dest.writeString(locationDialogTitle);
        dest.writeString(locationDialogDescription);
        dest.writeString(locationDialogButtonText);
        dest.writeString(titleText);
        dest.writeString(body1Text);
        dest.writeString(body2Text);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeString(alwaysDialogTitle);
        dest.writeString(alwaysDialogBody);
        dest.writeString(alwaysDialogButtonText);
        // The ints start after the 24 strings, and the reader relies on that position.
        dest.writeInt(backgroundColor);
        dest.writeInt(logoImage);
        dest.writeInt(logoBackground);
        dest.writeInt(titleTextColor);
        dest.writeInt(bodyTextColor);
        dest.writeInt(positiveButtonTextColor);
        dest.writeInt(negativeButtonTextColor);
        dest.writeInt(positiveButtonBackground);
        dest.writeInt(negativeButtonBackground);
        dest.writeInt(selectedNavIcon);
        dest.writeInt(unselectedNavIcon);
        dest.writeInt(landingButtonTextColor);
        dest.writeInt(landingButtonBackground);
        dest.writeInt(locationDialogTitleColor);
        dest.writeInt(locationDialogDescriptionColor);
        dest.writeInt(locationDialogButtonTextColor);
        dest.writeInt(alwaysDialogTitleColor);
        dest.writeInt(alwaysDialogBodyColor);
        dest.writeInt(alwaysDialogButtonTextColor);
        dest.writeInt(demoModalItemTextColor);
        dest.writeInt(selectedRadioButtonColor);
        dest.writeInt(selectedDemoModalItemTextColor);
        dest.writeInt(demoModalBackground);
        dest.writeInt(body1Image);
        dest.writeInt(body2Image);
        dest.writeInt(bodyBackground);
        dest.writeInt(notificationBodyImage);
        dest.writeInt(notificationBodyBackground);
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the class.
     * Without it, reading a ConsentFlowConfig from a Parcel fails.
     */
    public static final Creator<ConsentFlowConfig> CREATOR = new Creator<ConsentFlowConfig>() {
        @Override
        public ConsentFlowConfig createFromParcel(Parcel source) {
            // Passes the Parcel to the private constructor, which does all the reading.
            return new ConsentFlowConfig(source);
        }

        @Override
        public ConsentFlowConfig[] newArray(int size) {
            // Returns an array of the requested size with null slots, which the Parcel code fills
            // afterwards.
            return new ConsentFlowConfig[size];
        }
    };
}
