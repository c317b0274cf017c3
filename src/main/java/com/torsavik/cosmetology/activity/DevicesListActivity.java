/*
 * Lists every saved device from the database and lets the user delete one. The adapter is built
 * around mList, and that same list is refreshed in place with clear and addAll. The edit and OK
 * buttons switch the adapter's edit mode and swap which of the two buttons is visible. A click
 * reported by the adapter removes the device from the database and clears the saved current-device
 * preferences. It then reloads the list, disconnects the device's addresses and broadcasts the
 * removal on EventBus. initData notifies the adapter that initView creates, so initView must run
 * first.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.DevicesListAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的设备界面
 */
public class DevicesListActivity extends BaseActivity implements DevicesListAdapter.OnItemClickListener {

    /**
     * Handed to the adapter in initView; every refresh mutates this same list and then calls
     * notifyDataSetChanged.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    private RecyclerView rvDevices;
    private DaoSession daoSession;
    private DevicesListAdapter devicesListAdapter;
    private TextView tvOk;
    private ImageView iv_edit;
    private ImageView ivBack;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DevicesListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_devices_list;
    }

    /**
     * Appends the query results to mList. Calling it again without clearing mList first would
     * duplicate the rows.
     */
    @Override
    public void initData() {
        daoSession = MyApplication.getInstance().getDaoInstant();
        mList.addAll(daoSession.queryBuilder(DevicesBean.class).list());
        devicesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        rvDevices = findViewById(R.id.rv_devices);
        devicesListAdapter = new DevicesListAdapter(this, mList);
        devicesListAdapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDevices.setLayoutManager(linearLayoutManager);
        rvDevices.setAdapter(devicesListAdapter);
        rvDevices.setItemAnimator(new DefaultItemAnimator());

        tvOk = findViewById(R.id.iv_ok);
        ivBack = findViewById(R.id.iv_back);
        iv_edit = findViewById(R.id.iv_edit);
        // The edit and OK handlers mirror each other, so exactly one of the two buttons is visible
        // after either click.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesListAdapter.setEdit(true);
                tvOk.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesListAdapter.setEdit(false);
                v.setVisibility(View.GONE);
                iv_edit.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The bean is read before mList is cleared, so its mac is still available for the disconnect
     * after the reload.
     */
    @Override
    public void onItemClick(View view, int position) {
        DevicesBean devicesBean = mList.get(position);
        DelDeviceBus delDeviceBus = new DelDeviceBus();
        delDeviceBus.setDevicesBean(devicesBean);
        daoSession.delete(mList.get(position));
        // The stored mac and type are reset on every deletion, whether or not the removed device
        // was the one stored.
        SPUtils.put(this, "KEY_DEVICE_MAC", "");
        SPUtils.put(this, "KEY_DEVICE_TYPE", -1);
        mList.clear();
        mList.addAll(daoSession.queryBuilder(DevicesBean.class).list());
        devicesListAdapter.notifyDataSetChanged();
        // A mac such as "A@B" splits into two addresses, both disconnected. A mac without "@"
        // gives a one-element array.
        String[] macs = devicesBean.getDeviceMac().split("@");
        BluetoothManage.getInstance().disConnect(macs);
        // Posted last, after the database, preferences and connection are updated, so subscribers
        // see the device already removed.
        EventBus.getDefault().post(delDeviceBus);
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }
}
