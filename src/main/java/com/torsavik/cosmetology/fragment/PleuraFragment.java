/*
 * Shows and controls one Bluetooth device's 12-minute session. Taps handled in onClick build
 * command frames and send them through BluetoothManage. Device notifications arrive through
 * EventBus in onIndicateBus and drive the battery icon, the timer text and the end of the session.
 * Two frame layouts are used, chosen by whether DevicesFragment.devicesBean.getDName() is
 * non-empty: the 20-byte bytes frame or the 4-byte newBytes frame. The fields model, speedGear and
 * isRun are shared between taps and notifications, so each write sends whatever the last step left
 * in the frame. At session end createDevData builds a DeviceDataBean that is inserted or updated
 * through greenDAO and handed to SuccessActivity, while Volley requests on mQueue report the
 * session.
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
 * Handles its own clicks as a View.OnClickListener. The current mode, gear and running flag live
 * in fields rather than being read back from the device, so they only change through the taps and
 * notifications below.
 */
public class PleuraFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag passed to the project Log wrapper in onIndicateBus.
     */
    private String TAG = "PleuraFragment";
    private View view;
    private Context context;
    private CheckBox cbMusic;
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo;
    private TextView tvBleConnect;
    /**
     * Connection state code taken from the arguments or from a ConnectBus: 0 failed, 1 connecting,
     * 2 connected and 3 disconnected, matching the label texts set in initView and the handler.
     * Taps on the label try to connect only when it is not 2.
     */
    private int state;
    /**
     * Set only from a ConnectBus of type 1 that carries a device, in onCreateView or onConnectBle;
     * every write in this class targets it.
     */
    private BleDevice bleDevice;
    /**
     * May hold several addresses joined by "@". The connect label splits it and connects each one,
     * while the whole string keys the DeviceDataBean rows and the Volley requests.
     */
    private String mac;
    private TextView tv_action;
    private TextView tvDianlang, tvDingshi, tvDangwei;
    private ImageView ivJian, ivAction, ivJia;
    /**
     * Row index into the mode and gear tables in CustomConstants. This class sets values 0 to 3,
     * and because it indexes arrays directly it must stay below each table's row count.
     */
    private int model = 0;
    /**
     * Local running flag, mirrored into the static DevicesFragment.isRun by the action button, the
     * end of a session and handler case 3. Gear taps and most mode taps write to the device only
     * while it is true.
     */
    private boolean isRun = false;
    /**
     * Zero-based gear that is shown as speedGear + 1, so 0 displays 1 and 15 displays 16. It is
     * the column index into the gear tables.
     */
    private int speedGear = 0;
    /**
     * 20-byte frame for devices with a non-empty name. Index 5 carries the run byte (0x00 when
     * stopping, 0x01 when starting), index 8 the gear byte and index 9 the mode byte. This class
     * writes no other index, so the rest keep their initial zero.
     */
    byte[] bytes = new byte[20];
    /**
     * 4-byte frame for devices with an empty name. Mode and action taps set index 0 to 0xE1, index
     * 1 holds the mode byte, index 2 the gear byte and index 3 the run byte.
     */
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    /**
     * Read from the arguments in onCreate and used once in onCreateView. Later connection changes
     * arrive through onConnectBle and do not replace this field.
     */
    private ConnectBus connectBus;
    /**
     * Starts true, so on a named device the automatic mode steps at 7:59 and 3:59 happen even
     * before any mode row is tapped. The first mode row sets it true, and the other three rows
     * clear it.
     */
    private boolean isHunhe = true;
    /**
     * Last time pair taken from a notification. The named device reports it directly and the
     * 4-byte device as a seconds count. The rl_rufang case reads it to pick a mode while running.
     */
    byte minute;
    byte second;
    /**
     * Built by createDevData at session end and then stored and passed to SuccessActivity. It is
     * either a new bean or the stored row for today.
     */
    private DeviceDataBean deviceDataBean;
    /**
     * Obtained from MyApplication in onCreateView; createDevData queries through it and the end of
     * a session inserts or updates through it.
     */
    private DaoSession daoSession;
    /**
     * Captured once when the fragment is constructed, so a session that ends on a later day still
     * uses this value. createDevData compares it with the latest stored row's date to choose
     * between insert and update.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData. True means deviceDataBean is a new bean that must be inserted; false
     * means it is today's stored row and must be updated. It is meaningful only after
     * createDevData has run.
     */
    private boolean isInsert = false;
    /**
     * Created in onCreateView and stopped in onDestroyView. addData and addMembrane enqueue on it,
     * so they need a view that has been created and not yet destroyed.
     */
    RequestQueue mQueue;

    public PleuraFragment() {
        // Required empty public constructor
    }

    /**
     * Reads back the arguments that newInstance wrote. If no arguments were set, state stays 0,
     * and mac and connectBus stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    /**
     * The DAO session and the EventBus registration come before initView, and mQueue must exist
     * before addData enqueues on it. Registering also delivers any sticky ConnectBus to
     * onConnectBle straight away.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pleura, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // Unregistration happens only in onDestroy, so a view rebuilt for the same fragment would
        // register twice without this guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Stored once for the view lifetime. The checkbox listener, the icons and the Volley calls
        // all use this field instead of calling getContext again.
        context = getContext();
        initView();
        // Only a ConnectBus of type 1 that holds a device starts indications here. The same type
        // value filters the IndicateBus events accepted in onIndicateBus.
        if (connectBus != null && connectBus.getType() == 1) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "", "", 1);
            }
        }
        // 实例化RequestQueue
        mQueue = Volley.newRequestQueue(context);
        // Queues one request for this address each time the view is created.
        addData();
        return view;
    }

    /**
     * Builds deviceDataBean for the finished session from the stored rows that have this address
     * and type 1. With no rows, a new bean starts from water 30, elasticity 50 and table values
     * for the rest. Otherwise the last row in the list is reused when its date equals date, or a
     * fresh bean is made for a new day, and water and elasticity carry over from that last row.
     * The row count then picks the table set: under 11, 11 to 90, or 91 and more.
     */
    private void createDevData() {
        int before_soft;
        int before_water;
        int before_elasticity;
        int before_tight;
        int before_melanin;
        // The last element of this list is treated as the latest row, so the order in which the
        // query returns rows decides which row is reused or carried over.
        List<DeviceDataBean> list = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(1)).list();
        // The count is taken before any insert, so the session being saved is not counted. For
        // example, the very first session sees 0 and uses the ...10 tables.
        int devdatasize = list.size();
        if (list.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(1);
            deviceDataBean.setDate(date);
            before_water = 30;
            before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            before_elasticity = 50;
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            before_melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
        } else {
            DeviceDataBean devicDataBean = list.get(list.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // Same date means today's row is rewritten in place and later updated rather than
            // inserted. It also means getBefore_soft and getBefore_tight below read that stored
            // row's previous values.
            if (date.equals(devicDataBean.getDate())) {
                isInsert = false;
                deviceDataBean = devicDataBean;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(1);
                isInsert = true;
            }
            // Water and elasticity carry over from the latest row whether or not it is reused, and
            // water gets a reduce-table adjustment further down.
            before_water = devicDataBean.getBefore_water();
            before_elasticity = devicDataBean.getBefore_elasticity();
            // Row count picks the table range. For example, 5 rows use the ...10 tables indexed by
            // getRandom2, 50 rows the ...1190 tables and 120 rows the ...91180 tables, the last
            // two indexed by getRandom3.
            if (devdatasize < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    // For an updated row the new reading adds half the stored one. For example, a
                    // stored before_soft of 40 gives a table value plus 20, using integer
                    // division, so 41 would also add 20.
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_soft() / 2;
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (devdatasize > 10 && devdatasize < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_soft() / 2;
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_melanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()] + deviceDataBean.getBefore_soft() / 2;
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_melanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }

        }
        // The before water value is the carried-over or starting value plus an entry from the
        // reduce table. The after value is then derived from that just-stored before value plus
        // getRandom40, so this line must come first.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        // Elasticity carries over unchanged as the before value; the after value adds getRandom20
        // to it.
        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        // These before values must be stored before the after values below, because the insert
        // branches add half of getBefore_soft and getBefore_tight to the after readings.
        deviceDataBean.setBefore_soft(before_soft);
        deviceDataBean.setBefore_tight(before_tight);
        deviceDataBean.setBefore_melanin(before_melanin);
        // Each range first sets plain table values. For a new row the soft and tight after values
        // are then replaced by a table value plus half the new before value, so a before_soft of
        // 60 adds 30. An updated row keeps the plain table values.
        if (devdatasize < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_soft() / 2);
                deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else if (devdatasize > 10 && devdatasize < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_soft() / 2);
                deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_soft() / 2);
                deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        }

    }

    /**
     * Binds the views and listeners. The action button and handler case 3 start or stop music by
     * calling setChecked on cbMusic, which runs the listener below. The connection label text
     * reflects state as read in onCreate or as updated by a sticky event delivered during
     * registration.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking plays; unchecking pauses only when something is playing, so unchecking
                // while silent does nothing.
                if (b) {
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
                // Taps do nothing while connected. Otherwise each address in mac gets a fresh
                // loading dialog, which replaces and dismisses the one held in the static
                // DevicesFragment.loadingDialog, and each gets a connect request unless
                // DevicesFragment.isConnecting is set.
                if (state != 2) {
                    for (String macs : mac.split("@")) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        // With several addresses only the last dialog remains shown, because each
                        // pass dismisses the previous one first.
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(macs, 1);
                        }
                    }

                }
            }
        });
        // State values outside 0 to 3 leave the label text as laid out.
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
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The dangwei format string receives speedGear + 1, so the initial 0 shows as gear 1.
        String string = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(string);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // This fragment's onClick handles the four mode rows and the three control buttons; the
        // music checkbox and the connect label have their own listeners.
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
     * Packs state, the address string and the ConnectBus into arguments, so they survive fragment
     * recreation and are read back in onCreate. The keys here must match the ones read there.
     */
    public static PleuraFragment newInstance(int state, String mac, ConnectBus connectBus) {
        PleuraFragment fragment = new PleuraFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each tap updates model or speedGear, copies the matching table entries into the frame for
     * the current device kind, updates the gear label and may write the frame to bleDevice. A
     * non-empty DevicesFragment.devicesBean.getDName() selects the 20-byte frame with the XIONGMO
     * tables; an empty name selects newBytes with the NEW_MIANMO tables.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_jia:
                // Up stops at 15, and the modulo keeps the value within 0 to 15. From 14 a tap
                // gives 15, and further taps are ignored.
                if (speedGear != 15) {
                    speedGear = (speedGear + 1) % 16;
                    String string1 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(string1);
                    // Taken whenever the device name is non-empty, so the 20-byte frame is used;
                    // an empty name falls to newBytes in the else branch.
                    if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (DevicesFragment.devicesBean.getDName().equals("")) {
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            // The new gear is written only while running. When stopped, only the
                            // label and frame change, and the next start resets the gear to 0
                            // anyway.
                            bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    } else {
                        // Only the gear byte changes here; the mode byte and index 0 keep what the
                        // last mode or action tap left in newBytes.
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }
                }
                break;
            case R.id.iv_jian:
                // Down stops at 0, so the label never shows less than 1.
                if (speedGear != 0) {
                    speedGear = speedGear - 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String string1 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(string1);
                    if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (DevicesFragment.devicesBean.getDName().equals("")) {
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    } else {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }
                }
                break;
            // The first mode row always writes, even when stopped, unlike the other three. On a
            // named device it sets isHunhe so that notifications step the mode automatically.
            // While running, it picks the mode from the reported minute: 8 to 11 gives model 0, 4
            // to 7 gives model 1, and under 4 gives model 2 with the current gear kept. At exactly
            // 12 nothing is sent.
            case R.id.rl_rufang:
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        isHunhe = false;
                        if (!isRun) {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = true;
                        if (!isRun) {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            if (minute < 12 && minute >= 8) {
                                model = 0;
                                speedGear = 0;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                String string = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(string);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                            if (minute < 8 && minute >= 4) {
                                model = 1;
                                speedGear = 0;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                String string = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(string);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                            if (minute < 4) {
                                model = 2;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                String string = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(string);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    }
                } else {
                    // For the 4-byte device the same choice follows the counter upward: under 4
                    // minutes gives model 0, 4 to 7 gives model 1, and 8 or more gives model 2
                    // with the gear kept. isHunhe has no effect on this device's notifications.
                    isHunhe = true;
                    if (!isRun) {
                        model = 0;
                        speedGear = 0;
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    } else {
                        if (minute < 4 && minute >= 0) {
                            model = 0;
                            speedGear = 0;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                        if (minute < 8 && minute >= 4) { //4-8
                            model = 1;
                            speedGear = 0;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                        if (minute >= 8) { //8-12
                            model = 2;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }

                    }
                }
                // Only one selection marker is visible at a time; each row's case shows its own
                // marker and hides the other three.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // The other three rows clear isHunhe so the automatic steps stop, reset the gear to 0
            // and write only while running. On a named device they set models 0, 1 and 2 in row
            // order; on the 4-byte device they set models 1, 2 and 3.
            case R.id.rl_shutong:
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String string = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(string);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong:
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String string = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(string);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo:
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        isHunhe = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String string = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(string);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            // Toggles running while keeping the selected model. Stopping writes the frame with run
            // byte 0x00, clears both running flags, restores the start text and icon, and unchecks
            // music. Starting resets the gear to 0, rebuilds the mode and gear bytes from column
            // 0, sets run byte 0x01, checks music and writes.
            case R.id.iv_action:
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        //----F面膜
                        isHunhe = false;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        if (isRun) {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            // The drawable comes from the context captured in onCreateView, so
                            // this tap path relies on that field being set.
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0x01;
                            speedGear = 0;
                            DevicesFragment.isRun = true;
                            isRun = true;
                            bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][0];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            tv_action.setText(getString(R.string.stopPause));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            // Checking the box here starts playback through the listener set in
                            // initView.
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        if (isRun) {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0x01;
                            DevicesFragment.isRun = true;
                            speedGear = 0;
                            isRun = true;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_BYTES[model][0];
                            String string = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(string);
                            tv_action.setText(getString(R.string.stopPause));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    // Bytes 0 to 2 are refreshed before the toggle, so a stop command carries the
                    // current mode and gear with run byte 0x00.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        //停止
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    } else {
                        newBytes[3] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                        String string = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(string);
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        // Only the 4-byte device enables notifications after its start command;
                        // the named device's indications start when its connection arrives.
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 1);
                    }
                }
                break;
        }
    }

    /**
     * Sticky, so the latest ConnectBus posted before registration is delivered as soon as
     * onCreateView registers. Each state posts a handler message with the same code, which is
     * handled a second later. Failure also clears isRun at once, and a connected type 1 event
     * replaces bleDevice and starts indications on it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        // Stored at once, so a label tap made during the one-second delay already sees the new
        // state.
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                if (connectBus.getType() == 1) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 1);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Only type 1 frames are handled. Named devices report minute and second in bytes 8 and 9 and
     * a battery reading in byte 15. The 4-byte device reports battery in byte 4 and a 16-bit
     * seconds count in bytes 5 and 6.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus bus) {
        if (bus.getType() == 1) {
            byte[] characteristicChanged = bus.getCharacteristicChanged();
            // Logs the raw frame before the null check, so a null frame is logged as "null" and
            // then ignored.
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged != null) {
                if (!DevicesFragment.devicesBean.getDName().equals("") || !DevicesFragment.devicesBean.getDName().equals("")) {
                    minute = characteristicChanged[8];
                    second = characteristicChanged[9];
                    byte dianliang = characteristicChanged[15];
                    // Readings above 41 are clamped to 41 (0x29), so the computed percentage tops
                    // out at 100.
                    if (dianliang > 41) {
                        dianliang = 0x29;
                    }
                    // Maps the reading to a percentage: 41 gives (4.1 - 3.3) / 0.8 = 1.0, that is
                    // 100, and 33 gives 0. Readings below 33 go negative and fall into the one-bar
                    // range.
                    double power = ((double) dianliang / 10 - 3.3) / 0.8;
                    int powerint = (int) (power * 100);
                    // Four ranges of 25 pick the bar icon; each icon is sized to 20 sp and set as
                    // the label's left compound drawable.
                    if (powerint <= 25) {//一格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (powerint > 25 && powerint <= 50) {//两格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (powerint > 50 && powerint <= 75) {//三格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (powerint > 75 && powerint <= 100) {//四格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    // Passes the computed percentage, not the raw reading, to the battery label.
                    TextPrefixHelper.setPrefixedText(powerint, "", tvDianlang);
                    String minuteStr = "";
                    // Values under 10 get a leading zero, so 7 minutes 5 seconds becomes 07 and 05
                    // before the two parts are joined into the timer label.
                    if (minute < 10) {
                        minuteStr = minuteStr + "0" + minute;
                    } else minuteStr = minuteStr + minute;
                    String secondStr = "";
                    if (second < 10) {
                        secondStr = secondStr + "0" + second;
                    } else secondStr = secondStr + second;
                    TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                    // A reading of 12 minutes sets isRun, so later gear and mode taps are written
                    // to the device.
                    if (minute == 12) {//12分钟
                        isRun = true;
                    }

                    // The report through addMembrane is sent only by a notification carrying
                    // exactly 11:30.
                    if (minute == 11 && second == 30) {//记录数据
                        addMembrane();
                    }
                    // With isHunhe set, the mode steps to model 1 at 7:59 and to model 2 at 3:59
                    // while keeping the current gear. These writes do not check isRun.
                    if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 1;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else if (minute == 0 && second == 1) {//结束
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();//生成一条数据插入数据库
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        SuccessActivity.launch(context, deviceDataBean);
                    }
                } else {
                    //----新面膜
                    int dianliang = characteristicChanged[4] & 0xff;
                    // The battery byte, read unsigned, is grouped as 0 to 2, 3 to 5, 6 to 8 and 9.
                    // Above 9 no branch matches, and the previous icon stays.
                    if (dianliang <= 2) {//一格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 2 && dianliang <= 5) {//两格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 5 && dianliang <= 8) {//三格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 8 && dianliang <= 9) {//四格电
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    // Bytes 5 and 6 form a big-endian seconds count. For example, 2 and 208 give 2
                    // * 256 + 208 = 720, which splits into minute 12 and second 0.
                    int size = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff);
                    // The casts to byte keep counts up to 127 minutes exact.
                    minute = (byte) (size / 60);
                    second = (byte) (size % 60);
                    byte gear = characteristicChanged[3];
                    // This device's battery label shows the raw grouped reading rather than a
                    // percentage.
                    TextPrefixHelper.setPrefixedText(dianliang, "", tvDianlang);
                    String minuteStr = "";
                    if (minute < 10) {
                        minuteStr = minuteStr + "0" + minute;
                    } else minuteStr = minuteStr + minute;
                    String secondStr = "";
                    if (second < 10) {
                        secondStr = secondStr + "0" + second;
                    } else secondStr = secondStr + second;
                    TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                    // For this device 0:01 marks running, 0:30 triggers the report and 11:59 ends
                    // the session, so its counter is handled as counting up.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }

                    if (minute == 0 && second == 30) {//记录数据
                        addMembrane();
                    }

                    // Same end-of-session sequence as the named device: isInsert is read only
                    // after createDevData has set it.
                    if (minute == 11 && second == 59) {//结束
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();//生成一条数据插入数据库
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

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Message codes 0 to 3 match the state codes posted by onConnectBle.
     * Because messages arrive a second late, getContext may be null by then, and in that case the
     * label text is set empty.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                // Disconnection clears both running flags, restores the start text and icon, and
                // unchecks music, which pauses playback through the checkbox listener.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A device deletion pauses music if it is playing; the running flags and the device are left
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus bus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Stops the Volley queue created with this view and pauses music. The next onCreateView builds
     * a new queue.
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
     * Unregistering here pairs with the isRegistered guard in onCreateView, so subscriptions stay
     * active from the first view creation until the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解绑
    }

    /**
     * Queues the APPUtils.addMembrane request for the current address with type 1. It is called
     * from onIndicateBus when the reported time reaches the report point.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 1));
    }

    /**
     * Queues the APPUtils.addData request for the current address with type 1. It is called at the
     * end of onCreateView, so each view creation sends one.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 1));
    }
}
