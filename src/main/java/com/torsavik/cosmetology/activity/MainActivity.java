/*
 * Hosts two pages in a ViewPager, with the devices list first and the My page second. The bottom
 * bar is built by hand from the items of bottom_nav_menu. Tapping a tab moves the pager, and every
 * page change, by tap or swipe, runs selectTab, so the selected tab follows the visible page. Tab
 * i maps to page i, so the menu items must stay in the same order as fragmentList.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.ViewPagerFragmentAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.fragment.MyFragment;
import com.torsavik.cosmetology.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: the devices page and the My page, switched from the bottom bar, one tab per item of
 * bottom_nav_menu.
 */
public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout navView;
    private List<Fragment> fragmentList = new ArrayList<>();

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewpager);
        navView = findViewById(R.id.nav_view);
        fragmentList.add(DevicesFragment.newInstance());
        fragmentList.add(MyFragment.newInstance(""));
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The PopupMenu only supplies a Menu to inflate the XML into. Its items are copied into
        // plain TextViews, and the popup itself is never shown.
        Menu menu = new PopupMenu(this, navView).getMenu();
        getMenuInflater().inflate(R.menu.bottom_nav_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            final int page = i;
            MenuItem item = menu.getItem(i);
            TextView tab = new TextView(this);
            tab.setId(item.getItemId());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ContextCompat.getColorStateList(this, R.color.navigation_menu_item_color));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            navView.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // onPageSelected is not called for the page shown at start, so the first tab is marked by
        // hand.
        selectTab(0);
    }

    @Override
    public void initData() {
    }

    /**
     * Marks only the child at position as selected. The selected state picks the text color from
     * navigation_menu_item_color.
     */
    private void selectTab(int position) {
        for (int i = 0; i < navView.getChildCount(); i++) {
            navView.getChildAt(i).setSelected(i == position);
        }
    }
}
