/*
 * Controls one type-13 treatment device over Bluetooth. The user picks one of four modes, steps a
 * gear from 1 to 16 and starts or stops the device. Each choice is encoded into either a 4-byte or
 * a 20-byte command frame, chosen by a device-name test, and written through BluetoothManage.
 * Connection state arrives as sticky ConnectBus events and reaches the status label through a
 * Handler after one second. Device reports arrive as IndicateBus events; they drive the battery
 * and timer display and, at a set timer value, the end of a session, when createDevData builds a
 * DeviceDataBean that is saved and passed to SuccessActivity. The running flag, mode, gear and
 * both frames are fields shared by the click handler, the Handler and the event handlers, and the
 * flag is copied into DevicesFragment.isRun.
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
 * Registered as the click listener for the four mode rows and for the minus, action and plus
 * buttons in initView, so every one of those taps goes through the single onClick switch below.
 */
public class KneeMembraneFragment extends Fragment implements View.OnClickListener {
    /**
     * Connection-state codes. They are compared with ConnectBus.getState(), read from the state
     * argument and used as the Handler's message what values. onConnectBle posts the literal
     * numbers 0 to 3, which equal these constants, so all of them must stay in step.
     */
    private static final int BLE = 0;
    private static final int CONNECT = 1;
    private static final int CONNECTED = 2;
    private static final int CONNECT_FAIL = 3;
    /**
     * Tag passed to Log when each raw report is printed in onIndicateBus.
     */
    private String TAG = "KneeMembraneFragment";
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo;
    private ImageView ivJian, ivAction, ivJia;
    private CheckBox cbMusic;
    private TextView tv_action;
    private TextView tvDianlang, tvDingshi, tvDangwei;
    /**
     * Index of the selected mode, 0 to 3, set by the four rows. It is the first index into every
     * model and gear table, so those tables need at least four rows.
     */
    private int model = 0;
    /**
     * True while the device counts as running. Mode and gear changes are written to the device
     * only while it is set, and iv_action reads it to choose between start and stop. The Handler
     * and onIndicateBus also set or clear it.
     */
    private boolean isRun = false;
    /**
     * Gear index, kept between 0 and 15 by the minus and plus buttons and shown as speedGear + 1,
     * so the label reads 1 to 16. It is the second index into the gear tables and is reset to 0 on
     * every mode pick and on every start.
     */
    private int speedGear = 0;
    /**
     * 20-byte command frame used when the first name test fails. Index 9 holds the model code, 8
     * the gear code and 5 is 1 on start and 0 on stop. This class writes no other position, so the
     * rest stay at the zeros set here.
     */
    byte[] bytes = new byte[20];
    /**
     * 4-byte command frame used when the first name test holds. Index 0 is set to 0xe1 before each
     * use, 1 holds the model code, 2 the gear code, and 3 is 1 on start and 0 on stop.
     */
    byte[] newBytes = {0, 0, 0, 0};
    /**
     * Target of every write. It is set in onCreateView from the ConnectBus argument, or from a
     * later CONNECTED event of type 13, and stays null until one of those supplies a device.
     */
    private BleDevice bleDevice;
    private boolean isHunhe = false;
    private boolean isMan = true;
    /**
     * Today's date, captured once when the fragment is constructed. createDevData compares it with
     * the last stored record's date to choose between reusing that record and starting a new one.
     */
    private String date = DateUtil.getDate();
    private DeviceDataBean deviceDataBean;
    /**
     * Timer fields from the latest report, stored as bytes. The end-of-session and addMembrane
     * checks in onIndicateBus read them.
     */
    byte minute, second;
    /**
     * Set by createDevData. True means deviceDataBean is a new row to insert; false means it is
     * today's stored row and must be updated.
     */
    private boolean isInsert = false;
    private TextView tvBleConnect;
    /**
     * Last known connection state. It is seeded from the arguments and replaced by each ConnectBus
     * event, and the connect label's click reconnects only when it is not CONNECTED.
     */
    private int state;
    /**
     * MAC string from the arguments. It may hold several addresses joined by '@', which the
     * connect label splits, and the whole string is the key for stored records and for both Volley
     * requests.
     */
    private String mac;
    private ConnectBus connectBus;
    private Context context;
    private View view;
    /**
     * DAO session from the application object. createDevData queries through it, and the
     * end-of-session code inserts or updates through it.
     */
    private DaoSession daoSession;

