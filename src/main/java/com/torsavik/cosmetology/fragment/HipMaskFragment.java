/*
 * Controls one Bluetooth device of type 8 from a fragment screen. Four mode rows, two gear buttons
 * (gears 1 to 16) and a start/stop button each rewrite a command buffer, which is sent through
 * BluetoothManage right away when starting or stopping, and on a mode or gear change only while
 * running. Connection changes arrive as sticky ConnectBus events and reach the status text through
 * a handler after one second. Device notifications arrive as IndicateBus events that update a
 * battery icon and a countdown. At set countdown readings the fragment sends Volley requests, and
 * at one reading it builds a DeviceDataBean with createDevData, saves it through the DAO session
 * and opens SuccessActivity.
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so one onClick method dispatches the four mode rows and the
 * three control buttons by view id.
 */
public class HipMaskFragment extends Fragment implements View.OnClickListener {


    /**
     * Root view inflated in onCreateView; every findViewById in initView reads from it, so
     * initView can only run after inflation.
     */
    private View view;
    private String TAG = HipMaskFragment.class.getSimpleName();
    /**
     * Local run flag, toggled by the action button, cleared on disconnect, on connect failure and
     * at the end of a countdown, and mirrored into the static DevicesFragment.isRun. Mode and gear
     * changes are written to the device only while it is true.
     */
    private boolean isRun = false;
    /**
     * Holds the codes 0 to 3 handled in initView and the handler; it starts from the arguments and
     * is overwritten by every ConnectBus delivered to onConnectBle.
     */
    private int state;//蓝牙的连接状态
    private int model = 0;//默认是模式一
    /**
     * Stays between 0 and 15 because of the guards in onClick; the label always shows it plus one,
     * so the stored 0 reads as gear 1.
     */
    private int speedGear = 0;//默认是档位1
    private ConnectBus connectBus;
    /**
     * May hold several addresses joined by "@", which the reconnect click splits; the whole string
     * is also the query key in createDevData and is passed to the APPUtils requests.
     */
    private String mac;
    private RelativeLayout rlRufang;
    private RelativeLayout rlShutong;
    private RelativeLayout rlMaichong;
    private RelativeLayout rlAnmo;
    private TextView tv_action;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    private CheckBox cbMusic;
    private ImageView ivXuanzeRufang;
    private ImageView ivXuanzeShutong;
    private ImageView ivXuanzeDaoru;
    private ImageView ivXuanzeAnmo;

    private ImageView ivJian;
    private ImageView ivAction;
    private ImageView ivJia;

    private Context context;
    /**
     * Set only from a ConnectBus of type 8, either from the arguments or from onConnectBle; every
     * write and subscription call in onClick targets it.
     */
    private BleDevice bleDevice;
    private DaoSession daoSession;
    /**
     * Filled by createDevData and read right after it, to be inserted or updated and handed to
     * SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;
    private TextView tvBleConnect;
    RequestQueue mQueue;
    /**
     * Persistent 20-byte command used by the second and third device-name branches; only indices
     * 5, 8 and 9 are written here, so a gear change rewrites index 8 while the mode and run bytes
     * keep their earlier values.
     */
    byte[] bytes = new byte[20];
    /**
     * Persistent 4-byte command used by the first device-name branch: index 0 gets a fixed value
     * on start or mode select, index 1 the mode, index 2 the gear and index 3 the run flag.
     */
    byte[] newBytes = new byte[]{0x0, 0x0, 0x0, 0x0};
    private boolean isHunhe = false;
    private boolean isMan = true;
    /**
     * Captured once when the instance is built, so an instance kept open past the date change
     * still stamps and matches records with the earlier date.
     */
    private String date = DateUtil.getDate();
    /**
     * Written by createDevData and read immediately afterwards to choose between daoSession.insert
     * and daoSession.update.
     */
    private boolean isInsert = false;
    /**
     * Last countdown minute and second decoded from a notification; each IndicateBus of type 8
     * overwrites both.
     */
    byte minute;
    byte second;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; the values it
     * needs come back through the argument bundle set in newInstance.
     */
    public HipMaskFragment() {

    }

