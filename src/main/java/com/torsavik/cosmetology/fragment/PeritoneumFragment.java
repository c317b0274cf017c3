/*
 * Runs the control screen for one paired massage device over Bluetooth LE: it sends mode, gear and
 * start/pause commands and shows the connection state, battery level and session timer the device
 * reports. Button clicks change the fields model, speedGear and isRun, patch them into a byte
 * buffer and write it to bleDevice. Connection changes reach onConnectBle and, after a one-second
 * delay, the handler. Device notifications reach onIndicateBus, which updates the display and, at
 * fixed timer marks, either sends a network request or saves a session record through
 * createDevData and opens SuccessActivity. Static fields of DevicesFragment are shared state:
 * devicesBean picks the command format, and isRun, isConnecting and loadingDialog are read or set
 * here.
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

import static com.torsavik.cosmetology.base.CustomConstants.*;

/**
 * Listens for clicks on the four mode rows and on the gear-down, start/pause and gear-up buttons.
 * EventBus must be registered (onCreateView) before device events can arrive.
 */
public class PeritoneumFragment extends Fragment implements View.OnClickListener {

    private String TAG = "PeritoneumFragment";
    private DaoSession daoSession;
    private TextView tvBleConnect;
    private BleDevice bleDevice;
    /**
     * Connection state code. The switch in initView and the handler map 0, 1, 2 and 3 to the
     * connect_fail, connecting, connect and dis_connected labels, and the connect label only
     * reconnects when this is not 2.
     */
    private int state;
    private ConnectBus connectBus;
    private Context context;
    /**
     * May hold several addresses joined by '@'. The reconnect click splits on that character,
     * while the database query and network requests use the whole string.
     */
    private String mac;
    private View view;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo, ivJian, ivAction, ivJia;//选择蠕动、吮吸、迈冲、按摩,减档,操作暂停,加档
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;//蠕动、吮吸、迈冲、按摩
    private TextView tv_action, tvDianlang, tvDingshi, tvDangwei;// 操作暂停, 电量, 倒数和档位
    byte minute;// 分钟
    byte second;// 秒数
    /**
     * Row index into the mode tables, from 0 to 3 in the order of the four rows. Selecting a row
     * sets it, and the start/pause and gear buttons read it.
     */
    private int model = 0;//存蠕动、吮吸、迈冲、按摩的索引
    /**
     * Gear changes and mode changes are only written to the device while this is true. When it is
     * false, they are only staged in the buffers until the next start.
     */
    private boolean isRun = false;//控制蠕动、吮吸、迈冲、按摩的启动状态，true为启动，false为暂停
    private CheckBox cbMusic;//控制声音
    /**
     * Zero-based gear from 0 to 15, also used as the second index into the gear tables. The label
     * shows speedGear + 1, so users see gears 1 to 16.
     */
    private int speedGear = 0;//速度档位初始0档位
    /**
     * Twenty-byte command frame for the branches other than the first. Only indices 5 (run flag),
     * 8 (gear) and 9 (mode) are written here, so the rest keep Java's default zero.
     */
    byte[] bytes = new byte[20];
    /**
     * Four-byte command frame for the first device branch: index 0 is set to a fixed value, 1
     * holds the mode, 2 the gear and 3 the run flag.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};
    private boolean isHunhe = true;// true为开启了混合按摩
    /**
     * The record that createDevData builds, which is then saved and passed to SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;//数据库中的设备数据
    /**
     * Captured once, when the fragment is constructed. createDevData compares it with the stored
     * record's date, so a session ending after midnight still counts under the earlier day.
     */
    private String date = DateUtil.getDate();//获取当前日期
    /**
     * Set by createDevData and read right after it: true means deviceDataBean is new and is
     * inserted, false means it is the existing same-day row and is updated.
     */
    private boolean isInsert = false;//false时去更新本条数据
    /**
     * Created in onCreateView and stopped in onDestroyView, so requests can only be queued between
     * those two calls.
     */
    RequestQueue mQueue;

