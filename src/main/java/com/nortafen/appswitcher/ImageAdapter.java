/*
 * Supplies one grid cell per AppConfig in the list it is given, inflating R.layout.app_icon and
 * filling the label, description, not-installed marker and icon. Cells are recycled: a newly
 * inflated cell stores its looked-up child views in an AppIconView tag, so later calls skip
 * findViewById. Each icon starts as the default drawable and is then handed with its URL to the
 * ImageManager built in the constructor.
 */
package com.nortafen.appswitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.appswitcher.sidemenu.R;
import com.nortafen.appswitcher.sidemenu.utils.AppSwitcherUtils;
import com.nortafen.appswitcher.sidemenu.utils.ImageManager;

import java.util.ArrayList;

/**
 * Displays the app listing view.
 */
public class ImageAdapter extends BaseAdapter {

    public ImageManager imageManager;

    private LayoutInflater inflater;
    /**
     * Read by position and never copied here. The activity passes a fresh copy on each refresh, so
     * this list does not change while the grid shows it.
     */
    private final ArrayList configs;
    private Context context;

    public ImageAdapter(Context mContext, ArrayList configs) {
        context = mContext;
        imageManager = new ImageManager(context, 60 * 60 * 1000L);
        this.configs = configs;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AppConfig getConfig(int position) {
        return (AppConfig) configs.get(position);
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return getConfig(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppIconView appIconView;
        if (view == null) {
            appIconView = new AppIconView();
            view = inflater.inflate(R.layout.app_icon, parent, false);
            appIconView.label = (TextView) view.findViewById(R.id.grid_item_label);
            appIconView.description = (TextView) view.findViewById(R.id.grid_item_description);
            appIconView.icon = (ImageView) view.findViewById(R.id.grid_item_image);
            appIconView.blueLabel = (ImageView) view.findViewById(R.id.blue_label);
            view.setTag(appIconView);
        } else {
            appIconView = (AppIconView) view.getTag();
        }

        AppConfig config = getConfig(position);

        // Recycled cells keep their old text, so the null cases set an empty string rather than
        // leaving the previous entry's text in place.
        if (config.getDisplayName() != null) {
            appIconView.label.setText(config.getDisplayName());
        } else {
            appIconView.label.setText("");
        }

        if (config.getDescription() != null) {
            appIconView.description.setText(config.getDescription());
        } else {
            appIconView.description.setText("");
        }

        // If the package is not installed, show the blue label
        if (AppSwitcherUtils.isPackageInstalled(context, config.getPackageName()) || config.isCurrentApp()) {
            // The marker is hidden when the package is installed or the entry is this app.
            // Installation is checked again on each bind, not taken from the installed flag.
            appIconView.blueLabel.setVisibility(View.GONE);
        } else {
            appIconView.blueLabel.setVisibility(View.VISIBLE);
        }

        // Resetting to the default first stops a recycled cell from showing the previous entry's
        // icon, both while the new icon loads and when there is no icon URL.
        appIconView.icon.setImageResource(R.drawable.default_app_icon);
        
        if (config.getIconUrl() != null) {
	        appIconView.icon.setTag(config.getIconUrl());
	        imageManager.displayImage(config.getIconUrl(), appIconView.icon, R.drawable.default_app_icon);
        }

        return view;
    }

}