    /**
     * Builds the session record for this mac. It reuses today's stored record, which is then
     * updated, or starts a new one, which is then inserted. It fills the before and after values
     * from CustomConstants tables chosen by how many records already exist.
     */
    private void createDevData() {
        // The code treats the last element of this list as the most recent record, so it depends
        // on the order the query returns.
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(8)).list();
        // Defaults that matter only when no record exists: water starts at 30 and elasticity at
        // 50, and the other three stay 0 until a table value replaces them.
        int before_water = 30;
        int before_elasticity = 50;
        int before_soft = 0;
        int before_tight = 0;
        int before_melanin = 0;
        // With no stored record the result is always a new bean to insert, stamped with this mac,
        // type 8 and the captured date.
        if (deviceDataBeanList.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(8);
            deviceDataBean.setDate(date);
            before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            before_melanin = CustomConstants.before_muscle_comfort10[CustomConstants.getRandom2()];
        } else {
            DeviceDataBean lastDeviceData = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // When the newest record carries today's date, the stored entity itself becomes the
            // result, so the later update overwrites it rather than adding a second record for the
            // day.
            if (date.equals(lastDeviceData.getDate())) {
                isInsert = false;
                deviceDataBean = lastDeviceData;
            } else {
                isInsert = true;
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(8);
            }
            // Water and elasticity carry over from the newest record whether or not its date
            // matches today.
            before_water = lastDeviceData.getBefore_water();
            before_elasticity = lastDeviceData.getBefore_elasticity();

            // The record count picks the table tier: 1 to 10 records use the tables ending in 10,
            // 11 to 90 use those ending in 1190, and 91 or more use those ending in 91180; within
            // each tier both isInsert cases read the same tables.
            if (deviceDataBeanList.size() < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    before_melanin = CustomConstants.before_muscle_comfort10[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    before_melanin = CustomConstants.before_muscle_comfort10[CustomConstants.getRandom2()];
                }
            } else if (deviceDataBeanList.size() > 10 && deviceDataBeanList.size() < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    before_melanin = CustomConstants.before_muscle_comfort1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    before_melanin = CustomConstants.before_muscle_comfort1190[CustomConstants.getRandom3()];
                }
            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom2()];
                    before_melanin = CustomConstants.before_muscle_comfort91180[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom2()];
                    before_melanin = CustomConstants.before_muscle_comfort91180[CustomConstants.getRandom3()];
                }
            }
        }
        // Worked trace for a first record: before water is 30 plus reduce[i] for a random index,
        // and after water adds getRandom40() on top. On a same-day rerun the base is the stored
        // record's before water, which already carries one reduction, so another one is added to
        // it.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(before_elasticity);
        // After elasticity is derived from the before value, for example 50 plus getRandom20()
        // when no record existed.
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(before_soft);
        deviceDataBean.setBefore_tight(before_tight);
        deviceDataBean.setBefore_melanin(before_melanin);
        // The after values use the same count tiers as above but other random index helpers; an
        // empty list has size 0 and falls into the first tier.
        if (deviceDataBeanList.size() < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort10_after[CustomConstants.getRandom6()]);
        } else if (deviceDataBeanList.size() > 10 && deviceDataBeanList.size() < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort1190_after[CustomConstants.getRandom4()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort91180_after[CustomConstants.getRandom3()]);
        }

    }

    /**
     * Binds all views and listeners. It needs the inflated view and, for the checkbox callback and
     * the connect click, the context and mac set before it runs.
     */
    private void initView() {


        cbMusic = view.findViewById(R.id.cb_music);
        // The checkbox is the single switch for music: checking plays and unchecking pauses only
        // when something is playing. The setChecked calls in onClick, the handler and
        // onIndicateBus reach VoicePlayer through this listener, since a CompoundButton calls it
        // only when the checked state actually changes.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });

        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reconnects only when the state is not 2, the code whose label is the connect
                // string. For "A@B" the loop runs twice; each pass dismisses the dialog held in
                // the shared static field, shows a new one and asks for a type-8 connection unless
                // DevicesFragment.isConnecting is set.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String mac : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(mac, 8);
                        }
                    }
                }
            }
        });
        // By this point state may already come from a sticky ConnectBus, because onCreateView
        // registers with EventBus before calling initView.
        switch (state) {
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
            case 0://表示连接失败
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;

        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The gear label is formatted from speedGear plus one, so the stored 0 displays as 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // The four mode rows and the three buttons below all route to this fragment's onClick.
        rlRufang.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        rlMaichong.setOnClickListener(this);
        rlAnmo.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Packs the connection code, the mac string and the connection event into the argument bundle
     * that onCreate reads back; the ConnectBus must be Parcelable for putParcelable.
     */
    public static HipMaskFragment newInstance(int state, String mac, ConnectBus connectBus) {
        HipMaskFragment fragment = new HipMaskFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queues the APPUtils data request for this mac with type 8; onCreateView calls it once per
     * view creation, after mQueue is created.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 8));
    }

    /**
     * Queues the APPUtils membrane request on the same queue; onIndicateBus calls it when the
     * countdown reaches a set reading.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 8));
    }

    /**
     * Every case picks one of three branches from a test on
     * DevicesFragment.devicesBean.getDName(). The first edits newBytes with the NEW_MIANMO tables.
     * The second edits bytes with the TUNMO tables. The third edits bytes with the tables ending
     * in 21, choosing the F or the plain variant by a further name test.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between running and stopped; each toggle also updates the button icon, the
            // action text, the music checkbox and DevicesFragment.isRun.
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    // The mode and gear bytes are first filled from the current gear and then, on
                    // a start, overwritten with gear 0 below.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Starting resets the gear to 0, so the label reads 1, and checking the box
                    // starts the music through its listener. In this branch a notify subscription
                    // follows the write.
                    if (!isRun) {
                        newBytes[3] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = isRun;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 8);
                    } else {
                        // Stopping changes only the run byte, so the mode and gear bytes sent with
                        // it keep their last values.
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = isRun;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {

                    // In this layout bytes[9] carries the mode, bytes[8] the gear and bytes[5] the
                    // run flag.
                    bytes[9] = CustomConstants.TUNMO_MODEL[model];
                    bytes[8] = CustomConstants.TUNMO_BYTES[model][speedGear];

                    // The same start sequence as the first branch, including the gear reset to 0,
                    // but with no notify call after the write.
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = isRun;
                        bytes[9] = CustomConstants.TUNMO_MODEL[model];
                        bytes[8] = CustomConstants.TUNMO_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        tv_action.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[5] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = isRun;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    // The third branch keeps the same byte positions and picks between the F and
                    // plain tables ending in 21 using the name test in each ternary.
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = isRun;
                        bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][0] : CustomConstants.TUNMO_BYTES21[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        tv_action.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[5] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = isRun;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }

                break;
            case R.id.iv_jia:
                // The guard stops at 15, so there are 16 gears and the modulo never wraps. For
                // example, gear 14 becomes 15 and the label shows 16, and the next press does
                // nothing.
                if (speedGear != 15) {
                    speedGear = (speedGear + 1) % 16;
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

                    // The buffer is updated even when stopped but sent only while running; because
                    // a start resets the gear to 0, a change made while stopped only moves the
                    // label until the next start.
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.TUNMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }

                break;
            case R.id.iv_jian:
                // The guard stops at 0. For example, gear 3 becomes 2 and the label shows 3, and
                // at gear 0 the press does nothing.
                if (speedGear != 0) {
                    speedGear = speedGear - 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.TUNMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                break;
            // Mode 0 row. Like the other three rows it sets the mode, resets the gear to 0,
            // rebuilds the mode and gear bytes for the current name branch and writes them only
            // while running.
            case R.id.rl_rufang:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.TUNMO_MODEL[model];
                    bytes[8] = CustomConstants.TUNMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                // Exactly one of the four selection markers is visible after a mode click, the one
                // for the row just chosen.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);

                break;
            // Mode 1 row, with the same steps as the mode 0 row.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.TUNMO_MODEL[model];
                    bytes[8] = CustomConstants.TUNMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);

                break;
            // Mode 2 row, with the same steps as the mode 0 row.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.TUNMO_MODEL[model];
                    bytes[8] = CustomConstants.TUNMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);

                break;
            // Mode 3 row, with the same steps as the mode 0 row.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.TUNMO_MODEL[model];
                    bytes[8] = CustomConstants.TUNMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_MODEL21[model] : CustomConstants.TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.TUNMO_F_BYTES21[model][speedGear] : CustomConstants.TUNMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Sticky, so the last posted ConnectBus is delivered at registration as well as on later
     * posts. Every state change is shown through the handler one second later, and only a failure
     * clears isRun at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // The type test keeps connection events for other device types from replacing
                // bleDevice or starting an indication here.
                if (connectBus.getType() == 8) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 8);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case 0://表示连接失败
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    /**
     * Runs on the thread that built the fragment and turns the delayed codes into status text.
     * Each getContext() test gives an empty string instead of a string lookup once the fragment
     * has no context.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                // Disconnect also resets the run state in both places and unchecks the box, which
                // pauses the music through the checkbox listener.
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = isRun;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
                case 0://表示连接失败
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Restores the values packed by newInstance; with no arguments state stays 0 and mac and
     * connectBus stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }

    }

    /**
     * The order matters: inflate, get the DAO session, register for events, set context, bind
     * views, then subscribe to an already connected device and start the request queue.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_hip_mask, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // The check avoids a second registration when the view is rebuilt for the same instance,
        // since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // When the fragment opens already connected, the ConnectBus from the arguments supplies
        // the device and its indication is started here.
        if (connectBus != null) {
            if (connectBus.getType() == 8) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "", "", 8);
                }
            }
        }

        // A new Volley queue is made for each view and stopped in onDestroyView, so addData and
        // addMembrane must only run while the view exists.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * A device-deletion event pauses the music if it is playing; the checkbox state is left as it
     * is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Pairs with the register call in onCreateView; registration lasts across view rebuilds until
     * the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops this view's request queue and pauses any playing music before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Decodes a type-8 notification in one of two layouts, picked by the device-name test. It
     * updates the battery icon and text and the countdown, sends the membrane request at one
     * reading and runs the end-of-session save at another.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus bus) {
        // Notifications for other device types are ignored.
        if (bus.getType() == 8) {
            byte[] bytes = bus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(bytes));

            if (bytes != null) {


                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    //剩余时间分
                    minute = bytes[8];
                    //剩余时间秒
                    second = bytes[9];
                    //电池电压
                    byte pv = bytes[15];
                    // The battery byte is capped at 41 and read as tenths of a volt, then mapped
                    // linearly from 3.3 to 4.1. For example, 37 gives 3.7, and (3.7 − 3.3) / 0.8 ×
                    // 100 comes to about 50 after the int cast.
                    if (pv > 41) {
                        pv = 41;
                    }
                    double vol = pv / 10.0;
                    double percent = (vol - 3.3) / 0.8 * 100;
                    int dianliang = (int) (percent);
                    // Bands: up to 25 shows icon 1 (readings below 33 go negative and land here
                    // too), 26 to 50 icon 2, 51 to 75 icon 3 and 76 to 100 icon 4. Each icon is
                    // sized to 20 sp before it is set.
                    if (dianliang <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 25 && dianliang <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 50 && dianliang <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 75 && dianliang <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    tvDianlang.setText(dianliang + "");

                    // Minutes and seconds are zero-padded to two digits and joined with no
                    // separator, so 5 minutes 7 seconds shows as "0507".
                    String minuteStr = "";
                    if (minute < 10) {
                        minuteStr = minuteStr + "0" + minute;
                    } else {
                        minuteStr = minuteStr + minute;
                    }
                    String secondStr = "";
                    if (second < 10) {
                        secondStr = secondStr + "0" + second;
                    } else {
                        secondStr = secondStr + second;
                    }

                    tvDingshi.setText(minuteStr + "" + secondStr);
                    // In this layout a reading of 12 minutes sets isRun true.
                    if (minute == 12) {
                        isRun = true;
                    }


                    // At 00:01 the session ends: the run state and icons reset, the music stops,
                    // createDevData builds the record, which is then saved, and SuccessActivity
                    // opens with it.
                    if (minute == 0x00 && second == 0x01) {
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();

                        // isInsert was set by the createDevData call just above, so the save must
                        // follow that call.
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }

                        SuccessActivity.launch(context, deviceDataBean);
                    }
                    // Each notification that reads 11:30 queues one membrane request.
                    if (minute == 11 && second == 30) {
                        addMembrane();
                    }
                } else {
                    // The second layout reports a level byte read as unsigned: 0 to 2 shows icon
                    // 1, 3 to 5 icon 2, 6 to 8 icon 3 and 9 icon 4; a level above 9 leaves the
                    // previous icon in place.
                    int pv = bytes[4] & 0xFF;
                    if (pv <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (pv > 2 && pv <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (pv > 5 && pv <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (pv > 8 && pv <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int Width = DensityUtils.sp2px(context, 20);
                        int Height = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, Width, Height);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    //剩余时间秒
                    int time = ((bytes[5] & 0xFF) * 256 + (bytes[6] & 0xFF));
                    // Remaining seconds come from two bytes, high byte first. For example, 0x02
                    // and 0x58 give 600, which becomes 10 minutes 0 seconds and shows as "1000".
                    minute = (byte) (time / 60);
                    second = (byte) (time % 60);
                    byte modelSelect = bytes[3];
                    // In this layout the text shows the raw level, not a percentage.
                    tvDianlang.setText(pv + "");

                    String minuteStr = "";
                    if (minute < 10) {
                        minuteStr = minuteStr + "0" + minute;
                    } else {
                        minuteStr = minuteStr + minute;
                    }
                    String secondStr = "";
                    if (second < 10) {
                        secondStr = secondStr + "0" + second;
                    } else {
                        secondStr = secondStr + second;
                    }

                    tvDingshi.setText(minuteStr + "" + secondStr);

                    // In this layout a reading of 00:01 sets isRun true.
                    if (minute == 0x00 && second == 0x01) {
                        isRun = true;
                    }
                    // A reading of 00:30 queues a membrane request.
                    if (minute == 0x00 && second == 0x1e) {
                        addMembrane();
                    }

                    // A reading of 11:59 (719 seconds) runs the same end-of-session steps as the
                    // first layout: reset, stop the music, build and save the record, then open
                    // SuccessActivity.
                    if (minute == 0x0b && second == 0x3b) {
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();

                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }

                        SuccessActivity.launch(context, deviceDataBean);
                    }

                }
            }
        }
    }
}
