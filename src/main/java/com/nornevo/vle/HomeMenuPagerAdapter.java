package com.nornevo.vle;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Splits the menu items into pages of six, with one MenuFragment per page.
 */
class HomeMenuPagerAdapter extends FragmentPagerAdapter {

    Context context;

    List<MenuItem> menuItemList;



    public HomeMenuPagerAdapter(FragmentManager fm, Context context, List<MenuItem> menuItemList) {
        super(fm);
        this.context = context;
        this.menuItemList = menuItemList;
    }

    @Override
    public int getCount() {
        // Ceiling division by 6. For example, 13 items give 2 full pages plus one partial page, so
        // 3.
        int count = menuItemList.size() / 6;

        if((menuItemList.size() % 6) > 0) {
            count++;
        }

        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Fragment getItem(int position) {

        MenuFragment menuFragment = null;
        // Page 0 gets items 0–5, and each later page everything from its own first item on.
        // MenuFragment shows the first six entries of a slice and hides the slots past its end.
        if(position == 0){
            menuFragment = new MenuFragment();
            menuFragment.setMenuList(menuItemList.subList(0,6));

        }else if(position >=1){
            menuFragment = new MenuFragment();
            menuFragment.setMenuList(menuItemList.subList(position*6,menuItemList.size()));
        }


        return menuFragment;
    }
}
