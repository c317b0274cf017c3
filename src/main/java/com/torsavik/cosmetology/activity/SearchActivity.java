/*
 * Lets the user find, connect and save a wearable device of one chosen type over Bluetooth LE,
 * then shares the result with the rest of the app. The search button first checks that GPS is on.
 * bleAndLocationTask then secures the Bluetooth/location permissions, reConnect makes sure
 * Bluetooth is enabled, and two seconds later scanBle configures and runs a scan whose results
 * fill mList and the SearchAdapter. Tapping a row starts a connection through BluetoothManage, and
 * the ConnectBus event reporting success feeds insertDevicesBean. That method saves a DevicesBean
 * through the DAO session, queues a network upload and posts a SendDeviceBean on EventBus. The
 * type extra given to launch selects both the scan configuration and the display-name resource
 * throughout.
 */
package com.torsavik.cosmetology.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.SearchAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.DevicesBeanDao;
import com.torsavik.cosmetology.bean.SendDeviceBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.UIFactory;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as the adapter's row-click listener and as the EasyPermissions result and rationale
 * callbacks; onConnectBle is its EventBus subscriber for connection results.
 */
public class SearchActivity extends BaseActivity implements SearchAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private final static int RC_BLE_LOCATION_PERM = 124;
    private RecyclerView recyclerview;
    private SearchAdapter searchAdapter;
    private int clickPosition;
    private String TAG = "SearchActivity";
    private ImageView ivHelp;
    private int type;
    /**
     * Rows shown by the adapter; onItemClick indexes into it by position, so its order must match
     * what the adapter displays.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    /**
     * MACs of devices connected on this screen, handed to the adapter at construction and extended
     * in onConnectBle.
     */
    private List<String> macs = new ArrayList<>();
    /**
     * Connected MACs, each followed by an @ separator, e.g. m1@m2@ after two connections; nothing
     * in this class clears it, and it becomes the saved deviceMac.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Record that insertDevicesBean fills and saves; the chest-sticker branch replaces it with the
     * stored record so that row gets updated instead of duplicated.
     */
    private DevicesBean devicesBean = new DevicesBean();
    private DaoSession daoSession;
    /**
     * True between onScanStarted and onScanFinished, so onDestroy cancels only a scan that is
     * actually running.
     */
    private boolean isScan = false;
    Context mContext;
    RequestQueue mQueue;
    private RelativeLayout rl_search;
    private TextView tvSearchHelp;
    private Button btnSearch;
    private String name;
    private ImageView ivBack;
    LoadingDialog loadingDialog;

    private String currentMac;

    /**
     * API 31 and up needs the newer Bluetooth permission set; older versions use the
     * location-based set.
     */
    private String[] requestPermissionsStr = Build.VERSION.SDK_INT < 31 ? PermissionUtils.BLE_LOCATION : PermissionUtils.BLE_LOCATION_ANDROID12;
    /**
     * Kept apart from the permission code and the app-settings code so onActivityResult can tell
     * the enable-Bluetooth result from the others.
     */
    private int REQUEST_ENABLE_BT = 125;

    /**
     * Checks whether the Bluetooth/location permissions are granted.
     *
     * @return true if all required permissions are granted
     */
    private boolean hasBleAndLocationPermissions() {
        return EasyPermissions.hasPermissions(this, requestPermissionsStr);
    }

    /**
     * Starts this activity.
     *
     * @param context
     */
    public static void launch(Context context, String name, int type) {
        // Both extras are read back in initData; type then drives scan configuration, naming and
        // saving.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Offers the system location settings. That activity returns with request code 0, which
     * onActivityResult ignores, so after coming back the user has to press search again.
     */
    private void openGPSDialog() {
        new AlertDialog.Builder(this)
                .setTitle(mContext.getResources().getString(R.string.location1))
                .setMessage(mContext.getResources().getString(R.string.location2))
                .setPositiveButton(mContext.getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                })
                .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Configures BluetoothManage for the current type, then runs a FastBle scan. Rows are appended
     * live as devices arrive, and when the scan ends the list is rebuilt from the final results
     * with type-specific display names. A type outside 0–15 skips the configuration call and
     * leaves names unset in the final list.
     */
    private void scanBle() {
        Toast.makeText(mContext, "\u8bf7\u5f00\u542f\u9644\u8fd1\u84dd\u7259\u4e3b\u673a\u8bbe\u5907", Toast.LENGTH_SHORT).show();
        // Each type hands scanConfig its own array, and the arrays differ in length between types.
        if (type == 0) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", ""});
        } else if (type == 1) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", "", "", "", ""});
        } else if (type == 2) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", "", ""});
        } else if (type == 3) {
            BluetoothManage.getInstance().scanConfig(new String[]{""});
        } else if (type == 4) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", ""});
        } else if (type == 5) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", ""});
        } else if (type == 6) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", ""});
        } else if (type == 7) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", ""});
        } else if (type == 8) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", "", "", "", "", ""});
        } else if (type == 9) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", ""});
        } else if (type == 10) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", ""});
        } else if (type == 12) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", ""});
        } else if (type == 11) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", ""});
        } else if (type == 13) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", ""});
        } else if (type == 14) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", "", "", ""});
        } else if (type == 15) {
            BluetoothManage.getInstance().scanConfig(new String[]{"", ""});
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Marks the scan as running so onDestroy knows to cancel it.
                isScan = true;
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // The first device found swaps the searching placeholder for the list.
                recyclerview.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.INVISIBLE);
                DevicesBean devicesBean = new DevicesBean();
                devicesBean.setDeviceMac(bleDevice.getMac());
                devicesBean.setDeviceName(bleDevice.getName());
                // Live rows carry the raw advertised name; onScanFinished replaces them with
                // renamed entries.
                mList.add(devicesBean);
                searchAdapter.setData(mList);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Cleared before the result check so an empty finish still counts as stopped.
                isScan = false;
                // A null or empty result leaves the rows and placeholder exactly as the live
                // callbacks left them.
                if (scanResultList != null && scanResultList.size() > 0) {
                    recyclerview.setVisibility(View.VISIBLE);
                    rl_search.setVisibility(View.INVISIBLE);
                    List<DevicesBean> devicesBeanList = new ArrayList<>();
                    for (BleDevice bleDevice : scanResultList) {
                        DevicesBean devicesBean = new DevicesBean();
                        devicesBean.setDeviceMac(bleDevice.getMac());
                        // Each type passes its own string resource as the name text to
                        // DeviceNameBinder, together with the device and the bean to fill.
                        if (type == 0) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_mask, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 1) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_pleura, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 2) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_peritoneum, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 3) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_chest_sticker, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 4) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_eye_mask, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 5) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_private_film, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 6) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_shoulder_neck, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 7) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_waist_film, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 8) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_hip_mask, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 9) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_shaping_pants, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 10) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_beauty_bra, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 12) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_magic_belt, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 11) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_underwear, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 13) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_knee_membrane, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 14) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_foot_mask, new StringBuilder(), ""),
                                    devicesBean);
                        } else if (type == 15) {
                            DeviceNameBinder.bindDeviceName(
                                    bleDevice,
                                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.digital_therapy, new StringBuilder(), ""),
                                    devicesBean);
                        }
                        devicesBeanList.add(devicesBean);
                    }
                    // mList is refilled in place rather than replaced because the adapter was
                    // built with it and onItemClick reads from it. Its order matches
                    // devicesBeanList, so adapter row n maps to mList entry n.
                    mList.clear();
                    mList.addAll(devicesBeanList);
                    searchAdapter.setData(devicesBeanList);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // DAO session used later by insertDevicesBean to query, insert and update records.
        daoSession = MyApplication.getInstance().getDaoInstant();
        // Stops a scan that the devices screen may still have running, read from that screen's
        // static flag, before this screen starts its own.
        if (DevicesFragment.isScan) {
            BleManager.getInstance().cancelScan();
        }
        // A missing type extra falls back to 0.
        type = getIntent().getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");
        // Uses mContext, which initView assigns, so initView has to run before this call.
        mQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    public void initView() {
        // Assigned first because the click handlers, the dialogs and initData all use mContext.
        mContext = this;
        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GPS must be on before permissions are checked; otherwise the settings dialog
                // opens and the scan waits for another tap.
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGPS) {
                    openGPSDialog();
                } else {
                    bleAndLocationTask();
                }
            }
        });
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivHelp = findViewById(R.id.iv_help);
        rl_search = findViewById(R.id.rl_search);
        tvSearchHelp = findViewById(R.id.tv_search_help);
        recyclerview = findViewById(R.id.recyclerview);
        Log.e("", mList.toString());
        Log.e("", macs.toString());
        // The adapter receives the same list objects that the scan and connection callbacks later
        // change in place.
        searchAdapter = new SearchAdapter(this, mList, macs);
        searchAdapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(searchAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses between the two bundled help pages based on the language value.
                if (APPUtils.getLanguage(SearchActivity.this).equals("")) {
                    HelpActivity.launch(SearchActivity.this, "file:////android_asset/help.html");
                } else {
                    HelpActivity.launch(SearchActivity.this, "file:////android_asset/help-en.html");
                }
            }
        });
        // Same behaviour as the help icon, so both entry points open the same page.
        tvSearchHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (APPUtils.getLanguage(SearchActivity.this).equals("")) {
                    HelpActivity.launch(SearchActivity.this, "file:////android_asset/help.html");
                } else {
                    HelpActivity.launch(SearchActivity.this, "file:////android_asset/help-en.html");
                }
            }
        });
    }

    @Override
    public boolean getUseEventBus() {
        return true;
    }

    /**
     * Shows a connecting dialog, then asks BluetoothManage to connect to the tapped row's MAC with
     * the current type. The dialog stays up until onConnectBle reports a state other than 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        clickPosition = position;
        loadingDialog = new LoadingDialog(SearchActivity.this, getString(R.string.connecting), R.mipmap.loading);
        loadingDialog.show();
        // currentMac comes from mList, which onScanFinished keeps aligned with the adapter's rows.
        currentMac = mList.get(position).getDeviceMac();
        BluetoothManage.getInstance().connectBle(currentMac, type);
    }

    /**
     * Receives connection progress on the main thread. State 1 keeps the loading dialog up, and
     * any other state closes it. State 2 also records the MAC, refreshes the rows and persists the
     * device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        if (connectBus.getState() != 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        switch (connectBus.getState()) {
            case 1:
                break;
            case 2:
                // The MAC is added without checking for duplicates, so reconnecting the same
                // device adds it again.
                macs.add(connectBus.getBleDevice().getMac());
                searchAdapter.notifyDataSetChanged();
                insertDevicesBean(connectBus.getBleDevice());
                break;
        }

    }

    /**
     * Builds the record for the connected device, saves it, uploads it through addData and posts a
     * SendDeviceBean so other screens learn of it. Every type in 0–15 except 3 closes this screen,
     * while type 3 stays open so further chest stickers can be joined into one record. A type
     * outside 0–15 inserts devicesBean with no type-specific fields set and no MAC appended.
     */
    public void insertDevicesBean(BleDevice bleDevice) {
        // true: insert a new record; false: update the stored chest sticker record
        boolean isNewRecord = true;
        SendDeviceBean sendDeviceBean = new SendDeviceBean();
        if (type == 0) {
            sendDeviceBean.setDeviceType(0);
            // Appends this MAC plus separator to the running sb, which becomes the saved deviceMac
            // further down.
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceType(0);
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_mask, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            // finish only schedules the close; the rest of this method still runs, so the save,
            // upload and event post below still happen.
            finish();
        } else if (type == 4) {
            sendDeviceBean.setDeviceType(4);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_eye_mask, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(4);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 1) {
            sendDeviceBean.setDeviceType(1);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_pleura, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(1);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 2) {
            sendDeviceBean.setDeviceType(2);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_peritoneum, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(2);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 3) {
            sendDeviceBean.setDeviceType(3);
            // Looks up the single stored chest-sticker record; unique() yields null when none is
            // stored.
            DevicesBean stickerBean = daoSession.queryBuilder(DevicesBean.class).where(DevicesBeanDao.Properties.DeviceType.eq(3)).unique();
            // Unlike the other types, the name is built here directly: the resource text followed
            // immediately by the device name.
            StringBuilder strBuilder = SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_chest_sticker, new StringBuilder(), "");
            strBuilder.append(bleDevice.getName());
            // No stored record means insert below; an existing one means update.
            isNewRecord = stickerBean == null;
            if (stickerBean == null) {
                sb.append(bleDevice.getMac()).append("@");
                stickerBean = new DevicesBean();
            } else if (sb.toString().equals("")) {
                sb.append(stickerBean.getDeviceMac()).append(bleDevice.getMac()).append("@");
            } else {
                sb.append(bleDevice.getMac()).append("@");
            }
            stickerBean.setDeviceName(strBuilder.toString());
            stickerBean.setDeviceType(3);
            stickerBean.setUuid_service("");
            stickerBean.setUuid_chara("");
            stickerBean.setWrite_uuid_service("");
            stickerBean.setWrite_uuid_chara("");
            // Swapping the field makes the shared save code below write this record; there is no
            // finish here, so the screen stays open for more stickers.
            this.devicesBean = stickerBean;
        } else if (type == 5) {
            sendDeviceBean.setDeviceType(5);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_private_film, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(5);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 6) {
            sendDeviceBean.setDeviceType(6);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_shoulder_neck, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(6);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 7) {
            sendDeviceBean.setDeviceType(7);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_waist_film, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(7);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 8) {
            sendDeviceBean.setDeviceType(8);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_hip_mask, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(8);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 9) {
            sendDeviceBean.setDeviceType(9);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_shaping_pants, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(9);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 10) {
            sendDeviceBean.setDeviceType(10);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_beauty_bra, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(10);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 12) {
            sendDeviceBean.setDeviceType(12);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_magic_belt, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(12);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 11) {
            sendDeviceBean.setDeviceType(11);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_underwear, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(11);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 13) {
            sendDeviceBean.setDeviceType(13);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_knee_membrane, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(13);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 14) {
            sendDeviceBean.setDeviceType(14);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.smart_foot_mask, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(14);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        } else if (type == 15) {
            sendDeviceBean.setDeviceType(15);
            sb.append(bleDevice.getMac()).append("@");
            DeviceNameBinder.bindDeviceName(
                    bleDevice,
                    SearchTextBuilder.appendResText(SearchActivity.this, R.string.digital_therapy, new StringBuilder(), ""),
                    devicesBean);
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(15);
            devicesBean.setUuid_service("");
            devicesBean.setUuid_chara("");
            devicesBean.setWrite_uuid_service("");
            devicesBean.setWrite_uuid_chara("");
            finish();
        }
        // Overwrites whatever MAC the binder or the stored record held with the accumulated
        // string.
        devicesBean.setDeviceMac(sb.toString());
        // Only the chest-sticker branch can clear isNewRecord, so every other type inserts.
        if (isNewRecord) {
            daoSession.insert(devicesBean);
        } else {
            daoSession.update(devicesBean);
        }
        // Uploads the accumulated MAC string together with the type.
        addData(devicesBean.getDeviceMac(), type);
        sendDeviceBean.setDevicesBean(devicesBean);
        sendDeviceBean.setBleDevice(bleDevice);
        // Posted after the save, so subscribers receive the stored record along with the live
        // device.
        EventBus.getDefault().post(sendDeviceBean);
    }

    /**
     * Makes sure Bluetooth is on and then schedules scanBle two seconds later. On API 33 and up it
     * asks through the system enable dialog, and returns without scanning if BLUETOOTH_CONNECT is
     * missing. Below that, FastBle turns Bluetooth on directly. The delayed scan is scheduled even
     * while the enable dialog is showing.
     */
    public void reConnect() {
        boolean enable = BleManager.getInstance().isBlueEnable();
        if (!enable) {
            // Android 13+ asks the user to enable Bluetooth through a system dialog
            if (Build.VERSION.SDK_INT >= 33) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            } else {
                BleManager.getInstance().enableBluetooth();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the scan if the screen started closing during the delay.
                if (!isFinishing()) {
                    scanBle();
                }
            }
        }, 2 * 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so EasyPermissions can fire the granted and denied callbacks and
        // re-run the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.Dialog_Alert)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d(TAG, "onRationaleAccepted:" + requestCode);
    }


    /**
     * Goes straight to reConnect when all permissions are held. Otherwise it requests them with a
     * rationale and shows the description banner. Once everything is granted, EasyPermissions
     * calls this method again through the annotation, and that second call reaches reConnect.
     */
    @AfterPermissionGranted(RC_BLE_LOCATION_PERM)
    public void bleAndLocationTask() {
        if (hasBleAndLocationPermissions()) {
            reConnect();
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, RC_BLE_LOCATION_PERM, requestPermissionsStr)
                            .setRationale(getString(R.string.ble_dont_ask_tip))
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .setTheme(R.style.Dialog_Alert)
                            .build());
            // Shown together with the system request, pinned to the top of the screen.
            permissionDescDialog();
        }
    }

    /**
     * Declining the rationale asks again after two seconds, so the screen keeps prompting until
     * the user accepts or leaves.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d(TAG, "onRationaleDenied:" + requestCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bleAndLocationTask();
            }
        }, 2 * 1000);
    }

    /**
     * Both buttons run the same wrapper, which closes the dialog and then forwards to listener;
     * callers tell the buttons apart by which. The dialog is not cancelable, so one button must be
     * pressed, and a null listener just closes it.
     */
    public static void simpleNoTitleDialog(Context context, CharSequence tip, final DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener newAcceptListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };

        AlertDialog.Builder alertDialogBuilder = UIFactory.buildAlertDialog(context);
        alertDialogBuilder.setPositiveButton(R.string.dialog_continue, newAcceptListener);
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, newAcceptListener);
        alertDialogBuilder.setMessage(tip);
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Dismisses the loading dialog so its window does not outlive the activity, and stops the scan
     * only when one is running.
     */
    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isScan) {
            BleManager.getInstance().cancelScan();
        }
        super.onDestroy();
    }

    /**
     * Queues the request that APPUtils builds for this MAC string and type on the Volley queue
     * created in initData.
     */
    public void addData(String mac, int type) {
        mQueue.add(APPUtils.addData(mContext, mac, type));
    }


    /**
     * Handles returns from app settings and from the enable-Bluetooth prompt; other request codes,
     * including 0 from the GPS settings, do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Permissions granted in settings go straight to reConnect; otherwise the user is
            // warned and asked again.
            if (hasBleAndLocationPermissions()) {
                reConnect();
            } else {
                Toast.makeText(this, getString(R.string.returned_from_app_settings_failed), Toast.LENGTH_LONG).show();
                bleAndLocationTask();
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            boolean enable = BleManager.getInstance().isBlueEnable();
            // If Bluetooth is still off, shows a hint and restarts the permission-and-enable path
            // after two seconds. If it was turned on, the scan already scheduled by reConnect
            // covers it.
            if (!enable) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.ble_dont_ask_tip), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleAndLocationTask();
                    }
                }, 2 * 1000);
            }
            Log.i(TAG, "");
        }
    }

    /**
     * Shows a full-width banner at the top, 15% of the display height tall, e.g. 300 px on a 2000
     * px display; tapping outside dismisses it.
     */
    public void permissionDescDialog() {
        View displayView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_desc, null, false);
        Dialog permissionDialog = new Dialog(mContext);
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setContentView(displayView);
        Window window = permissionDialog.getWindow();
        window.setGravity(Gravity.TOP);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams paramsDlg = window.getAttributes();

        paramsDlg.height = (int) (display.getHeight() * 0.15);
        paramsDlg.width = display.getWidth();
        window.setAttributes(paramsDlg);
        permissionDialog.show();
    }
}