    /**
     * Packs the connection state, the address string and the connection event into the arguments
     * Bundle. This way onCreate can restore them when the system recreates the fragment.
     */
    public static PeritoneumFragment newInstance(int state, String mac, ConnectBus connectBus) {

        PeritoneumFragment fragment = new PeritoneumFragment();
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
        // All three fields stay at their defaults (state 0, mac and connectBus null) if the
        // fragment was created without newInstance.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_peritoneum, container, false);
        // The session comes from the application singleton and is later used by createDevData and
        // by the insert or update after a session ends.
        daoSession = MyApplication.getInstance().getDaoInstant();
        // The isRegistered check stops a second register call when the view is rebuilt while the
        // fragment lives on. Unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView needs view and context set first, because its listeners and label lookups use
        // them.
        context = getContext();
        initView();
        // Type 2 marks this fragment's kind of device. When the passed-in event already carries a
        // connected device, the indicate subscription is started so that IndicateBus events begin
        // arriving without waiting for a new ConnectBus.
        if (connectBus != null && connectBus.getType() == 2) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "", "", 2);
            }
        }
        // The queue must exist before addData below, which enqueues into it.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * Finds the views, attaches listeners and sets the initial labels. The gear label starts at
     * speedGear + 1, which is 1.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The start and pause paths call setChecked, which fires this listener. So music follows
        // the run state as well as the user's own taps.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    // Only pauses when something is playing, so unchecking while the player is
                    // idle does nothing.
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
                // A tap only tries to reconnect while state is not 2. Once connected, the label
                // does nothing.
                if (state != 2) {
                    // For each '@'-separated address, any loading dialog stored in DevicesFragment
                    // is dismissed before a new one is shown. This keeps at most one static dialog
                    // referenced, though only the last one survives the loop.
                    String[] split = mac.split("@");
                    for (int i = 0; i < split.length; i++) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // DevicesFragment.isConnecting gates the connect call, but the dialog is
                        // shown either way.
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(split[i],2);
                        }
                    }
                }
            }
        });
        // Codes outside 0–3 leave the label at whatever the layout sets.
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
        tv_action = view.findViewById(R.id.tv_action);//操作暂停
        tvDianlang = view.findViewById(R.id.tv_dianlang);//当前电量
        tvDingshi = view.findViewById(R.id.tv_dingshi);//当前时间
        tvDangwei = view.findViewById(R.id.tv_dangwei);//档位
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);//蠕动的选中
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);//吮吸的选中
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);//迈冲的选中
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);//按摩的选中
        rlRufang = view.findViewById(R.id.rl_rufang);//蠕动
        rlShutong = view.findViewById(R.id.rl_shutong);//吮吸
        rlMaichong = view.findViewById(R.id.rl_maichong);//迈冲
        rlAnmo = view.findViewById(R.id.rl_anmo);//按摩
        rlRufang.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        rlMaichong.setOnClickListener(this);
        rlAnmo.setOnClickListener(this);
        ivJian = view.findViewById(R.id.iv_jian);//减档速
        ivAction = view.findViewById(R.id.iv_action);//操作暂停按钮
        ivJia = view.findViewById(R.id.iv_jia);//加档速
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Queues the request that APPUtils builds for this address with type 2. It is called once per
     * view creation.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 2));
    }

    /**
     * Queues the request that APPUtils builds for this address with type 2. onIndicateBus calls it
     * when the reported timer hits a set mark.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 2));
    }

    /**
     * Each of the four mode rows follows the same pattern in all three device branches: set model
     * to the row index, reset speedGear to 0, write the mode and gear-0 bytes into the branch's
     * buffer, refresh the gear label, and send only if running. The selection icon of the chosen
     * row is then shown and the other three hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_rufang://蠕动
                // Three command formats are chosen by the device name in
                // DevicesFragment.devicesBean. The first branch uses newBytes and the NEW_MIANMO
                // tables, the second uses bytes with FUMO_MODEL and FUMO_BYTES, and the last uses
                // bytes with FUMO_MODEL21 and one of two gear tables picked by a further name
                // check.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    // All three newBytes slots are rewritten on each mode change, so the frame is
                    // complete even if the device is started later.
                    newBytes[0] = (byte) 0xe1;//设置探头类型
                    newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    //普通
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    // Mode goes in byte 9 and gear in byte 8 of the long frame. Byte 5, the run
                    // flag, is left as it was, so a mode change while running keeps the device
                    // running.
                    bytes[9] = FUMO_MODEL[model];// 设置索引
                    bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    //升级的mix机
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL21[model];// 设置索引
                    // Within the upgraded branch, a second device-name check picks FUMO_F_BYTES21
                    // or FUMO_BYTES21 for the gear byte. The mode byte uses FUMO_MODEL21 either
                    // way.
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                // Exactly one of the four selection icons is visible after each mode click, here
                // the first row's.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong://吮吸
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;//设置探头类型
                    newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    //普通
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL[model];// 设置索引
                    bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    //升级的mix机
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL21[model];// 设置索引
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong://迈冲
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;//设置探头类型
                    newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    //普通
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL[model];// 设置索引
                    bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    //升级的mix机
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL21[model];// 设置索引
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo://按摩
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;//设置探头类型
                    newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    //普通
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL[model];// 设置索引
                    bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    //升级的mix机
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = FUMO_MODEL21[model];// 设置索引
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            // Gear down stops at 0: from gear 0 (label 1) a click changes nothing. For example,
            // speedGear 3 becomes 2, the label reads 3, and the branch's gear table entry
            // [model][2] is written into the gear byte.
            case R.id.iv_jian://降档速
                if (speedGear != 0) {
                    speedGear--;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    // Only the gear byte is patched here. The mode and run-flag bytes keep the
                    // values set by the last mode click or start.
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        //test
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        //普通
                        bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        //升级的mix机
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }

                break;
            // Toggles between running and paused. Start sets the run flag to 1, resets the gear to
            // 0, switches the button icon and label, checks the music box and writes the frame.
            // Pause sets the flag to 0 and reverses the UI, but keeps the gear.
            case R.id.iv_action://操作暂停
                // The mode and gear bytes are written from the current fields before the toggle.
                // On start they are then rewritten with gear 0, because speedGear is reset.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    newBytes[0] = (byte) 0xe1;//设置探头类型
                    newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                    if (!isRun) {
                        newBytes[3] = 0x01;// 时间启动
                        // Starting always begins at the lowest gear, whatever gear was chosen
                        // while paused. The label is refreshed to match.
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = NEW_MIANMO_MODEL[model];// 设置索引
                        newBytes[2] = NEW_MIANMO_BYTES[model][0];//设置内部档位
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        // Only the first device branch also starts notifications on start. The
                        // other branches rely on the indicate subscription made when connecting.
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 2);
                    } else {
                        // Pausing writes the same frame with the run flag cleared. Mode and gear
                        // stay in place, so resuming changes only the flag and resets the gear.
                        newBytes[3] = 0x00;// 时间停止
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    //普通
                    bytes[9] = FUMO_MODEL[model];// 设置索引
                    bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                    if (!isRun) {
                        // In the long frame, byte 5 is the run flag: 0x01 here and 0x00 on pause.
                        bytes[5] = 0x01;// 时间启动
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = FUMO_MODEL[model];// 设置索引
                        bytes[8] = FUMO_BYTES[model][0];//设置内部档位
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[5] = 0x00;// 时间停止
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    //升级的mix机
                    bytes[9] = FUMO_MODEL21[model];// 设置索引
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                    if (!isRun) {
                        bytes[5] = 0x01;// 时间启动
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = FUMO_MODEL21[model];// 设置索引
                        // speedGear was reset to 0 a few lines up, so this picks the gear-0 entry
                        // of whichever upgraded gear table the name check selects.
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[5] = 0x00;// 时间停止
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                }

                break;
            // Gear up stops at 15 (label 16). From 15 nothing happens, so the modulo below never
            // wraps in practice. For example, speedGear 14 becomes 15 and table column 15 is
            // written.
            case R.id.iv_jia://加档速
                if (speedGear != 15) {
                    speedGear++;
                    speedGear = speedGear % 16;
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        //test
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        //普通
                        bytes[8] = FUMO_BYTES[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        //升级的mix机
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? FUMO_F_BYTES21[model][speedGear] : FUMO_BYTES21[model][speedGear];//设置内部档位
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sticky, so on registration it also receives the last ConnectBus posted before this fragment
     * existed. The label change is deferred to the handler by one second. State 0 clears isRun at
     * once, and state 2 with type 2 also stores the device and starts the indicate subscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus bus) {
        state = bus.getState();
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
                // Only events for this fragment's device type replace bleDevice. A connect event
                // for another type still updates the label but keeps the old device.
                if (bus.getType() == 2) {
                    bleDevice = bus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 2);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Applies the delayed connection labels on the main thread. Each label goes through a
     * getContext() check, so a message handled after the fragment detaches sets an empty string
     * instead of calling getString.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = false;
                    // State 3 also resets the run controls to their paused look and unchecks
                    // music, which through the checkbox listener pauses the player.
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles notification data for device type 2. It decodes battery and timer values in one of
     * two layouts, picked by the same device-name test as onClick, updates the labels, and reacts
     * at set timer readings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus bus) {
        if (bus.getType() == 2) {
            byte[] characteristicChanged = bus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            // A null payload is ignored after being logged.
            if (characteristicChanged != null) {
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    //test
                    int dianliang = characteristicChanged[4] & (0xff);
                    if (dianliang <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 2 && dianliang <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 5 && dianliang <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 8 && dianliang <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Bytes 5 and 6 form an unsigned big-endian count of seconds. For example,
                    // 0x02 and 0xD0 give 2 × 256 + 208 = 720, which splits into minute 12 and
                    // second 0 below.
                    int biao = (characteristicChanged[5] & (0xff)) * 256 + (characteristicChanged[6] & (0xff));
                    minute = (byte) (biao / 60);
                    second = (byte) (biao % 60);
                    byte danwei = characteristicChanged[3];
                    // The battery label shows the raw level from byte 4, not a percentage.
                    TextPrefixHelper.setPrefixedText(dianliang, "", tvDianlang);
                    TextJoinHelper.setJoinedText(minute < 10 ? ("0" + minute) : (minute + ""), "", second < 10 ? ("0" + second) : (second + ""), tvDingshi);

                    // In this layout the session is marked running at 0:01, the request fires at
                    // 0:30 and the session ends at 11:59, a reading of 719 seconds.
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
                        // Ending a session resets the run controls, stops music, builds the
                        // record, then inserts or updates it according to isInsert. createDevData
                        // must run first because it sets both deviceDataBean and isInsert.
                        createDevData();
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        // The saved record is handed to SuccessActivity.
                        SuccessActivity.launch(context, deviceDataBean);
                    }
                } else {
                    // In the second layout, minutes and seconds come directly from bytes 8 and 9,
                    // and battery from byte 15.
                    minute = characteristicChanged[8];
                    second = characteristicChanged[9];
                    byte dianliang = characteristicChanged[15];//电压低于3.3V时-电量为0%-3.3 - 4.1V时 0%-100%
                    //电压
                    dianliang = dianliang > 41 ? (byte) 41 : dianliang;
                    // Maps 3.3–4.1 V linearly to 0–100 and truncates to int. For example, 37 gives
                    // (3.7 − 3.3) / 0.8 × 100, about 50, which falls in the second icon band.
                    // Readings under 33 give a negative value, which still shows the first icon.
                    int dl = (int) ((((double) dianliang / 10 - 3.3) / 0.8 * 100));
                    if (dl <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dl > 25 && dl <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dl > 50 && dl <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dl > 75 && dl <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int widAndHei = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, widAndHei, widAndHei);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Here the label shows the computed percentage, unlike the first layout's raw
                    // level.
                    TextPrefixHelper.setPrefixedText(dl, "", tvDianlang);
                    TextJoinHelper.setJoinedText(minute < 10 ? ("0" + minute) : (minute + ""), "", second < 10 ? ("0" + second) : (second + ""), tvDingshi);
                    // In this layout the request fires at 11:30, the session counts as running at
                    // any reading in minute 12, and it ends at 0:01.
                    if (minute == 11 && second == 30) {
                        addMembrane();
                    }
                    if (minute == 12) {
                        isRun = true;
                    }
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
     * Pauses the player when a device is deleted, so music does not keep playing for a removed
     * device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue here means addData and addMembrane must not be called after the view
        // is destroyed until onCreateView builds a new queue.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration happens here rather than in onDestroyView, so events can still arrive
        // between the two calls. The handler's getContext() checks cover that gap only for the
        // label text.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 创建设备数据
     */
    private void createDevData() {
        // Builds deviceDataBean for the session that just ended and sets isInsert. The first
        // reading of the day starts a new row (insert), and later sessions that day reuse and
        // overwrite the latest row (update). Values come from CustomConstants tables picked by
        // getRandom* indexes, in three tiers set by how many rows this address already has for
        // type 2.
        int before_water;//保湿现在
        int after_water;//保湿以后
        int before_elasticity;//弹性现在
        int after_elasticity;//弹性以后
        int before_soft;//嫩肤现在
        int after_soft;//嫩肤以后
        int before_tight;//紧致现在
        int after_tight;//紧致以后
        int before_calories;//热量现在
        int after_calories;//热量以后
        // Matches rows by the full mac string and type 2. The last list element is treated as the
        // latest record.
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(2)).list();
        int size = deviceDataBeanList.size();
        // With no rows, size is 0, so the first tier (size < 11) applies both here and in the
        // after-value block below.
        if (deviceDataBeanList.size() == 0) {//没有当前用户的这台设备的记录
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(2);
            deviceDataBean.setDate(date);


            // Fixed starting values for a device's first record. Water is changed again below by a
            // reduce entry.
            before_water = 30;
            before_elasticity = 50;

            before_soft = before_soft10[getRandom2()];
            before_tight = before_tight10[getRandom2()];
            before_calories = before_calories10[getRandom2()];
        } else {//拿到最后, 判断是否为今天
            // The freshly built object is replaced on both paths below. Only the same-day path
            // keeps the database row, so its key is kept for update.
            DeviceDataBean devData = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // A same-day match reuses the stored row, so the setters below overwrite it in place
            // and the caller updates it. Otherwise a new row with this address, type 2 and the
            // captured date is inserted.
            if (date.equals(devData.getDate())) {//本日已有记录
                deviceDataBean = devData;
                isInsert = false;
            } else {//本日没有新数据
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(2);
                isInsert = true;
            }

            // Water and elasticity always carry over from the latest record, whichever path was
            // taken.
            before_water = devData.getBefore_water();
            before_elasticity = devData.getBefore_elasticity();
            // Tiers: fewer than 11 rows use the 10 tables, 11–90 use the 1190 tables, and more
            // than 90 use the 91180 tables.
            if (size < 11) {//前10次
                if (isInsert) {
                    before_soft = before_soft10[getRandom2()];
                    before_tight = before_tight10[getRandom2()];
                    before_calories = before_calories10[getRandom2()];
                } else {
                    // On a same-day update, each before value is half the stored one (integer
                    // division) plus a table entry. For example, a stored before_soft of 41 and an
                    // entry of 12 give 20 + 12 = 32.
                    before_soft = devData.getBefore_soft() / 2 + before_soft10[getRandom2()];
                    before_tight = devData.getBefore_tight() / 2 + before_tight10[getRandom2()];
                    before_calories = devData.getBefore_calories() / 2 + before_calories10[getRandom2()];
                }
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_soft = before_soft1190[getRandom3()];
                    before_tight = before_tight1190[getRandom3()];
                    before_calories = before_calories1190[getRandom3()];
                } else {
                    before_soft = devData.getBefore_soft() / 2 + before_soft1190[getRandom3()];
                    before_tight = devData.getBefore_tight() / 2 + before_tight1190[getRandom3()];
                    before_calories = devData.getBefore_calories() / 2 + before_calories1190[getRandom3()];
                }
            } else {
                if (isInsert) {
                    before_soft = before_soft91180[getRandom3()];
                    before_tight = before_tight91180[getRandom3()];
                    before_calories = before_calories91180[getRandom3()];
                } else {
                    before_soft = devData.getBefore_soft() / 2 + before_soft91180[getRandom3()];
                    before_tight = devData.getBefore_tight() / 2 + before_tight91180[getRandom3()];
                    before_calories = devData.getBefore_calories() / 2 + before_calories91180[getRandom3()];
                }

            }
        }
        // The reduce entry is added to the carried-over water, and the after value is built from
        // that adjusted figure.
        deviceDataBean.setBefore_water(before_water + reduce[getRandomReduce()]);

        // After-water and after-elasticity are each the matching before value plus a random amount
        // from getRandom40 and getRandom20.
        after_water = deviceDataBean.getBefore_water() + getRandom40();
        deviceDataBean.setAfter_water(after_water);

        deviceDataBean.setBefore_elasticity(before_elasticity);
        after_elasticity = deviceDataBean.getBefore_elasticity() + getRandom20();
        deviceDataBean.setAfter_elasticity(after_elasticity);

        deviceDataBean.setBefore_soft(before_soft);
        deviceDataBean.setBefore_tight(before_tight);
        deviceDataBean.setBefore_calories(before_calories);

        // The after values are first set from the tier's after table. For a new row they are then
        // replaced by half the before value plus another table entry, so new rows' after values
        // track their before values while same-day updates keep the plain table values.
        if (size < 11) {
            deviceDataBean.setAfter_soft(before_soft10_after[getRandom6()]);
            deviceDataBean.setAfter_tight(before_tight10_after[getRandom6()]);
            deviceDataBean.setAfter_calories(before_calories10_after[getRandom6()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft10_after[getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight10_after[getRandom6()]);
                deviceDataBean.setAfter_calories(deviceDataBean.getBefore_calories() / 2 + before_calories10_after[getRandom6()]);
            }
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(before_soft1190_after[getRandom4()]);
            deviceDataBean.setAfter_tight(before_tight1190_after[getRandom4()]);
            deviceDataBean.setAfter_calories(before_calories1190_after[getRandom4()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft1190_after[getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight1190_after[getRandom6()]);
                deviceDataBean.setAfter_calories(deviceDataBean.getBefore_calories() / 2 + before_calories1190_after[getRandom6()]);
            }
        } else {
            deviceDataBean.setAfter_soft(before_soft91180_after[getRandom3()]);
            deviceDataBean.setAfter_tight(before_tight91180_after[getRandom3()]);
            deviceDataBean.setAfter_calories(before_calories91180_after[getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft91180_after[getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight91180_after[getRandom6()]);
                deviceDataBean.setAfter_calories(deviceDataBean.getBefore_calories() / 2 + before_calories91180_after[getRandom6()]);
            }
        }

    }

}
