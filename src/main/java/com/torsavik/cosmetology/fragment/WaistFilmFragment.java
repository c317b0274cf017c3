/*
 * Drives one Bluetooth waist-film device of type 7 from a single screen: the user picks one of
 * four modes, steps a 16-level gear and starts or stops the device, and each change goes to
 * BluetoothManage as either a 20-byte or a 4-byte command frame, chosen by a test on
 * DevicesFragment.devicesBean's name. Sticky ConnectBus events carry the connection state, which a
 * Handler shows on the status label one second later. IndicateBus notifications carry battery and
 * timer bytes that refresh the display. At set timer readings the code queues a Volley request, or
 * ends the session by building a DeviceDataBean, saving it through the DaoSession and opening
 * SuccessActivity. Run and connecting flags and the loading dialog are shared with DevicesFragment
 * through its static fields.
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
 * 美腰膜选择页面
 */
public class WaistFilmFragment extends Fragment implements View.OnClickListener {
    private String TAG = "WaistFilmFragment";
    /**
     * Last known connection state: 0 failed, 1 connecting, 2 connected, 3 disconnected, as
     * labelled by initView and the handler. The connect label ignores taps only while it is 2.
     */
    private int state;
    /**
     * May hold several device addresses joined by @. The connect tap splits it, while
     * createDevData and the Volley requests use the whole string as one key.
     */
    private String mac;
    private View view;
    /**
     * Taken from the arguments. When its type is 7 and it carries a device, onCreateView
     * subscribes to indications on that device straight away.
     */
    private ConnectBus connectBus;
    private TextView tvBleConnect, tv_action, tvDangwei, tvDianlang, tvDingshi;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo, ivAction, ivJia, ivJian;
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private CheckBox cbMusic;
    private Context context;
    private DaoSession daoSession;
    private DeviceDataBean deviceDataBean;
    /**
     * Index 0..3 of the selected mode. It selects the row in every mode and gear table used below,
     * so a new mode needs entries in all of them.
     */
    private int model = 0;
    /**
     * Local run flag, copied into the static DevicesFragment.isRun wherever the device is started
     * or stopped from this screen.
     */
    private boolean isRun = false;
    /**
     * Gear index 0..15, shown to the user as 1..16. The plus and minus buttons stop at the ends,
     * and both starting and choosing a mode reset it to 0.
     */
    private int speedGear = 0;
    /**
     * Device that every write goes to. Set from the constructor argument or from a later connected
     * ConnectBus of type 7.
     */
    private BleDevice bleDevice;
    /**
     * Command frame for one protocol: index 5 is the run flag (1 start, 0 stop), index 8 the gear
     * value and index 9 the mode value from the CustomConstants tables; the other bytes keep their
     * initial value.
     */
    byte[] bytes = new byte[20];
    /**
     * Command frame for the other protocol: [0] is set to 0xE1 before use, [1] holds the mode
     * value, [2] the gear value and [3] the run flag.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};
    private boolean isHunhe = false;
    private boolean isMan = true;
    RequestQueue mQueue;
    /**
     * Evaluated once when the fragment object is built. createDevData compares it with a stored
     * record's date to decide between updating that record and inserting a new one.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData: true means the prepared bean is new and must be inserted, false means
     * it is an existing record to update.
     */
    private boolean isInsert = false;

