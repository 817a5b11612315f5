/*
 * Lists coupon categories for the user to jump to and returns the chosen one as the activity
 * result. The caller passes a "categories" bundle mapping each category name to an int, and
 * onCreate sorts the names. Each row carries its int as a tag, and a tap returns that int under
 * "position" with RESULT_OK. Closing with the close button sets no result.
 */
package com.nortafen.listbliss.coupons;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.listbliss.LBActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopping.list.grocery.recipes.coupons.R;

public class JumpToCouponCategory extends LBActivity
{
    public static String returnAction = "JUMP_TO_CATEGORY_RETURN";
    public static Integer requestCode = 4132;
    /**
     * Sorted name-to-int entries; getView reads each row's label and value from here by position.
     */
    private Object[] categoryEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setPageName("POPUP_PAGE");
        super.onCreate(savedInstanceState);

        final LayoutInflater inflater = getLayoutInflater();

        setContentView(R.layout.activity_popup);

        // Only on API level 26 is the orientation left unspecified; every other version locks this
        // popup to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView popupMessage = (TextView) findViewById(R.id.popupMessage);
        // INVISIBLE hides the message but keeps its space, unlike the buttons below, which GONE
        // removes from the layout.
        if (popupMessage != null)
            popupMessage.setVisibility(View.INVISIBLE);

        findViewById(R.id.popupButtons).setVisibility(View.GONE);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });

        // Requires the launching intent to carry extras with a "categories" bundle; without
        // extras, getExtras returns null and this line throws.
        Bundle categoriesBundle = getIntent().getExtras().getBundle("categories");

        Map<String, Integer> categoryEntrySet = new HashMap<String, Integer>();
        // getInt returns 0 for a key whose value is not an int, so such a category would jump to
        // 0.
        for (String key : categoriesBundle.keySet())
        {
            categoryEntrySet.put(key, categoriesBundle.getInt(key));
        }

        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(categoryEntrySet.entrySet());
        // Orders entries by category name with String.compareTo, which is case-sensitive, so
        // "Zebra" sorts before "apple".
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object left, Object right) {
                return ((String) ((Map.Entry<String, Integer>) left).getKey()).compareTo(
                        ((Map.Entry<String, Integer>) right).getKey());
            }
        });

        categoryEntries = entries.toArray();
        final ListView listView = ((ListView) findViewById(R.id.popupList));
        // Resource id 0 is never inflated, because getView inflates its own row layout.
        listView.setAdapter(new ArrayAdapter<Object>(this, 0, categoryEntries)
        {
            @Override
            public boolean areAllItemsEnabled()
            {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = convertView;
                if (row == null)
                {
                    row = inflater.inflate(R.layout.radio_category_item, parent, false);
                }

                TextView categoryName = (TextView) row.findViewById(R.id.radioCategoryName);
                ImageView radio = (ImageView) row.findViewById(R.id.radioImage);
                // The radio image is hidden on every row; a tap returns at once, so no selection
                // mark is needed.
                radio.setVisibility(View.INVISIBLE);

                final String category = (String) ((Map.Entry<String, Integer>) categoryEntries[position]).getKey();
                // The tag carries the category's int, which the click handler returns. For
                // example, with {Dairy: 3, Bakery: 0} the rows read Bakery, Dairy, and tapping
                // Dairy returns 3.
                row.setTag((Integer) ((Map.Entry<String, Integer>) categoryEntries[position]).getValue());
                
                categoryName.setText(category);

                return row;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer categoryIndex = (Integer) view.getTag();
                Intent returnIntent = new Intent();
                returnIntent.setAction(JumpToCouponCategory.returnAction);
                returnIntent.putExtra("position", categoryIndex.intValue());
                setResult(RESULT_OK, returnIntent);
                finishWithTransition();
            }
        });
    }

    protected void finishWithTransition()
    {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
