/*
 * Renders one page of the home menu. onCreate reads the language code stored under "lllll" and
 * applies it to the resources before the view is built. onCreateView inflates a six-slot layout,
 * fills the icons and titles from menuList, and hides unused slots and the fifth slot's contents.
 * Each slot's click target is fixed by its position, not by which MenuItem it shows.
 */
package com.nornevo.vle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nornevo.vle.data.LMSPreferenceData;

import java.util.List;
import java.util.Locale;

/**
 * One page of the home menu. Its six slots are filled from menuList; slots past its end are
 * hidden.
 */
public class MenuFragment extends Fragment {

    /**
     * Set to the host activity in onCreate and used to build each click intent.
     */
    private Context context;

    /**
     * Must be set before the view is created; if it is null, the slots keep the layout's own
     * images and text.
     */
    private List<MenuItem> menuList;

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences languagePrefs;
    Locale locale;
    private LMSPreferenceData lmsPreferenceData = null;

    public List<MenuItem> getMenuList() {
        return menuList;
    }

    /**
     * Stores the list as given, without a copy, so changes to the backing list appear the next
     * time the view is created.
     */
    public void setMenuList(List<MenuItem> menuList) {
        this.menuList = menuList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        lmsPreferenceData = new LMSPreferenceData(context);
        languagePrefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        languagePrefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String languageToLoad = languagePrefs.getString("lllll", "");

        // Runs before onCreateView, so this page's inflated strings use the stored language.
        getlocale(getActivity(),languageToLoad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_menu_fragment, container, false);

        View menu1 = view.findViewById(R.id.menuLayout1);
        View menu2 = view.findViewById(R.id.menuLayout2);
        View menu3 = view.findViewById(R.id.menuLayout3);
        View menu4 = view.findViewById(R.id.menuLayout4);
        View menu5 = view.findViewById(R.id.menuLayout5);
        View menu6 = view.findViewById(R.id.menuLayout6);

        TextView textView1 = (TextView)view.findViewById(R.id.menuTextView1);
        TextView textView2 = (TextView)view.findViewById(R.id.menuTextView2);
        TextView textView3 = (TextView)view.findViewById(R.id.menuTextView3);
        TextView textView4 = (TextView)view.findViewById(R.id.menuTextView4);
        TextView textView5 = (TextView)view.findViewById(R.id.menuTextView5);
        TextView textView6 = (TextView)view.findViewById(R.id.menuTextView6);

        ImageView imageView1 = (ImageView)view.findViewById(R.id.menu1);
        ImageView imageView2 = (ImageView)view.findViewById(R.id.menu2);
        ImageView imageView3 = (ImageView)view.findViewById(R.id.menu3);
        ImageView imageView4 = (ImageView)view.findViewById(R.id.menu4);
        ImageView imageView5 = (ImageView)view.findViewById(R.id.menu5);
        ImageView imageView6 = (ImageView)view.findViewById(R.id.menu6);

        // Slots past the end of the list (a last page with fewer than six items) are hidden.
        // Without a list, the click handlers are still attached.
        if(menuList != null) {
            // The arrays line up by index, so entry i of menuList goes to slot i + 1.
            View[] menus = {menu1, menu2, menu3, menu4, menu5, menu6};
            ImageView[] imageViews = {imageView1, imageView2, imageView3, imageView4, imageView5, imageView6};
            TextView[] textViews = {textView1, textView2, textView3, textView4, textView5, textView6};
            for (int i = 0; i < menus.length; i++) {
                // With four items, slots 1–4 are filled and slots 5 and 6 are INVISIBLE, which
                // keeps their space in the layout.
                if (i < menuList.size()) {
                    imageViews[i].setImageResource(menuList.get(i).getDrawableResId());
                    textViews[i].setText(menuList.get(i).getTitle());
                } else {
                    menus[i].setVisibility(View.INVISIBLE);
                }
            }
            // The fifth menu entry is hidden
            textView5.setVisibility(View.GONE);
            // GONE is set only on the text and image, and only when a list is present; the slot
            // container itself keeps its listener-free click area.
            imageView5.setVisibility(View.GONE);
        }


        // The destination depends on the slot position, so reordering menuList changes the icon
        // and title shown but not where a click leads.
        menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,LoginActivity.class);
                // The stored language is read again and applied just before LoginActivity starts,
                // in case it changed since onCreate.
                String languageToLoad = languagePrefs.getString("lllll", "");

                getlocale(getActivity(),languageToLoad);
                startActivity(intent);
            }
        });

        menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DisplayHelpActivity.class);
                String languageToLoad = languagePrefs.getString("lllll", "");

                getlocale(getActivity(),languageToLoad);
                startActivity(intent);
            }
        });

        menu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DisplayLocationActivity.class);
                startActivity(intent);
            }
        });

        menu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DisplayProductActivity.class);
                startActivity(intent);
            }
        });

        // Slot 5 gets no listener, so clicking it does nothing.
        menu6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DisplayNewsActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Writes a Locale built from the code into the resource configuration of the host the fragment
     * is attached to; this needs the fragment to be attached.
     */
    public void getlocale(Context context,String langValue) {
        locale = new Locale(langValue);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

}
