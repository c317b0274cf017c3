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
 * 足膜
 */
public class FootMaskFragment extends Fragment implements View.OnClickListener {
    private String TAG = FootMaskFragment.class.getSimpleName();
    /**
     * 状态 0 失败 1正在连接 2：连接成功 3:连接断开
     */
    private int state;

    /**
     * Device address from the arguments. It may hold several addresses joined by '@', which the
     * reconnect click splits, and it keys both the stored DeviceDataBean rows and the Volley
     * requests.
     */
    private String mac;
    /**
     * Selection markers for the four mode rows; each mode tap makes its own marker visible and
     * hides the other three.
     */
    private ImageView ivXuanzeDaoru;
    private ImageView ivXuanzeAnmo;
    private ImageView ivXuanzeRufang;
    private ImageView ivXuanzeShutong;
    /**
     * Mode rows handled in onClick: rlRufang, rlShutong, rlMaichong and rlAnmo set model to 0, 1,
     * 2 and 3.
     */
    private RelativeLayout rlRufang;
    private RelativeLayout rlShutong;
    private RelativeLayout rlMaichong;
    private RelativeLayout rlAnmo;
    /**
     * Shows the gear as speedGear + 1 through the dangwei format string.
     */
    private TextView tvDangwei;
    /**
     * Selected mode index, 0 to 3, used as the first index into every CustomConstants mode and
     * gear table; starts at 0.
     */
    private int model = 0;
    private TextView tvBleConnect;
    /**
     * Its checked-change listener plays or pauses VoicePlayer, so every setChecked call in this
     * class also starts or stops the audio.
     */
    private CheckBox cbMusic;
    private TextView tv_action;
    /**
     * True while the device is treated as running. Mode and gear taps write to the device only
     * when this is true; otherwise they just update the frame for the next start. Kept in step
     * with the static DevicesFragment.isRun.
     */
    private boolean isRun = false;
    /**
     * Gear index held in 0..15 by the plus and minus guards; shown to the user as 1..16 and used
     * as the second index into the gear tables.
     */
    private int speedGear = 0;
    /**
     * 20-byte frame for the "Fmix" and other-name formats: index 5 carries on (0x01) or off
     * (0x00), index 8 the gear byte and index 9 the mode byte; the other positions are never set
     * here and keep their initial zero. The same array is reused for every write.
     */
    byte[] bytes =new byte[20];
    /**
     * 4-byte frame for the first-name format: [0] is set to 0xE1, [1] holds the mode byte, [2] the
     * gear byte and [3] on (0x01) or off (0x00).
     */
    byte[] newBytes =new byte[]{0, 0, 0, 0};
    /**
     * 工作时长
     */
    private TextView tvDingshi;

    /**
     * 电量
     */
    private TextView tvDianlang;
    /**
     * Connection event passed in through the arguments; if its type is 14, onCreateView takes the
     * device from it at once.
     */
    private ConnectBus connectBus;
    /**
     * Target of every write, notify and indicate; set in onCreateView or when onConnectBle sees
     * state 2 for type 14, and null until then.
     */
    private BleDevice bleDevice;
    private ImageView ivAction;
    private boolean isHunhe = false;
    /**
     * Timer values decoded from the latest notification; stored as bytes and zero-padded to two
     * digits for display.
     */
    byte minute ;
    byte second;

    /**
     * On device removal only the audio is paused; isRun and the on-screen controls are left as
     * they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus bus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Row built by createDevData, then inserted or updated and passed to SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;
    private boolean isMan = true;
    /**
     * Captured once when the fragment object is constructed, so createDevData compares the last
     * row's date with this creation-time date rather than the time the session ends.
     */
    private String date = DateUtil.getDate();

    private DaoSession daoSession;
    /**
     * Set by createDevData: true means a new row must be inserted, false means the existing
     * same-date row is updated.
     */
    private boolean isInsert = false;

    /**
     * No-arg Handler, bound to the looper of the thread that constructs the fragment. Message
     * codes 0 to 3 match the connection state values used by onConnectBle and initView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://失败
                    // A failed connection clears isRun, so the next start tap sends an on frame
                    // again.
                    isRun = false;
                    // Messages arrive a second after they are sent, so the fragment may already be
                    // detached; getString would then fail, and an empty text is shown instead.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1://连接中
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2://连接
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                case 3://断开
                    // A disconnect resets the whole run UI: the local and static run flags, the
                    // action label and icon, and cbMusic, whose listener then pauses the audio.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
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
    private Context context;
    private ImageView ivJia;
    private ImageView ivJian;
    private View view;
    RequestQueue mQueue;
    /**
     * Public no-argument constructor, needed so the framework can recreate the fragment; arguments
     * come from newInstance.
     */
    public FootMaskFragment() {

    }