    public KneeMembraneFragment() {
    }

    /**
     * Packs the initial state, the MAC string and the ConnectBus into the argument bundle under
     * the keys onCreate reads back. Because the arguments stay with the fragment, a recreated
     * instance restores the same three values.
     */
    public static KneeMembraneFragment newInstance(int state, String mac, ConnectBus connectBus) {
        KneeMembraneFragment fragment = new KneeMembraneFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the public constructor is used on its own, state
        // stays 0 (BLE) and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here. view and context must be set before initView, whose listeners use
        // both, and mQueue must exist before addData adds a request to it.
        view = inflater.inflate(R.layout.fragment_knee_membrane, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // EventBus throws if the same subscriber registers twice, so this check stops a second
        // onCreateView on the same fragment from failing. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // When the fragment opens with a type-13 device already in its ConnectBus, indication is
        // enabled at once instead of waiting for a CONNECTED event.
        if (connectBus != null && connectBus.getType() == 13) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "", "", 13);
            }
        }
        // A new Volley queue is made for each view. onDestroyView stops it.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Ties music to the checkbox: checking plays, and unchecking pauses only if something is
        // playing. Start, stop, a lost connection and the end of a session all call setChecked in
        // code, which fires this listener, so playback follows the running state without separate
        // calls.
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
                // Retries only when not CONNECTED. mac is split on '@', so "A@B" gives two
                // addresses. For each one the shared dialog on DevicesFragment is dismissed and
                // replaced by a new one, and connectBle is called only while
                // DevicesFragment.isConnecting is false.
                if (state != CONNECTED) {
                    String[] macs = mac.split("@");
                    for (String address : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 13);
                        }
                    }
                }
            }
        });
        // Sets the label's first text from the state argument. Later changes arrive through the
        // Handler; an unknown code leaves the layout's text.
        switch (state) {
            case BLE:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case CONNECT:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case CONNECTED:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case CONNECT_FAIL:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
            default:
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Shows the gear as speedGear + 1, so index 0 reads as 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // The four rows and three buttons share this fragment's onClick.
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
     * Builds deviceDataBean for the session that has just ended and sets isInsert. It does not
     * save anything, so the caller must then insert or update according to isInsert. Stored
     * records for this MAC and type 13 are counted, and the count picks one of three table sets:
     * under 11, 11 to 90, and 91 or more.
     */
    private void createDevData() {
        List<DeviceDataBean> devData = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(13)).list();
        int size = devData.size();
        int before_pain = 0, before_barthel = 0, before_swelling = 0, before_water = 0, before_elasticity = 0;
        // No history: a new record for today gets before-values drawn from the first table set, a
        // starting water of 30 and an elasticity of 50.
        if (devData.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(13);
            deviceDataBean.setDate(date);
            before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            before_swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            before_water = 30;
            before_elasticity = 50;
        } else {
            // The last record in the query result is taken as the latest. If its date equals
            // today's, that record is reused and later updated; otherwise a fresh record for today
            // is started and later inserted.
            DeviceDataBean dataBean = devData.get(devData.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(dataBean.getDate())) {
                deviceDataBean = dataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(13);
                isInsert = true;
            }
            // Water and elasticity carry over from the last record in both cases, so each new day
            // starts from the previous reading.
            before_water = dataBean.getBefore_water();
            before_elasticity = dataBean.getBefore_elasticity();
            // Example: 5 stored records use the 10 tables, 40 use the 1190 tables, and 120 use the
            // 91180 tables.
            if (size < 11) {
                if (isInsert) {
                    before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // When today's record is reused, half of its stored before_tight is added
                    // before setBefore_tight overwrites that field further down. The division is
                    // on ints, so a stored 41 adds 20.
                    before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    before_pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    before_pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    before_pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel91180[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }
        // before_water is the carried or starting value plus one reduce entry. after_water then
        // adds getRandom40() to that adjusted value, so it is always relative to the new
        // before_water rather than to the carried one.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        // The pain, barthel and swelling values go into the soft, tight and melanin fields
        // respectively.
        deviceDataBean.setBefore_soft(before_pain);
        deviceDataBean.setBefore_tight(before_barthel);
        deviceDataBean.setBefore_melanin(before_swelling);
        // The after-values use the same size buckets. An empty history, size 0, falls into the
        // first bucket.
        if (size < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
            // For a new record, after_tight is drawn again from the table and half of the
            // before_tight just set is added; a before_tight of 40 adds 20.
            if (isInsert) {
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom7()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);
            if (isInsert) {
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom7()] + deviceDataBean.getBefore_tight() / 2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The mode rows set model to 0 to 3 and reset the gear, the minus and plus buttons step
        // the gear, and iv_action toggles start and stop. In every case the first name test picks
        // newBytes with the NEW_MIANMO tables. Otherwise a second name test picks the JIANJING
        // tables or the XIGAIMO_*21 tables for the 20-byte frame.
        switch (v.getId()) {
            case R.id.rl_rufang:
                // A mode pick rewrites the model code and the gear-0 code and sends them only
                // while running. When stopped, the frame is only prepared, and iv_action rewrites
                // it anyway at the next start.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                // Exactly one selection marker is shown. This row shows ivXuanzeRufang.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps as the first row, with model 1; only ivXuanzeShutong is shown.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps with model 2. This row shows ivXuanzeDaoru, the marker that sits beside
            // rl_maichong.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps with model 3; only ivXuanzeAnmo is shown.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_jian:
                // Decrements unless already at 0, so the label stops at 1. The frame changes only
                // when the gear actually changes.
                if (speedGear != 0) {
                    speedGear--;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        // Only the gear code is rewritten. The model code already in the frame,
                        // from the last mode pick or start, is kept.
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else {
                        if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_jia:
                // Increments unless already at 15, and % 16 keeps the index in 0 to 15, so the
                // label stops at 16.
                if (speedGear != 15) {
                    speedGear++;
                    speedGear = speedGear % 16;
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else {
                        if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_action:
                // The frame is first filled with the current gear. On start it is overwritten with
                // gear 0, so starting at gear 5 on screen drops back to 1.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Start sets the run flag to 1, resets the gear, marks running here and in
                    // DevicesFragment, swaps text and image, and checks music, which starts
                    // playback through the checkbox listener. Stop keeps the current model and
                    // gear codes and sends the flag as 0.
                    if (!isRun) {
                        newBytes[3] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        // Only this frame's path calls notify after the start write; the 20-byte
                        // paths rely on the indication enabled at connect time.
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 13);
                    } else {
                        newBytes[3] = 0;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    // Same start and stop logic in the 20-byte frame, with the flag at index 5 and
                    // the JIANJING tables.
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.JIANJING_MODEL[model];
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            tv_action.setText(getString(R.string.stopPause));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        // Same again with the XIGAIMO_*21 tables.
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                            bytes[8] = CustomConstants.XIGAIMO_BYTES21[model][0];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            tv_action.setText(getString(R.string.stopPause));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. Its
     * messages carry the connection codes as what and are posted by onConnectBle with a one-second
     * delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BLE:
                    // A delayed message can arrive after the fragment has detached, and getString
                    // needs an attached fragment, so each text falls back to an empty string when
                    // getContext() is null.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    isRun = false;
                    break;
                case CONNECT:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case CONNECTED:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                // Losing the connection also clears the running state here and in DevicesFragment,
                // restores the start image and text, and unchecks music, which pauses playback
                // through the checkbox listener.
                case CONNECT_FAIL:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
                default:
                    break;
            }
            // The base call comes last, after the label and state have been updated.
            super.handleMessage(msg);
        }
    };

    /**
     * 监听控制连接状态的回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        // Sticky subscription: on registration it receives the last ConnectBus posted, so the
        // label catches up with a connection made before this fragment existed. state changes at
        // once, while the label changes one second later through the Handler.
        state = connectBus.getState();
        switch (state) {
            case BLE:
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case CONNECT:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case CONNECTED:
                handler.sendEmptyMessageDelayed(2, 1000);
                // Only a type-13 device becomes the write target and has indication enabled.
                if (connectBus.getType() == 13) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 13);
                    }
                }
                break;
            case CONNECT_FAIL:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * 监听控制上报的回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Handles type-13 reports only; a null payload is logged and then ignored. If the first
        // name test fails, the report is read in the 20-byte layout and the method returns early.
        // If it holds, the empty block falls through to the other layout below.
        if (indicateBus.getType() == 13) {
            byte[] bytesData = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(bytesData));
            if (bytesData == null) {
                return;
            }
            int battery = 0;
            if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
            } else {
                // This layout has minutes at index 8, seconds at 9 and the battery level at 15.
                minute = bytesData[8];
                second = bytesData[9];
                // The level is capped at 41 and then mapped linearly: 33 gives 0, 37 gives 50 and
                // 41 gives about 100. Values below 33 give negative percentages, for example 30
                // gives -37, which fall into the lowest band. The cast to int truncates.
                byte level = bytesData[15] > 41 ? (byte) 41 : bytesData[15];
                battery = (int) (((((double) level) / 10 - 3.3) / 0.8) * 100);
                // Four bands pick the icon at 25, 50, 75 and 100. Each icon is bounded to a 20-sp
                // square, because setCompoundDrawables draws only drawables that have bounds.
                if (battery <= 25) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int widthheigth = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, widthheigth, widthheigth);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 25 && battery <= 50) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int widthheigth = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, widthheigth, widthheigth);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 50 && battery <= 75) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int widthheigth = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, widthheigth, widthheigth);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 75 && battery <= 100) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int widthheigth = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, widthheigth, widthheigth);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                // Single-digit minutes and seconds get a leading "0", so 5 minutes 7 seconds is
                // passed as "05" and "07".
                TextPrefixHelper.setPrefixedText(battery, "", tvDianlang);
                TextJoinHelper.setJoinedText((minute < 10 ? "0" + minute : "" + minute), "", (second < 10 ? "0" + second : "" + second), tvDingshi);
                // In this layout a minute value of 12 marks the device as running, and 0:01 ends
                // the session.
                if (minute == 12) {
                    isRun = true;
                } else {
                    if (minute == 0 && second == 1) {
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        // createDevData must run before the insert-or-update choice, because it
                        // builds deviceDataBean and decides isInsert. SuccessActivity then
                        // receives the saved bean.
                        createDevData();
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        SuccessActivity.launch(context, deviceDataBean);
                    }
                }
                // At 11:30 one addMembrane request is queued.
                if (minute == 11 && second == 30) {
                    addMembrane();
                }
                return;
            }
            // Other layout: the battery is the unsigned byte at index 4, banded at 2, 5, 8 and 9.
            // A value above 9 leaves the current icon in place.
            battery = bytesData[4] & 0xff;
            if (battery <= 2) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                int widthheigth = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, widthheigth, widthheigth);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 2 && battery <= 5) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                int widthheigth = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, widthheigth, widthheigth);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 5 && battery <= 8) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                int widthheigth = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, widthheigth, widthheigth);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 8 && battery <= 9) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                int widthheigth = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, widthheigth, widthheigth);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // Elapsed time is a big-endian 16-bit seconds count at indexes 5 and 6. For example
            // 0x02 and 0xD0 give 512 + 208 = 720 seconds, which is 12:00.
            int time = ((bytesData[5] & 0xff) * 256 + (bytesData[6] & 0xff));
            minute = (byte) (time / 60);
            second = (byte) (time % 60);
            byte yemian = bytesData[3];
            TextPrefixHelper.setPrefixedText(battery, "", tvDianlang);
            TextJoinHelper.setJoinedText((minute < 10 ? "0" + minute : "" + minute), "", (second < 10 ? "0" + second : "" + second), tvDingshi);
            // This layout counts up: 0:01 marks running, 0:30 queues addMembrane, and 11:59 ends
            // the session with the same save-and-launch steps as the other layout.
            if (minute == 0 && second == 1) {
                isRun = true;
            }
            if (minute == 0 && second == 30) {
                addMembrane();
            }
            if (minute == 11 && second == 59) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        // A device-delete event only pauses music. The running state and bleDevice are left as
        // they are.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreateView and ends event delivery to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Stops the queue made in onCreateView and pauses music. A new queue is made if the view
        // is created again.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Volley queue, set in onCreateView. addData and addMembrane need it to be non-null.
     */
    RequestQueue mQueue;

    /**
     * 同步数据
     */
    public void addData() {
        // Adds the request APPUtils builds for this MAC and type 13. It runs once for each view
        // creation.
        mQueue.add(APPUtils.addData(context, mac, 13));
    }

    public void addMembrane() {
        // Adds APPUtils' request for this MAC and type 13. onIndicateBus calls it at 11:30 in one
        // report layout and at 0:30 in the other.
        mQueue.add(APPUtils.addMembrane(context, mac, 13));
    }
}
