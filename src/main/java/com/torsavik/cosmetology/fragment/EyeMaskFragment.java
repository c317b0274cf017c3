/*
 * Drives the screen for one type-4 BLE device. It shows the connection state, battery level and a
 * timer, and sends mode and gear frames through BluetoothManage. Connection changes arrive as
 * sticky ConnectBus events and reach the views through a Handler one second later. Device reports
 * arrive as IndicateBus events; onIndicateBus updates the display, switches modes at fixed times
 * and, at the finishing time, stores a DeviceDataBean from createDevData and opens
 * SuccessActivity. The click handler and the report handler share model, speedGear, isRun,
 * isHunhe, minute and second, and both mutate the frames bytes and newBytes in place.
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
 * Acts as the click listener for the four mode rows and the action, plus and minus buttons;
 * onClick dispatches on the view id.
 */
public class EyeMaskFragment extends Fragment implements View.OnClickListener {
    private String TAG = "EyeMaskFragment";
    private View view;
    private TextView tvBleConnect;
    private Context context;
    private CheckBox cbMusic;
    /**
     * Read from the fragment arguments and used in three ways: the connect label splits it on '@'
     * into parts to connect to, it keys the stored DeviceDataBean rows, and it goes into the
     * Volley requests.
     */
    private String mac;
    /**
     * The ConnectBus handed in through the arguments; onCreateView reads it once to get bleDevice,
     * and later connection changes come through onConnectBle instead.
     */
    private ConnectBus connectBus;
    private TextView tvDangwei;
    private TextView tvDianlang;
    private TextView tvDingshi;
    /**
     * Target of every write, indicate and notify call. It is set from the argument ConnectBus in
     * onCreateView and again by any connected (state 2) ConnectBus of type 4, and stays null until
     * one of those happens.
     */
    private BleDevice bleDevice;
    /**
     * Last connection state, 0 to 3, taken from the arguments or from onConnectBle. initView picks
     * the first label text from it, and the connect label ignores taps while it is 2.
     */
    private int state;
    /**
     * Index 0 to 2 into the first dimension of the MODEL and BYTES tables in CustomConstants;
     * which table family it indexes depends on the DevicesFragment.devicesBean branch taken.
     */
    private int model = 0;
    /**
     * True while this screen treats a run as in progress. It gates writes from the plus, minus and
     * mode rows, and the finishing step in onIndicateBus.
     */
    private boolean isRun = false;
    /**
     * Gear index 0 to 15. It is shown to the user as speedGear + 1, so 0 displays as 1 and 15 as
     * 16.
     */
    private int speedGear = 0;
    private DeviceDataBean deviceDataBean;
    private DaoSession daoSession;
    /**
     * Last minute and second taken from a device report; the checks in onIndicateBus use them, and
     * rl_hunhemoshi uses minute to decide which model to resume while a run is going.
     */
    byte minute, second;
    /**
     * Twenty-byte frame reused by every write in the first two DevicesFragment.devicesBean
     * branches. Index 2 takes the model byte, index 3 the gear byte, and index 7 is set to 0x01 on
     * start and 0x00 on stop. The other indices keep the values set here or by earlier clicks.
     */
    byte[] bytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x0C, 0x00, 0x00
            , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            , 0x00, 0x00, 0x00, 0x00};
    /**
     * Four-byte frame for the remaining branch. Index 0 is set to 0xE1 before use, index 1 holds
     * the model byte, index 2 the gear byte and index 3 the start or stop flag.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};
    /**
     * When true, onIndicateBus changes model by itself at fixed report times. rl_hunhemoshi sets
     * it true in its last two branches; the other mode rows and the first branch of the action
     * button set it false.
     */
    private boolean isHunhe = true;
    private RelativeLayout rlHunhemoshi;
    private RelativeLayout rlJinghua;
    private RelativeLayout rlDaoru;
    private RelativeLayout rlShuhuan;
    /**
     * Set by createDevData to tell the caller whether deviceDataBean is a new row to insert or
     * today's existing row to update.
     */
    private boolean isInsert = false;
    /**
     * Evaluated once, when the fragment instance is created, so createDevData compares stored rows
     * against that moment's date and not the date a run finishes.
     */
    private String date = DateUtil.getDate();
    private ImageView ivAction;
    private ImageView ivJia;
    private ImageView ivJian;
    private TextView tvAction;
    private ImageView ivXuanzeHunhe;
    private ImageView ivXuanzeJinghua;
    private ImageView ivXuanzeDaoru;
    private ImageView ivXuanzeShuhuan;
    /**
     * Created in onCreateView and stopped in onDestroyView. addData and addMembrane both enqueue
     * on it, so neither may run before onCreateView.
     */
    RequestQueue mQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here delivers any pending sticky ConnectBus at once, before the view exists.
        // onConnectBle only records state and bleDevice and posts a delayed message, so no view is
        // touched during this call.
        EventBus.getDefault().register(this);
        // Without arguments, state stays 0 and mac and connectBus stay null, so onCreateView skips
        // its device setup.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_eye_mask, container, false);
        // The session is fetched for each view; createDevData queries it and the finishing step in
        // onIndicateBus inserts or updates through it.
        daoSession = MyApplication.getInstance().getDaoInstant();
        // onDestroyView unregisters, so a view recreated on the same instance must register again.
        // The check avoids a second registration on the first pass, where onCreate has already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // context is the hosting activity; VoicePlayer, the drawables, the density conversion and
        // the request queue all use it.
        context = getActivity();
        initView();
        // Only a ConnectBus of type 4 supplies bleDevice here. Under the first DName test, model
        // is preset to 2, the model the action button also forces in that branch.
        if (connectBus != null) {
            if (connectBus.getType() == 4) {
                bleDevice = connectBus.getBleDevice();
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    model = 2;
                }
            }
        }
        // Each new view gets a new queue, because the previous one was stopped in onDestroyView.
        mQueue = Volley.newRequestQueue(context);
        // Runs once per created view, after mQueue exists, with mac from the arguments.
        addData();
        return view;
    }

    /**
     * Must run after view is inflated, because every lookup goes through view. It finds the
     * widgets, wires their listeners and sets the first label texts from state and speedGear.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The check box drives playback. The setChecked calls elsewhere in this class fire this
        // listener whenever the checked state changes, so starting a run plays music and stopping
        // it pauses, without calling VoicePlayer directly.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    // Pauses only when something is playing, so unchecking while idle does
                    // nothing.
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()){
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });
        ivXuanzeJinghua = view.findViewById(R.id.iv_xuanze_jinghua);
        ivXuanzeShuhuan = view.findViewById(R.id.iv_xuanze_shuhuan);
        ivXuanzeHunhe = view.findViewById(R.id.iv_xuanze_hunhe);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While connected (state 2), a tap does nothing.
                if (state == 2) {
                    return;
                }
                // Each '@'-separated part of mac gets its own attempt. A value with one '@' gives
                // two parts, so two dialogs are shown in turn and connectBle is called up to
                // twice; each pass dismisses the previous dialog, leaving only the last on screen.
                String[] split = mac.split("@");
                for (String s : split) {
                    if (DevicesFragment.loadingDialog != null) {
                        DevicesFragment.loadingDialog.dismiss();
                    }
                    DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                    DevicesFragment.loadingDialog.show();
                    // DevicesFragment.isConnecting is shared state, so an attempt already under
                    // way suppresses the call, while the dialog is still shown.
                    if (!DevicesFragment.isConnecting) {
                        BluetoothManage.getInstance().connectBle(s, 4);
                    }
                }
            }
        });
        // Uses the same state-to-text mapping as the Handler. A state outside 0 to 3 leaves the
        // layout's own text.
        switch (state) {
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }

        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // speedGear starts at 0, so the first text formats the gear as 1.
        String format = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(format);

        rlHunhemoshi = view.findViewById(R.id.rl_hunhemoshi);
        rlJinghua = view.findViewById(R.id.rl_jinghua);
        rlDaoru = view.findViewById(R.id.rl_daoru);
        rlShuhuan = view.findViewById(R.id.rl_shuhuan);
        // The four mode rows and the three buttons below all share this fragment's onClick.
        rlHunhemoshi.setOnClickListener(this);
        rlJinghua.setOnClickListener(this);
        rlDaoru.setOnClickListener(this);
        rlShuhuan.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        tvAction = view.findViewById(R.id.tv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivAction.setOnClickListener(this);
        ivJian.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }


    /**
     * Receives the messages that onConnectBle posts, with what equal to the connection state 0 to
     * 3. It is bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    // getString needs the fragment to be attached, and a message can arrive up to
                    // a second after the fragment has left its activity; each case therefore
                    // checks getContext first and otherwise sets blank text.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");

                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");

                    break;
                case 3:
                    // A disconnect also ends the run on screen: both run flags are cleared, the
                    // start image and text return, and unchecking the music box pauses playback
                    // through its listener.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    tvAction.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = false;
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    isRun = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sticky, so a ConnectBus posted before this fragment registered is delivered on registration.
     * state changes at once, so the connect label's tap check sees it immediately, but the label
     * text changes only after the one-second delay. Events of any type update state and the label;
     * only a connected event of type 4 replaces bleDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);

                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                if (connectBus.getType() == 4) {
                    bleDevice = connectBus.getBleDevice();
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Builds the session record stored when a run finishes. It looks up the rows for this mac and
     * type 4, reuses today's row or makes a new one, and fills the before and after values from
     * CustomConstants tables chosen by how many rows exist. It writes nothing itself; the caller
     * reads isInsert and inserts or updates.
     */
    private void createDevData() {
        // Starting values only; every path below overwrites each of them before use.
        int elasticity = 1, fatigue = 1, water = 1, oil = 1;
        double vision = 1;
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(4)).list();
        // No stored rows: a new row with today's date, starting water 30 and oil 55, and before
        // values from the first-band tables.
        if (deviceDataBeans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setDate(date);
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(4);
            elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
            fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
            vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
            water = 30;
            oil = 55;
        } else {
            // The last row, in the order the query returns rows, serves as the baseline; the query
            // requests no ordering.
            DeviceDataBean lastDeviceData = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // If the last row has today's date, that record is overwritten and isInsert is false;
            // a different date starts a new row.
            if (date.equals(lastDeviceData.getDate())) {
                deviceDataBean = lastDeviceData;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(4);
                isInsert = true;
            }
            // water and oil carry over from the last row's before values and are adjusted below by
            // a reduce table entry.
            water = lastDeviceData.getBefore_water();
            oil = lastDeviceData.getBefore_oil();
            // The row count picks the band: 0 to 10 rows use the 10 tables, 11 to 90 the 1190
            // tables, and 91 or more the 91180 tables. The count is taken before this session's
            // row is added, so with 10 stored rows a new row still uses the first band.
            if (deviceDataBeans.size() < 11) {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
                } else {
                    // When updating, half of the stored before elasticity is added to a table
                    // value. This is integer division, so a stored 41 contributes 20.
                    elasticity = lastDeviceData.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
                }
            } else if (deviceDataBeans.size() > 10 && deviceDataBeans.size() < 91) {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision1190[CustomConstants.getRandom3()];
                } else {
                    elasticity = lastDeviceData.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision1190[CustomConstants.getRandom3()];
                }
            } else {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision91180[CustomConstants.getRandom3()];
                } else {
                    elasticity = lastDeviceData.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision91180[CustomConstants.getRandom3()];
                }
            }
        }
        // Worked example: with water 30 and a reduce entry r, before water is 30 + r, and after
        // water adds getRandom40() to that. Oil goes the other way: before oil is oil minus a
        // separately drawn reduce entry, and after oil subtracts getRandom20().
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_oil(oil - CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_oil(deviceDataBean.getBefore_oil() - CustomConstants.getRandom20());
        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setBefore_fatigue(fatigue);
        deviceDataBean.setBefore_vision(vision);
        // After values use the same three bands by row count, each with its own _after tables.
        // Fatigue uses before_fatigue10_after in every band.
        if (deviceDataBeans.size() < 11) {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision10_after[CustomConstants.getRandom7()]);
        } else if (deviceDataBeans.size() > 10 && deviceDataBeans.size() < 91) {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision1190_after[CustomConstants.getRandom5()]);
        } else {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision91180_after[CustomConstants.getRandom4()]);
        }
    }

    /**
     * Each case first branches on DevicesFragment.devicesBean.getDName(). The first test selects
     * the ZNMM_MIANMO tables with the 20-byte frame, the second the YANMO tables with the same
     * frame, and the last branch the NEW_MIANMO tables with the four-byte frame.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_action:
                // In this branch the action button always runs model 2 and turns off the automatic
                // switching that isHunhe enables, whatever mode row was picked before.
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    // Provisional values: on start they are rebuilt below after speedGear is
                    // reset; on stop they carry the current model and gear.
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    // Start: byte 7 becomes 0x01, the gear resets to 0 and displays as 1, and both
                    // run flags are set. The button shows the stop image, and checking the music
                    // box starts playback through its listener. The frame is written, then
                    // indicate is called with type 4, the same type onIndicateBus filters on.
                    if (!isRun) {
                        bytes[7] = 0x01;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice,
                                "",
                                "", 4);

                    } else {
                        // Stop: the same frame is resent with byte 7 cleared, the start image and
                        // text return, and unchecking the music box pauses playback.
                        bytes[7] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    // Same start and stop sequence with the YANMO tables, but model stays as the
                    // mode rows last left it instead of being forced.
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    if (!isRun) {
                        bytes[7] = 0x01;
                        speedGear = 0;
                        bytes[2] = CustomConstants.YANMO_MODEL[model];
                        bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice,
                                "",
                                "", 4);

                    } else {
                        bytes[7] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }

                } else {
                    // Four-byte variant: the start or stop flag sits at index 3, and after the
                    // start write notify is called instead of indicate.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
                        newBytes[3] = 0x01;
                        speedGear = 0;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                        BluetoothManage.getInstance().notify(bleDevice,
                                "",
                                "", 4);

                    } else {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                    }
                }

                break;
            case R.id.iv_jia:
                // The guard stops at 15, so the % 16 never wraps: from 14 a tap gives 15 and shows
                // 16, and later taps are ignored.
                if (speedGear != 15) {
                    speedGear++;
                    speedGear = speedGear % 16;
                    // The YANMO value is written first in every branch and replaced in the first
                    // branch. While stopped, the new gear is only shown and stored, because
                    // starting through iv_action resets speedGear to 0.
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else {
                        // The four-byte frame keeps its own gear byte at index 2 and must be
                        // updated separately.
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                    }
                }
                break;
            case R.id.iv_jian:
                // The guard stops at 0, so the wrap to 15 below is never reached from here: from 1
                // a tap gives 0 and shows 1.
                if (speedGear != 0) {
                    speedGear--;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                    }
                }
                break;
            // Picks the mixed mode. Unlike the other mode rows, it writes even when no run is in
            // progress, using whatever start or stop flag the frame currently holds.
            case R.id.rl_hunhemoshi:
                // In the first branch both paths are identical: model 2, gear 0, and automatic
                // switching off.
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    if (!isRun) {
                        model = 2;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    } else {
                        model = 2;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    // Second branch: automatic switching is turned on. When stopped, it starts
                    // from model 0.
                    isHunhe = true;
                    if (!isRun) {
                        model = 0;
                        speedGear = 0;
                        bytes[2] = CustomConstants.YANMO_MODEL[model];
                        bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    } else {
                        // While running, the reported minute picks the model to resume: 8 to 11
                        // gives model 0, 4 to 7 gives model 1, and below 4 gives model 2. These
                        // match the switches onIndicateBus makes at 7:59 and 3:59. A minute of 12
                        // or more matches no band, so nothing changes or is sent. Example: minute
                        // 5 selects model 1 at gear 0.
                        if (minute < 12 && minute >= 8) {
                            model = 0;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            model = 1;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                        if (minute < 4) {
                            model = 2;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    }

                } else {
                    // Remaining branch: when stopped, model 1 is chosen and the four-byte frame
                    // gets its 0xE1 lead byte.
                    isHunhe = true;
                    if (!isRun) {
                        model = 1;
                        speedGear = 0;
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                    }else {
                        // While running, the bands are 0 to 3 for model 1, 4 to 7 for model 0, and
                        // 8 or more for model 1, so a reported minute of 9 selects model 1 at gear
                        // 0.
                        if (minute < 4 && minute>=0) {
                            model = 1;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                        if (minute < 8 && minute>=4) {
                            model = 0;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                        if (minute >=8) {
                            model = 1;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                    }
                }
                // Only the tapped row's check mark stays visible; every mode row sets the four
                // marks this way.
                ivXuanzeHunhe.setVisibility(View.VISIBLE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Model per branch is 0, 0 and 1, and the gear resets to 0. The frame is sent only
            // while running; otherwise the choice waits in model and the frame.
            case R.id.rl_jinghua:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Model per branch is 1, 1 and 0, which swaps the four-byte branch's values relative
            // to rl_jinghua.
            case R.id.rl_daoru:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Model 2 in every branch, with the gear reset to 0 and a write only while running.
            case R.id.rl_shuhuan:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * When a DelDeviceBus arrives, pauses playback if anything is playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()){
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }
    /**
     * Handles device reports of type 4. Each report updates the battery icon, the battery text and
     * the timer. A few exact minute:second values then trigger a membrane request, automatic model
     * switches, and finally saving the session and opening SuccessActivity. The first branch reads
     * bytes 4 to 7 and the second bytes 3 to 6, so a report must be at least that long.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 4) {
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            // Logs before the null check; Arrays.toString returns "null" for a null array, so the
            // log line cannot fail.
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged != null) {
                // When this name test passes, byte 4 is read as a voltage and bytes 5 and 6 as
                // separate minute and second; otherwise the layout in the else branch below is
                // read.
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    // battery percentage from the reported voltage (tenths of a volt, capped at 41)
                    byte voltage = characteristicChanged[4];
                    // Worked example: a voltage byte of 37 gives (3.7 - 3.3) / 0.8 * 100 = 50, the
                    // second icon. 33 or less gives 0 or a negative value, the first icon. The cap
                    // at 41 keeps the result from exceeding 100.
                    int percent = (int) (((voltage > 41 ? 41 : voltage) / 10.0 - 3.3) / 0.8 * 100.0);
                    if (percent <= 25) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (percent > 25 && percent <= 50) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (percent > 50 && percent <= 75) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (percent > 75 && percent <= 100) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    // Stored in the fields so the checks below and rl_hunhemoshi can use them.
                    minute = characteristicChanged[5];
                    second = characteristicChanged[6];
                    byte statusByte = characteristicChanged[7];

                    String str = "";
                    // The helpers fill tvDianlang with the percent and tvDingshi with the two
                    // padded parts; padding turns minute 7 and second 5 into "07" and "05".
                    TextPrefixHelper.setPrefixedText(percent, str, tvDianlang);
                    str = minute < 10 ? "0" + minute : "" + minute;
                    TextJoinHelper.setJoinedText(str, "", second < 10 ? "0" + second : "" + second, tvDingshi);
                    // Sends one membrane request at 11:30; the check is exact, so it fires only if
                    // a report carries exactly that time.
                    if (minute == 11 && second == 30) {
                        addMembrane();
                    }
                    // A minute of 12 marks the run as in progress, so the finishing step at 0:01
                    // can fire even when this screen did not start the run.
                    if (minute == 12) {
                        isRun = true;
                    }
                    // With isHunhe set, 7:59 moves to model 1 and 3:59 to model 2 at the current
                    // gear, the same bands rl_hunhemoshi uses to resume.
                    if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 1;
                            if (DevicesFragment.devicesBean.getDName().equals("")) {
                                bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                            } else {
                                bytes[2] = CustomConstants.YANMO_MODEL[model];
                                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            }
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            if (DevicesFragment.devicesBean.getDName().equals("")) {
                                bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                            } else {
                                bytes[2] = CustomConstants.YANMO_MODEL[model];
                                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            }
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", bytes);
                        }
                    } else if (minute == 0 && second == 1) {
                        // Finishes at 0:01. It runs once per run because isRun is cleared first.
                        // It stops playback, builds the record, inserts or updates it as
                        // createDevData decided, and opens SuccessActivity with it.
                        if (isRun) {
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()){
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            cbMusic.setChecked(false);
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                            } else {
                                // insert returns the new row id, which is only logged.
                                long insert = daoSession.insert(deviceDataBean);
                                Log.e("daoSession.insert", "" + insert);
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    }
                } else {
                    // Here byte 4 is an unsigned level: 0 to 2 shows the first icon, 3 to 5 the
                    // second, 6 to 8 the third and 9 the fourth; above 9 the icon is left as it
                    // was.
                    int electrovolt = characteristicChanged[4] & 0xff;
                    if (electrovolt <= 2) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (electrovolt > 2 && electrovolt <= 5) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (electrovolt > 5 && electrovolt <= 8) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    if (electrovolt > 8 && electrovolt <= 9) {
                        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int sp = DensityUtils.sp2px(context, 20);
                        nav_up.setBounds(0, 0, sp, sp);
                        tvDianlang.setCompoundDrawables(nav_up, null, null, null);
                    }
                    // elapsed time in seconds, big-endian
                    int time = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff);
                    // Example: bytes 5 and 6 of 0x02 and 0x1C give 2 * 256 + 28 = 540 seconds,
                    // shown as 09:00.
                    minute = (byte) (time / 60);
                    second = (byte) (time % 60);
                    byte selectType = characteristicChanged[3];

                    String str = "";
                    TextPrefixHelper.setPrefixedText(electrovolt, str, tvDianlang);
                    str = minute < 10 ? "0" + minute : "" + minute;
                    TextJoinHelper.setJoinedText(str, "", second < 10 ? "0" + second : "" + second, tvDingshi);
                    // On this clock, 0:30 sends the membrane request once.
                    if (minute == 0 && second == 30) {
                        addMembrane();
                    }
                    // 0:01 marks the run as in progress, so the 11:59 finish can fire even when
                    // this screen did not start the run.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }
                    // With isHunhe set, 3:59 moves to model 0 and 7:59 to model 2, written through
                    // the four-byte frame at the current gear.
                    if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                    } else if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice,
                                    "",
                                    "", newBytes);
                        }
                    } else if (minute == 11 && second == 59) {
                        // Same finishing sequence as the first branch, triggered at 11:59 instead
                        // of 0:01.
                        if (isRun) {
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()){
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            cbMusic.setChecked(false);
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                            } else {
                                long insert = daoSession.insert(deviceDataBean);
                                Log.e("daoSession.insert", "" + insert);
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Enqueues the request APPUtils builds for this mac and type 4; called from onIndicateBus, so
     * mQueue must already exist.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 4));
    }

    /**
     * Enqueues the APPUtils data request for this mac and type 4; onCreateView calls it right
     * after creating the queue.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 4));
    }

    @Override
    public void onDestroyView() {
        // Stops this view's queue; the next onCreateView creates a new one.
        mQueue.stop();
        // Unregistering here stops events from reaching views that are being released;
        // onCreateView registers again if the view is recreated.
        EventBus.getDefault().unregister(this);
        if (VoicePlayer.getVoicePlayer(context).isPlaying()){
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }
}