    /**
     * Stores the values in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static FootMaskFragment newInstance(int state, String mac,ConnectBus bus) {
        FootMaskFragment fragment = new FootMaskFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", bus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays 0 and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    /**
     * Order matters: the DAO session and the EventBus registration come first, initView needs
     * view, the indicate call needs bleDevice, and mQueue must exist before addData and before any
     * notification calls addMembrane.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_foot_mask, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // onCreateView can run again for the same fragment while it is still registered, because
        // unregister happens only in onDestroy; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Cached context used by the listeners, VoicePlayer, drawables and Volley; it is the
        // context at view creation time.
        context = getContext();
        initView();
        // Subscribes to indications right away when the fragment was opened with a type-14
        // connection, the same step onConnectBle takes on a later state 2.
        if (connectBus != null && connectBus.getType() == 14) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice,"","",14);
            }
        }
        // A new queue is made for each view and stopped in onDestroyView.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * Queues the APPUtils.addData request for this mac and type 14; called once per view creation.
     */
    public void addData(){
        mQueue.add(APPUtils.addData(context,mac,14));
    }
    /**
     * Queues the APPUtils.addMembrane request; called from onIndicateBus each time a notification
     * carries the trigger time, so two notifications with that time send it twice.
     */
    public void addMembrane(){
        mQueue.add(APPUtils.addMembrane(context,mac,14));
    }
    /**
     * Binds the views and listeners and sets the initial connection text from state, which comes
     * from the arguments or from a sticky ConnectBus delivered during registration.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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
        // Reconnect handler: it does nothing while state is 2 (connected).
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 2) {
                    // Example: mac "A@B" loops twice; each pass dismisses the previous dialog and
                    // shows a new one, so only the last stays on screen, and connectBle is called
                    // for A and then B unless DevicesFragment.isConnecting is true.
                    String[] split = mac.split("@");
                    for (String s : split) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s, 14);
                        }
                    }
                }
            }
        });
        // Values outside 0..3 leave whatever text the layout provides.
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
        // speedGear starts at 0, so the label first shows gear 1.
        String format = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(format);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);


        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);

        // All four mode rows and the three buttons below share this fragment's onClick.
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
     * Every branch first chooses the frame by DevicesFragment.devicesBean's name: the first name
     * test uses newBytes with the NEW_MIANMO tables, "Fmix" uses bytes with the ZUMO…21 tables,
     * and any other name uses bytes with the JIANJING tables. devicesBean and its name must be set
     * before any tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")) {
                    // Header byte written on each start so the 4-byte frame is complete even if no
                    // mode row was tapped first.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Start when not running, stop when running.
                    if (!isRun) {
                        //开
                        newBytes[3] = 0x01;
                        // Starting always resets the gear to 0; the mode and gear bytes filled
                        // just above from the old gear are rewritten here with gear index 0.
                        // Example: stopped at gear 6, a start sends gear index 0 and the label
                        // shows 1.
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun=true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        ivAction.setImageResource(R.mipmap.btn_guan);
                        // Checking the box starts audio playback through the cbMusic listener.
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        // The on frame is written before notify is requested; only this frame
                        // format makes the notify call.
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        BluetoothManage.getInstance().notify(bleDevice,"", "",14);
                    } else {
                        // Stopping changes only the on/off byte, so the frame still carries the
                        // current mode and gear bytes.
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun=false;
                        ivAction.setImageResource(R.mipmap.btn_kai);
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);

                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")||DevicesFragment.devicesBean
                        .getDName().equals("Fmix")) {
                    // Same start/stop flow as above, on the 20-byte frame with the ZUMO…21 tables.
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    if (!isRun) {
                        //开
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun=true;
                        bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                        bytes[8] = CustomConstants.ZUMO_BYTES21[model][0];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        tv_action.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        // Stop frame keeps bytes 8 and 9, changing only byte 5.
                        bytes[5] = 0x00;
                        DevicesFragment.isRun=false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }else {
                    // Fallback for any other device name: same flow using the JIANJING tables.
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    if (!isRun) {
                        //开
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun=true;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][0];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        tv_action.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[5] = 0x00;
                        DevicesFragment.isRun=false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                break;
            case R.id.iv_jia:
                // Gear goes up only below 15, so with this guard the modulo keeps it in 0..15.
                // Example: 14 becomes 15 and shows 16; further taps do nothing.
                if (speedGear != 15) {

                    speedGear = (++speedGear) % 16;
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                            .getDName().equals("")) {
                        // Only the gear byte changes; the mode byte stays from the last start or
                        // mode tap, and the frame is sent only while running.
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                            .getDName().equals("")||DevicesFragment.devicesBean
                            .getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    }else {
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    }
                }
                break;
            case R.id.iv_jian:
                // Gear goes down only above 0. Example: 1 becomes 0 and shows 1; at 0 taps do
                // nothing.
                if (speedGear != 0) {
                    speedGear = speedGear - 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                            .getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                            .getDName().equals("")||DevicesFragment.devicesBean
                            .getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    }else {
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    }
                }
                break;
            // Mode 0: resets the gear to 0, rebuilds the mode and gear bytes for the active frame
            // format, and writes only if running, so a stopped device receives the new mode with
            // the next start.
            case R.id.rl_rufang:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;

                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;

                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")||DevicesFragment.devicesBean
                        .getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;

                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }else {
                    isHunhe = false;
                    isMan = false;

                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }
                // Shows only the marker of the chosen mode row.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode 1: the literal indexes [1] and [1][0] equal the model and speedGear just set.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;

                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    // Header byte set again so the frame is complete even before any start tap.
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[1];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[1][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")||DevicesFragment.devicesBean
                        .getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;

                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[1];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[1][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }else {
                    isHunhe = false;
                    isMan = false;

                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[1];
                    bytes[8] = CustomConstants.JIANJING_BYTES[1][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }
                // Shows only the mode-1 marker.
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode 2: same steps with literal index 2 and gear 0.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;

                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[2];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[2][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")||DevicesFragment.devicesBean
                        .getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;

                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[2];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[2][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }else {
                    isHunhe = false;
                    isMan = false;

                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[2];
                    bytes[8] = CustomConstants.JIANJING_BYTES[2][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }
                // Shows only the mode-2 marker.
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode 3: same steps with literal index 3 and gear 0.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")) {
                    isHunhe = false;
                    isMan = false;

                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[3];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[3][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                        .getDName().equals("")||DevicesFragment.devicesBean
                        .getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;

                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[3];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[3][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }else {
                    isHunhe = false;
                    isMan = false;

                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[3];
                    bytes[8] = CustomConstants.JIANJING_BYTES[3][0];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                }
                // Shows only the mode-3 marker.
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sticky subscription: the last ConnectBus posted before registration is delivered when
     * onCreateView registers, so a new fragment catches up. state changes at once, but the text
     * changes through a delayed handler message, which always runs after the current onCreateView
     * call has returned and initView has set the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        // Every state is applied whatever the event's type; only the state-2 branch checks for
        // type 14.
        state = connectBus.getState();
        switch (state) {
            case 0:
                // Cleared at once as well as in the delayed message, so a start tap within that
                // second sends an on frame.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // A new connection of type 14 replaces bleDevice and subscribes to its indications
                // again.
                if (connectBus.getType() == 14) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice,"","",14);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Decodes a type-14 notification into battery and timer display and ends the session when the
     * timer reaches its end value. The local bytes array hides the bytes field inside this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 14) {
            byte[] bytes = indicateBus.getCharacteristicChanged();
            Log.e(TAG,Arrays.toString(bytes));
            if (bytes == null) {
                return;
            }
            // First-name format: index 8 is minutes, index 9 seconds and index 15 a voltage in
            // tenths of a volt, capped at 41.
            if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean
                    .getDName().equals("")){
                minute = bytes[8];
                second = bytes[9];
                byte electrovolt = bytes[15];
                if (electrovolt>41){
                    electrovolt=41;
                }

                // 电压换算为电量百分比
                double voltage = electrovolt / 10.0;
                double ratio = (voltage - 3.3D) / 0.8D;
                int percent = (int) (ratio * 100.0D);

                // Four bands on percent: up to 25, 26 to 50, 51 to 75 and 76 to 100, each with its
                // own icon drawn at 20 sp.
                if (percent <=25){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (percent >25&&percent<=50){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (percent >50&&percent<=75){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (percent >75&&percent<=100){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                // Writes the percent value into tvDianlang through TextPrefixHelper.
                TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);
                // Zero-pads for display: minute 5 and second 7 show as 05 and 07.
                String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                String secondStr = second < 10 ? "0" + second : "" + second;
                TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                // Minute 12 marks the device as running. Minute 0 and second 1 end the session:
                // run state and UI are reset, audio is paused and stopped, and the result row is
                // saved and shown.
                if (minute == 12) {
                    isRun = true;
                } else if (minute == 0 && second == 0X01) {
                    DevicesFragment.isRun=false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageResource(R.mipmap.btn_kai);
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    cbMusic.setChecked(false);
                    // Must come before the save, because createDevData both builds deviceDataBean
                    // and decides isInsert.
                    createDevData();
                    if (!isInsert) {
                        daoSession.update(deviceDataBean);
                    } else {
                        daoSession.insert(deviceDataBean);
                    }
                    SuccessActivity.launch(context, deviceDataBean);
                }
                // At 11:30 (second 0x1E is 30) the membrane request is queued.
                if (minute == 11&&second==0X1E) {
                    addMembrane();
                }
            }else {
                // Other frame formats: index 4 is a battery level read as unsigned 0..255, with
                // icon bands up to 2, 3 to 5, 6 to 8 and 9; values above 9 leave the icon as it
                // was.
                int electrovolt = bytes[4];
                electrovolt= electrovolt&0xff;
                if (electrovolt<=2){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (electrovolt >2&&electrovolt<=5){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (electrovolt >5&&electrovolt<=8){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                if (electrovolt >8&&electrovolt<=9){
                    Drawable fangfa = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    fangfa.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(fangfa, null, null, null);
                }
                // Indexes 5 and 6 form a big-endian seconds count. Example: 0x02, 0xD0 gives 2 ×
                // 256 + 208 = 720 s, so 12:00; 0x02, 0xCF gives 719 s, so 11:59.
                int highByte = bytes[5];
                highByte= highByte&0xff;
                int lowByte = bytes[6];
                lowByte= lowByte&0xff;
                int time = highByte * 256 + lowByte;
                minute = (byte) (time / 60);
                second = (byte) (time % 60);
                byte modelSelect = bytes[3];

                // Shows the raw level value in tvDianlang through TextPrefixHelper.
                TextPrefixHelper.setPrefixedText(electrovolt, "", tvDianlang);
                String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                String secondStr = second < 10 ? "0" + second : "" + second;
                TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                // In this format 0:01 marks running, 0:30 queues the membrane request and 11:59
                // ends the session with the same stop, save and launch steps as above.
                if (minute == 0 && second == 0X01) {
                    isRun = true;
                }
                if (minute == 0&&second==0X1E) {
                    addMembrane();
                }
                if (minute == 11 && second == 0X3B) {
                    DevicesFragment.isRun=false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    cbMusic.setChecked(false);
                    // createDevData must run first so that deviceDataBean and isInsert are ready
                    // for the save.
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

    /**
     * Pairs with the registration in onCreateView; events keep arriving between onDestroyView and
     * this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops this view's request queue and pauses the audio; onCreateView builds a fresh queue if
     * the view is created again.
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
     * Builds deviceDataBean from this device's rows with type 14, taking the last returned row as
     * the previous one. No rows: a new dated row from the 10-row tables. Last row from today: that
     * row is reused and updated. Otherwise: a new dated row. The row count then picks the table
     * band.
     */
    private void createDevData() {
        List<DeviceDataBean> list = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(14))
                .list();
        // Defaults used only when there is no earlier row: water 30, elasticity 50.
        int soft = 0, tight = 0, melanin = 0, water = 30, elasticity = 50;
        if (list.size() == 0) {
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(14);
            deviceDataBean.setDate(date);
            isInsert = true;
            soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
        } else {
            DeviceDataBean lastDeviceData = list.get(list.size() - 1);
            deviceDataBean = new DeviceDataBean();
            String lastDate = lastDeviceData.getDate();
            // A same-date match reuses the stored row, so its before_tight feeds the
            // half-plus-table formula in the bands below.
            if (date.equals(lastDate)) {
                deviceDataBean = lastDeviceData;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(14);
                isInsert = true;
            }
            // Water and elasticity carry over from the last row whatever its date.
            water = lastDeviceData.getBefore_water();
            elasticity = lastDeviceData.getBefore_elasticity();
            int size = list.size();
            // Bands by row count: up to 10, 11 to 90, and 91 or more, each with its own tables and
            // random index functions.
            if (size < 11) {//10条数据以内
                if (isInsert) {
                    soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // Example: a stored before_tight of 40 gives 20 plus a table value from the
                    // random index.
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                }

                melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {//11到90条数据内
                if (isInsert) {
                    soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                }

                melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {//91以上
                if (isInsert) {
                    soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                }

                melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }

        // Before water is the carried value plus a reduce-table entry; after water adds
        // getRandom40 to that before value, so after water is derived from the stored before
        // value.
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());

        deviceDataBean.setBefore_elasticity(elasticity);
        // After elasticity is the carried value plus getRandom20.
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());

        deviceDataBean.setBefore_soft(soft);
        deviceDataBean.setBefore_tight(tight);
        deviceDataBean.setBefore_melanin(melanin);

        // After values use the same row-count bands; for a new row, after_tight is recomputed as
        // half of before_tight plus an entry from the band's after table.
        if (list.size() < 11) {//10条数据以内
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);

            if (isInsert) {
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            }

        } else if (list.size() > 10 && list.size() < 91) {//11到90条数据内
            deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);

            if (isInsert) {
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            }

        } else {//91以上
            deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);

            if (isInsert) {
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            }
        }
    }
}