    /**
     * Applies connection state on the UI after the one-second delay that onConnectBle adds.
     * Message what values match the state codes 0..3.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://连接失败
                    isRun = false;
                    // getString needs an attached context and would throw once the fragment is
                    // detached, so the label is blanked instead.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 1://连接中
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2://成功
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                case 3://断开
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    // A disconnect also clears the shared run flag and shows the start icon, so
                    // the next action tap sends a start frame.
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.btn_kai));
                    }

                    // Unchecking also pauses any playing music through the checkbox listener set
                    // in initView.
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are written only by newInstance. Without them state stays 0 and connectBus
        // null, so no early indicate is made.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    /**
     * Factory that packs the three values into the Bundle read back in onCreate, so they survive
     * when the fragment is re-created.
     */
    public static WaistFilmFragment newInstance(int state, String mac, ConnectBus connectBus) {
        WaistFilmFragment fragment = new WaistFilmFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_waist_film, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // The view can be rebuilt while this object lives, and unregister happens only in
        // onDestroy, so the check avoids a second register, which EventBus rejects with an
        // exception. Because onConnectBle is sticky, the last ConnectBus is delivered inside this
        // call, before initView. That handler only sets fields and posts delayed messages, and the
        // state it stores is what initView's label switch then reads.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        if (connectBus != null) {
            // 准备连接
            if (connectBus.getType() == 7) {
                // Type 7 marks this device kind. indicate starts the notifications that later
                // arrive as IndicateBus events of type 7.
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "", "", 7);
                }
            }
        }

        // The queue must exist before addData and addMembrane add to it; onDestroyView stops it.
        mQueue = Volley.newRequestQueue(context);
        // Queues one request for this mac each time the view is created.
        addData();

        return view;
    }

    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Keeps music in step with the checkbox, so code elsewhere starts or pauses music just by
        // setting the check.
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
                // Taps do nothing while connected; otherwise each address in mac gets a connect
                // attempt of type 7.
                if (state != 2){
                    // mac 字段可包含多个以 @ 分隔的地址
                    for (String mac : WaistFilmFragment.this.mac.split("@")) {
                        // For example "A@B" gives two passes. Each pass replaces the shared
                        // loading dialog, so DevicesFragment keeps a reference only to the last
                        // one.
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        //动画
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // DevicesFragment.isConnecting is shared, so a connect already under way
                        // there skips this call while the dialog is still shown.
                        if (!DevicesFragment.isConnecting){
                            BluetoothManage.getInstance().connectBle(mac, 7);
                        }
                    }
                }

            }
        });
        // Shows the state from the arguments, or from a sticky ConnectBus delivered during
        // register. Values outside 0..3 leave the label as inflated.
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
        // The label shows speedGear plus one, so index 0 is displayed as gear 1.
        String str = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(str);

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // All four mode rows and the three control icons are routed to onClick below.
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


    @Override
    public void onClick(View view) {
        // Each control first tests DevicesFragment.devicesBean's name. One outcome uses the
        // 20-byte frame, where a second test takes the YAOMO_MODEL21/YAOMO_BYTES21 tables when the
        // name is "Fmix" and YAOMO_MODEL/YAOMO_BYTES otherwise. The other outcome uses the 4-byte
        // frame with the NEW_MIANMO tables. Apart from the start or stop tap itself, changes are
        // written only while isRun is true.
        switch (view.getId()) {
            case R.id.iv_action:
            if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                || DevicesFragment.devicesBean.getDName().equals("Fmix"))
                {
                    // Mode and current gear are written first so that a stop frame carries the
                    // settings in effect; the start path then overwrites the gear with index 0.
                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    if (!isRun) {
                        // Starting sets run flag 1 and resets the gear to the first step,
                        // refreshing the label to gear 1. The icon and text then switch to the
                        // stop state, and music starts through the checkbox.
                        bytes[5] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[model][0];
                        String str = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str);

                        tv_action.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));

                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        // Stopping sets run flag 0 and sends the frame with the mode and gear in
                        // effect; speedGear is kept.
                        bytes[5] = 0;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));

                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }else
                {
                    // Same start and stop sequence, using the YAOMO_MODEL and YAOMO_BYTES tables
                    // for the other device names.
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    if (!isRun) {
                        bytes[5] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.YAOMO_MODEL[model];
                        bytes[8] = CustomConstants.YAOMO_BYTES[model][0];
                        String str = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str);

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
            }else{
                // The 4-byte frame is header 0xE1, mode, gear and run flag, rewritten on every
                // tap.
                newBytes[0] = (byte) 0xE1;
                newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                if (!isRun) {
                    newBytes[3] = 1;
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = true;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                    String str = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(str);

                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                    cbMusic.setChecked(true);
                    tv_action.setText(getString(R.string.stopPause));
                    BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    // After the start write this path also calls notify with type 7, which the
                    // 20-byte paths do not.
                    BluetoothManage.getInstance().notify(bleDevice, "", "", 7);

                } else {
                    // The stop frame carries the current mode and gear with run flag 0, and
                    // speedGear is kept.
                    newBytes[3] = 0;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    DevicesFragment.isRun = false;
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);

                }
            }

                break;

            // At index 15 (gear 16 on screen) the tap is ignored. For example, from 14 the tap
            // gives 15 and the label shows 16; the modulo keeps the value below 16.
            case R.id.iv_jia:
                //速度加
                if (speedGear == 15) {
                    break;
                }
                speedGear = (speedGear + 1) % 16;
                String str = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(str);


                // Only the gear byte changes here; the mode byte from the last selection or start
                // is reused. While stopped, the new gear is stored in the frame but not sent, and
                // a later start resets it to 0.
                if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else
                    {
                        bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }else {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }



                break;

            // At index 0 (gear 1 on screen) the tap is ignored. For example, from 3 the tap gives
            // 2 and the label shows 3.
            case R.id.iv_jian:
                //速度减
                if (speedGear == 0) {
                    break;
                }
                speedGear = speedGear - 1;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                String str1 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(str1);
                // Mirrors the plus button: only the gear byte is refreshed, and it is sent only
                // while running.
                if (!DevicesFragment.devicesBean.getDName().equals("")
                        && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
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

                break;

            // The mode rows map rl_rufang to 0, rl_shutong to 1, rl_maichong to 2 and rl_anmo to
            // 3. Each resets the gear to 0 and rewrites the mode and gear bytes for the current
            // frame kind. Each sends only while running, so when stopped the choice waits for the
            // next start.
            case R.id.rl_rufang:
                if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix"))
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[0];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[0][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL[0];
                        bytes[8] = CustomConstants.YAOMO_BYTES[0][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }else
                {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    // The header is set here too, so the 4-byte frame is complete even when a mode
                    // is picked before the first start.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[0];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[0][0];
                    String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(str3);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }

                // Only the marker of the chosen row is visible; the other three are hidden.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);

                break;

            // Mode 1, shown by the ivXuanzeShutong marker; the steps match the first row.
            case R.id.rl_shutong:
                if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix"))
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[1];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[1][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL[1];
                        bytes[8] = CustomConstants.YAOMO_BYTES[1][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }else
                {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[1];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[1][0];
                    String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(str3);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);

                break;

            // Mode 2; this row shows the ivXuanzeDaoru marker.
            case R.id.rl_maichong:
                if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix"))
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[2];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[2][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL[2];
                        bytes[8] = CustomConstants.YAOMO_BYTES[2][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }else
                {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[2];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[2][0];
                    String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(str3);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;

            // Mode 3, shown by the ivXuanzeAnmo marker.
            case R.id.rl_anmo:
                if(!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if(DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix"))
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[3];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[3][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else
                    {
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.YAOMO_MODEL[3];
                        bytes[8] = CustomConstants.YAOMO_BYTES[3][0];

                        String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(str3);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }else{
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[3];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[3][0];
                    String str3 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(str3);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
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
     * Sticky subscription, so the latest ConnectBus is also delivered at register time. The state
     * is stored at once, but the label update is posted one second later through the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0:
                // isRun is cleared immediately as well as in the delayed message, so a start tap
                // within that second sends a start frame.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // On a connect of type 7 the device reference is replaced and indications are
                // subscribed again, so later writes and IndicateBus events use the new link.
                if (connectBus.getType() == 7) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 7);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * A delete event pauses music if it is playing; the checkbox and run state are left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the queue created in onCreateView and pauses music so it does not go on without
        // the screen. EventBus stays registered until onDestroy.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Last timer reading split into minutes and seconds. Both are stored as signed bytes, so the
     * cast of time / 60 in the second layout keeps only its low 8 bits.
     */
    byte minute;
    byte second;

    /**
     * Only type 7 notifications are handled, and the same name test as in onClick chooses how the
     * payload is read. One layout has the timer in bytes 8 and 9 and a battery byte at 15. The
     * other has a battery level at byte 4 and a big-endian seconds count in bytes 5 and 6. Both
     * update the battery icon, battery text and timer, and at fixed readings queue addMembrane or
     * end the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 7) {
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            // A null payload is logged and otherwise ignored.
            if (characteristicChanged != null) {

                if (!DevicesFragment.devicesBean.getDName().equals("")
                        && !DevicesFragment.devicesBean.getDName().equals("")
                ) {
                    minute = characteristicChanged[8];
                    second = characteristicChanged[9];
                    byte electrovolt = characteristicChanged[15];
                    // Capped at 0x29 so the percent below tops out at 100: (41 / 10.0 - 3.3) / 0.8
                    // * 100 = 100.
                    if (electrovolt > 0x29) {
                        electrovolt = 0x29;
                    }
                    // Worked value: 37 gives (3.7 - 3.3) / 0.8 * 100, which truncates to 50, so
                    // the second icon. 33 gives 0, and anything lower gives a negative percent
                    // that still falls in the first icon band.
                    int percent = (int) (((electrovolt / 10.0 - 3.3) / 0.8) * 100.0);
                    // The bands are up to 25, 26..50, 51..75 and 76..100. The drawable is sized to
                    // 20 sp in pixels before it is set, because setCompoundDrawables uses the
                    // bounds as given.
                    if (percent <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (percent > 25 && percent <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (percent > 50 && percent <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (percent > 75 && percent <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Passes the computed percent and tvDianlang to TextPrefixHelper for the
                    // battery text.
                    TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);

                    // Pads values below 10, so minute 5 and second 7 become "05" and "07" before
                    // TextJoinHelper joins them into tvDingshi.
                    String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                    String secondStr = second < 10 ? "0" + second : "" + second;
                    TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
                    // A reading with minute 12 sets the local run flag; DevicesFragment.isRun is
                    // not touched here.
                    if (minute == 0x0c) {
                        isRun = true;
                    }
                    // At minute 11, second 30 the addMembrane request is queued; a repeated
                    // reading with the same values would queue it again.
                    if (minute == 0x0b && second == 0x1e) {
                        //腰膜
                        addMembrane();
                    }
                    // At 00:01 the session ends. Flags and controls return to the stopped state,
                    // music is paused and stopped, and the results record is built, saved and
                    // shown.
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
                        // createDevData must run first, because it sets both deviceDataBean and
                        // the isInsert flag used by the save below.
                        createDevData();

                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        // SuccessActivity receives the same bean that was just saved.
                        SuccessActivity.launch(context, deviceDataBean);
                    }


                } else {

                    //battery
                    int electrovolt = characteristicChanged[4] & 0xff;
                    // Here battery is a level read as unsigned: up to 2 gives the first icon, 3..5
                    // the second, 6..8 the third and 9 the fourth. Above 9 the icon is left
                    // unchanged.
                    if (electrovolt <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 2 && electrovolt <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 5 && electrovolt <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 8 && electrovolt <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int dp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dp, dp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // 剩余时间（秒），拆成分和秒
                    int time = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff);
                    // For example, bytes 0x02 and 0xD0 give 2 * 256 + 208 = 720 seconds, so minute
                    // 12 and second 0.
                    minute = (byte) (time / 60);
                    second = (byte) (time % 60);
                    byte modelSelect = characteristicChanged[3];
                    // Shows the raw level rather than a percent, unlike the other layout.
                    TextPrefixHelper.setPrefixedText(electrovolt, "", tvDianlang);

                    String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                    String secondStr = second < 10 ? "0" + second : "" + second;
                    TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                    // In this layout the reading 00:01 sets isRun, 00:30 queues addMembrane and
                    // 11:59 ends the session.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }
                    if (minute == 0 && second == 0x1e) {
                        //腰膜
                        addMembrane();
                    }
                    // At 11:59 the same end-of-session steps run as at 00:01 in the other layout.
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
    /**
     * Builds deviceDataBean for this session from the records stored for this mac and type 7, and
     * sets isInsert so the caller knows whether to insert or update. Values come from
     * CustomConstants tables indexed by its random helpers. The table set depends on how many
     * records exist: fewer than 11, 11 to 90, or 91 and more.
     */
    private void createDevData() {
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                        DeviceDataBeanDao.Properties.Type.eq(7))
                .list();

        // Count of earlier records: 5 picks the 10 tables, 50 the 1190 tables and 120 the 91180
        // tables.
        int size = deviceDataBeans.size();

        int before_pain = 0;
        int before_barthel = 0;
        int before_swelling = 0;
        int before_water = 0;
        int before_elastic = 0;
        // First record for this device: start values come from the 10 tables, with water fixed at
        // 30 and elasticity at 50.
        if (deviceDataBeans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(7);
            deviceDataBean.setDate(date);

            before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            before_swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            before_water = 30;
            before_elastic = 50;

        } else {
            // Uses the last element of the query result as the previous record.
            DeviceDataBean lastDeviceData = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // If the date matches the stored record, that object itself is reused and later
            // updated; otherwise a fresh bean is filled for insert.
            if (date.equals(lastDeviceData.getDate())) {
                deviceDataBean = lastDeviceData;

                isInsert = false;
            } else {
               deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(7);

                isInsert = true;
            }
            // Water and elasticity carry over from the previous record in both cases.
            before_water = lastDeviceData.getBefore_water();
            before_elastic = lastDeviceData.getBefore_elasticity();

            if (size < 11) {
                if (isInsert) {
                    //第一次
                    before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    //不是第一次
                    before_pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // On reuse, half of the stored before_tight is added, using integer division
                    // (9 gives 4). It is read here, before it is overwritten further down.
                    before_barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    //第一次
                    before_pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    //不是第一次
                    before_pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    //第一次
                    before_pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    //不是第一次
                    before_pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_barthel = CustomConstants.before_barthel91180[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                }
                before_swelling = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }

        }

        // The water start shifts by a reduce table entry and the after value adds getRandom40. The
        // elasticity start is carried over unchanged and its after value adds getRandom20.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());

        deviceDataBean.setBefore_elasticity(before_elastic);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());

        // The pain, barthel and swelling starts are stored in the soft, tight and melanin fields.
        deviceDataBean.setBefore_soft(before_pain);
        deviceDataBean.setBefore_tight(before_barthel);
        deviceDataBean.setBefore_melanin(before_swelling);

        // After values use the same size bands as the start values above.
        if (size < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
            if (isInsert) {
                // For a new record the after tight value is replaced. getBefore_tight reads the
                // value set just above, so these setters must stay in this order.
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);
            if (isInsert) {
                deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom6()] + deviceDataBean.getBefore_tight() / 2);
            }
        }

    }

    /**
     * Queues the request built by APPUtils.addData for this mac and type 7; called once from
     * onCreateView.
     */
    public void addData() {
        mQueue.add(APPUtils.addData( context, mac, 7));
    }

    /**
     * Queues APPUtils.addMembrane for this mac and type 7; called from onIndicateBus at the
     * matching timer reading.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane( context, mac, 7));
    }
    @Override
    public void onDestroy() {
        // Unregistering here pairs with the guarded register in onCreateView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
