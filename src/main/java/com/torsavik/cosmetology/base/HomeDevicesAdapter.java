/*
 * Binds a DevicesBean list to a ListView-style widget, showing each device's name in a
 * listview_item row. A view handed back by the widget is reused rather than inflated again, and
 * each item's id is its position.
 */
package com.torsavik.cosmetology.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.DevicesBean;

import java.util.List;

public class HomeDevicesAdapter extends BaseAdapter {
    private Activity context;
    private List<DevicesBean> list;

    public HomeDevicesAdapter(Activity context, List<DevicesBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DevicesBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates only when no recycled view is given; with a null parent, the row root's layout
        // params are not applied.
        if (view == null) {

            view = inflater.inflate(R.layout.listview_item, null);
        }
        // The lookup runs on every call because no holder caches the TextView.
        TextView text = view.findViewById(R.id.tv_mask);
        text.setText(getItem(i).getDeviceName());

        return view;
    }
}
