/*
 * Shows and drives a multi-setting device over BLE: radio groups and a switch choose mode, timer,
 * heat level, speed level and light on or off, and each choice is written to the device as a short
 * command frame. newInstance stores state, mac and a list of ConnectBus values as arguments.
 * onCreate reads them back, and onCreateView builds the views, collects the type-3 devices into
 * bleDevice and only then registers with EventBus. From then on, sticky ConnectBus events and
 * onResume post message 1 to handler, which subscribes to notifications on the first device and
 * writes a status request. Replies, whether from that notify callback or from IndicateBus events,
 * go through analyticalData, which repaints the controls from the reported bytes.
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.ByteUtils;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*胸贴
* */
public class ChestStickerFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by analyticalData when it prints each incoming frame.
     */
    public String TAG = "ChestStickerFragment";

    /**
     * Root of the inflated layout; initView looks up every control through it, so it must be set
     * before initView runs.
     */
    private View view;
    TextView tv_close;//关闭
    TextView tv_dianlang;//电量
    TextView tv_ble_connect;//蓝牙连接状态
    TextView tv_dingshi;//定时时间

    //模式选择
    RadioButton rb_fengxiong;//丰胸
    RadioButton rb_liliao;//丽疗
    RadioButton rb_shutong;//舒通
    RadioButton rb_fumo;//抚摩
    RadioButton rb_roupai;//揉拍
    RadioButton rb_zhirou;//脂肪
    RadioButton rb_tuina;//推拿
    RadioButton rb_jihuo;//激活
    RadioButton rb_zidong;//自动
    RadioGroup radiogroup1;

    //定时
    RadioGroup rg_dingshi;//定时
    RadioButton rb_fenzhong5;//5分钟
    RadioButton rb_fenzhong10;//10分钟
    RadioButton rb_fenzhong15;//15分钟

    //热敷选择
    RadioGroup rg_refu;//热敷
    RadioButton rb_gao;//高
    RadioButton rb_zhong;//中
    RadioButton rb_di;//低
    RadioButton rb_guan;//关

    //档位选择
    RadioGroup rg_dangwei;//档位
    RadioButton rb_yidang;//1档
    RadioButton rb_erdang;//2档
    RadioButton rb_sandnag;//3档

    //光疗开关
    Switch switch_guangliao;//光疗
    private Context context;

    /**
     * Set to false when the link fails or drops; nothing shown here reads it.
     */
    private boolean isRun = false;
    /**
     * Devices that commands go to: writeToBle writes to every entry, while subscriptionData and
     * readToBle use only the first. onConnectBle adds entries by MAC without duplicates, and
     * onCreateView clears the list first.
     */
    private ArrayList<BleDevice> bleDevice = new ArrayList<>();
    /**
     * One or more device addresses joined by "@"; the connect label splits it to reconnect each
     * one.
     */
    private String mac;
    private DaoSession daoSession;
    /**
     * Last link state, 0 to 3, from the arguments or from onConnectBle; it picks the connect
     * label's text and decides whether a tap on it reconnects.
     */
    private int state;
    /**
     * Link events handed in through newInstance; onCreateView takes the type-3 devices from it.
     */
    private ArrayList<ConnectBus> connectBus;

    /**
     * Android recreates fragments through this no-argument constructor, so all input comes through
     * the arguments bundle that newInstance sets.
     */
    public ChestStickerFragment() {
        // Required empty public constructor
    }

    //初始化控件
    private void initView() {
        // Every control gets this fragment as its click listener, so onClick's switch on view id
        // must list each id wired here. The one exception is the light switch, which uses
        // switchOnCheckedChange.
        tv_close = view.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);

        tv_dianlang = view.findViewById(R.id.tv_dianlang);

        tv_ble_connect = view.findViewById(R.id.tv_ble_connect);
        tv_ble_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) {

                } else {
                    // A tap while state is anything but 2 reconnects every address in mac with
                    // type 3. The loop dismisses and replaces the shared loading dialog for each
                    // address, so only the one shown last stays open.
                    String[] macs = mac.split("@");
                    for (String s : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        BluetoothManage.getInstance().connectBle(s, 3);
                    }
                }
            }
        });

        // Sets the first label from the state passed in arguments; later changes arrive through
        // onConnectBle. A state outside 0 to 3 leaves the layout's default text.
        switch (state) {
            case 0:
                tv_ble_connect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tv_ble_connect.setText(getString(R.string.connecting));
                break;
            case 2:
                tv_ble_connect.setText(getString(R.string.connect));
                break;
            case 3:
                tv_ble_connect.setText(getString(R.string.dis_connected));
                break;
        }

        tv_dingshi = view.findViewById(R.id.tv_dingshi);
        //模式选择
        radiogroup1 = view.findViewById(R.id.radiogroup1);
        rb_fengxiong = view.findViewById(R.id.rb_fengxiong);
        rb_fengxiong.setOnClickListener(this);
        rb_liliao = view.findViewById(R.id.rb_liliao);
        rb_liliao.setOnClickListener(this);
        rb_shutong = view.findViewById(R.id.rb_shutong);
        rb_shutong.setOnClickListener(this);
        rb_fumo = view.findViewById(R.id.rb_fumo);
        rb_fumo.setOnClickListener(this);
        rb_roupai = view.findViewById(R.id.rb_roupai);
        rb_roupai.setOnClickListener(this);
        rb_zhirou = view.findViewById(R.id.rb_zhirou);
        rb_zhirou.setOnClickListener(this);
        rb_tuina = view.findViewById(R.id.rb_tuina);
        rb_tuina.setOnClickListener(this);
        rb_jihuo = view.findViewById(R.id.rb_jihuo);
        rb_jihuo.setOnClickListener(this);
        rb_zidong = view.findViewById(R.id.rb_zidong);
        rb_zidong.setOnClickListener(this);

        //定时
        rg_dingshi = view.findViewById(R.id.rg_dingshi);
        rb_fenzhong5 = view.findViewById(R.id.rb_fenzhong5);
        rb_fenzhong5.setOnClickListener(this);
        rb_fenzhong10 = view.findViewById(R.id.rb_fenzhong10);
        rb_fenzhong10.setOnClickListener(this);
        rb_fenzhong15 = view.findViewById(R.id.rb_fenzhong15);
        rb_fenzhong15.setOnClickListener(this);

        //热敷
        rg_refu = view.findViewById(R.id.rg_refu);
        rb_gao = view.findViewById(R.id.rb_gao);
        rb_gao.setOnClickListener(this);
        rb_zhong = view.findViewById(R.id.rb_zhong);
        rb_zhong.setOnClickListener(this);
        rb_di = view.findViewById(R.id.rb_di);
        rb_di.setOnClickListener(this);
        rb_guan = view.findViewById(R.id.rb_guan);
        rb_guan.setOnClickListener(this);

        //档位
        rg_dangwei = view.findViewById(R.id.rg_dangwei);
        rb_yidang = view.findViewById(R.id.rb_yidang);
        rb_yidang.setOnClickListener(this);
        rb_erdang = view.findViewById(R.id.rb_erdang);
        rb_erdang.setOnClickListener(this);
        rb_sandnag = view.findViewById(R.id.rb_sandnag);
        rb_sandnag.setOnClickListener(this);

        //光疗
        switch_guangliao = view.findViewById(R.id.switch_guangliao);
        switch_guangliao.setOnCheckedChangeListener(switchOnCheckedChange);
    }

    //实例化fragment
    public static ChestStickerFragment newInstance(int state, String mac, ArrayList<ConnectBus> connectBus) {
        // Puts the three inputs into the arguments bundle so they come back after the system
        // recreates the fragment; onCreate reads them with the same keys.
        ChestStickerFragment fragment = new ChestStickerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("connectBus", connectBus);
        args.putInt("state", state);
        args.putString("mac", mac);
        fragment.setArguments(args);
        return fragment;
    }

    //解析数据
    public void analyticalData(byte[] data) {
        // Accepts only frames whose bytes 0 and 1 match the header used by every outgoing command
        // and whose byte 4 equals the status request command 0xA0. It reads indexes 5 to 13, so a
        // matching frame must be at least 14 bytes long.
        Log.i(TAG, "设备上报数据：" + ByteUtils.byteArrayTo16String(data));
        if (data != null && (data[0] & 0xff) == 0x66 && (data[1] & 0xff) == 0xBB && (data[4] & 0xff) == 0xA0) {
            //电量 高于20，电量的百分比
            int battery = data[5] & 0xff;
            //当前温度高位 数据H
            String currentTempAdvocate = Integer.toHexString(data[6] & 0xff);
            //当前温度低位 数据C
            String currentTemperatureLow = Integer.toHexString(data[7] & 0xff);
            //按摩模式 1~8 B
            int mode = data[8] & 0xff;
            //按摩档位 数据0~3 个档位（1、2、3）C
            int gear = data[9] & 0xff;
            //热敷档位 数据F 0关 1低 2中 3高C
            int hotCompressGear = data[10] & 0xff;
            //电脉冲选择 数据0~1 0 乳贴、1阳痿C
            byte choice = data[11];
            //时间 数据0~3 5、10、15 分钟L
            byte time = data[12];
            //光疗开关 1开、0关 L
            int switches = data[13] & 0xff;

            // Picks one of four icons by battery level: 35, for example, falls in the 21 to 40
            // band and gets icon_dian_2. A value above 100 leaves the previous icon. The bounds
            // are set because setCompoundDrawables draws a drawable only at the bounds it already
            // has.
            if (battery <= 20) {
                Drawable dianliang = context.getResources().getDrawable(R.mipmap.icon_dian_1);
                int sp = DensityUtils.sp2px(context, 20);
                dianliang.setBounds(0, 0, sp, sp);
                tv_dianlang.setCompoundDrawables(dianliang, null, null, null);
            }
            if (battery > 20 && battery <= 40) {
                Drawable dianliang = context.getResources().getDrawable(R.mipmap.icon_dian_2);
                int sp = DensityUtils.sp2px(context, 20);
                dianliang.setBounds(0, 0, sp, sp);
                tv_dianlang.setCompoundDrawables(dianliang, null, null, null);
            }
            if (battery > 40 && battery <= 60) {
                Drawable dianliang = context.getResources().getDrawable(R.mipmap.icon_dian_3);
                int sp = DensityUtils.sp2px(context, 20);
                dianliang.setBounds(0, 0, sp, sp);
                tv_dianlang.setCompoundDrawables(dianliang, null, null, null);
            }
            if (battery > 60 && battery <= 100) {
                Drawable dianliang = context.getResources().getDrawable(R.mipmap.icon_dian_4);
                int sp = DensityUtils.sp2px(context, 20);
                dianliang.setBounds(0, 0, sp, sp);
                tv_dianlang.setCompoundDrawables(dianliang, null, null, null);
            }
            TextPrefixHelper.setPrefixedText(battery, "", tv_dianlang);

            // Reported modes 1 to 9 map to the same numbers onClick sends. Mode 0, or any value
            // above 9, leaves the current radio selection as it is.
            switch (mode) {
                case 0:
                    break;
                case 1:
                    setModeTrue(1);
                    break;
                case 2:
                    setModeTrue(2);
                    break;
                case 3:
                    setModeTrue(3);
                    break;
                case 4:
                    setModeTrue(4);
                    break;
                case 5:
                    setModeTrue(5);
                    break;
                case 6:
                    setModeTrue(6);
                    break;
                case 7:
                    setModeTrue(7);
                    break;
                case 8:
                    setModeTrue(8);
                    break;
                case 9:
                    setModeTrue(9);
                    break;
            }

            // The timer radio comes from the last choice saved on the phone, default 15, and not
            // from the time byte in the frame. A stored 10, for example, becomes setTimeTrue(2)
            // and checks rb_fenzhong10.
            int timerMinutes = (int) SharedPreferencesUtil.getData("sp_xiongtie_time", 15);

            switch (timerMinutes) {
                case 5:
                    setTimeTrue(1);
                    break;
                case 10:
                    setTimeTrue(2);
                    break;
                case 15:
                    setTimeTrue(3);
                    break;
            }

            // Heat levels 0 to 3 use the same numbering onClick sends, so a reported 3 checks
            // rb_gao. Unknown values change nothing.
            switch (hotCompressGear) {
                case 0:
                    setHeatGearTrue(0);
                    break;
                case 1:
                    setHeatGearTrue(1);
                    break;
                case 2:
                    setHeatGearTrue(2);
                    break;
                case 3:
                    setHeatGearTrue(3);
                    break;
            }


            // Speed levels 1 to 3 map straight to the radios; 0 and any other value leave them
            // unchanged.
            switch (gear) {
                case 1:
                    setSpeedGearTrue(1);
                    break;
                case 2:
                    setSpeedGearTrue(2);
                    break;
                case 3:
                    setSpeedGearTrue(3);
                    break;
            }

            // The listener is taken off while the switch shows the reported state, so that the
            // update does not send a light command back to the device. It is put back afterwards
            // so user taps still send.
            switch_guangliao.setOnCheckedChangeListener(null);
            switch (switches) {
                case 0:
                    switch_guangliao.setChecked(false);
                    break;
                case 1:
                    switch_guangliao.setChecked(true);
                    break;
            }
            switch_guangliao.setOnCheckedChangeListener(switchOnCheckedChange);


        }

    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Each branch first updates the UI and then sends the matching frame. Modes use 1 to 9,
        // and tv_close sends mode 0 and clears every mode radio. The timer branches also save the
        // minutes, which analyticalData later uses to restore the selection. Heat sends 3 for high
        // down to 0 for off, and speed sends 1 to 3.
        switch (v.getId()) {
            case R.id.tv_close: {
                setModeTrue(0);
                sendDataToDev(0);
            }
            break;
            case R.id.rb_fengxiong: {
                setModeTrue(1);
                sendDataToDev(1);
            }
            break;

            case R.id.rb_liliao: {
                setModeTrue(2);
                sendDataToDev(2);
            }
            break;

            case R.id.rb_shutong: {
                setModeTrue(3);
                sendDataToDev(3);
            }
            break;

            case R.id.rb_fumo: {
                setModeTrue(4);
                sendDataToDev(4);
            }
            break;

            case R.id.rb_roupai: {
                setModeTrue(5);
                sendDataToDev(5);
            }
            break;
            case R.id.rb_zhirou: {
                setModeTrue(6);
                sendDataToDev(6);
            }
            break;

            case R.id.rb_tuina: {
                setModeTrue(7);
                sendDataToDev(7);
            }
            break;

            case R.id.rb_jihuo: {
                setModeTrue(8);
                sendDataToDev(8);
            }
            break;

            case R.id.rb_zidong: {
                setModeTrue(9);
                sendDataToDev(9);
            }
            break;

            case R.id.rb_fenzhong5:
                SharedPreferencesUtil.putData("sp_xiongtie_time", 5);
                setTimeTrue(1);
                sendTimeToDev(1);
                break;
            case R.id.rb_fenzhong10:
                SharedPreferencesUtil.putData("sp_xiongtie_time", 10);
                setTimeTrue(2);
                sendTimeToDev(2);
                break;
            case R.id.rb_fenzhong15:
                SharedPreferencesUtil.putData("sp_xiongtie_time", 15);
                setTimeTrue(3);
                sendTimeToDev(3);
                break;

            case R.id.rb_gao:
                setHeatGearTrue(3);
                sendHeatGearToDev(3);
                break;
            case R.id.rb_zhong:
                setHeatGearTrue(2);
                sendHeatGearToDev(2);
                break;
            case R.id.rb_di:
                setHeatGearTrue(1);
                sendHeatGearToDev(1);
                break;
            case R.id.rb_guan:
                setHeatGearTrue(0);
                sendHeatGearToDev(0);
                break;
            case R.id.rb_yidang:
                setSpeedGearTrue(1);
                sendSpeedGearToDev(1);
                break;
            case R.id.rb_erdang:
                setSpeedGearTrue(2);
                sendSpeedGearToDev(2);
                break;
            case R.id.rb_sandnag:
                setSpeedGearTrue(3);
                sendSpeedGearToDev(3);
                break;
        }
    }

    //蓝牙连接状态
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        // Sticky and on the main thread, so it fires as soon as onCreateView registers and also
        // replays the last link event. The view fields must already exist by then. State 2 with
        // type 3 adds the device unless one with the same MAC is already listed, then posts
        // message 1 to subscribe and request status.
        state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                isRun = false;
                // When the fragment is not attached to a context, the label is blanked instead of
                // resolving a string.
                tv_ble_connect.setText(getContext() != null ? getContext().getString(R.string.connect_fail) : "");
                break;
            case 1:
                tv_ble_connect.setText(getContext() != null ? getContext().getString(R.string.connecting) : "");
                break;
            case 2:
                tv_ble_connect.setText(getContext() != null ? getContext().getString(R.string.connect) : "");

                if (connectBus.getType() == 3) {
                    //订阅设备数据
                    boolean isAdd = false;
                    for (BleDevice bleDevices : this.bleDevice) {
                        if (bleDevices.getMac().equals(connectBus.getBleDevice().getMac())) {
                            isAdd = true;
                        }
                    }

                    if (!isAdd) {
                        this.bleDevice.add(connectBus.getBleDevice());
                    }

                    if (this.bleDevice != null && this.bleDevice.size() > 0) {
                        handler.sendEmptyMessage(1);
                    }
                }

                break;
            case 3:
                tv_ble_connect.setText(getContext() != null ? getContext().getString(R.string.dis_connected) : "");
                // A disconnect also clears the run flag kept in DevicesFragment, as well as this
                // fragment's own.
                DevicesFragment.isRun = false;
                isRun = false;
                break;
        }
    }

    /**
     * Subscribed to device-deletion events but takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
    }

    /**
     * Reads back the three values newInstance stored. Without arguments, mac and connectBus stay
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelableArrayList("connectBus");
        }
    }

    /**
     * Order matters here. The context and the preferences file are set up before initView and any
     * preference read. The device list is rebuilt before registration, because the sticky event
     * that arrives during registration reads and extends it. indicate is called on the first
     * device each time a type-3 entry is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chest_sticker, container, false);

        daoSession = MyApplication.getInstance().getDaoInstant();
        context = getContext();
        //实例化sharedPreferences
        SharedPreferencesUtil.getInstance(context, "sp_xiongtie_time");
        initView();
        this.bleDevice.clear();
        for (ConnectBus bus : connectBus) {
            if (bus != null) {
                if (bus.getType() == 3) {
                    this.bleDevice.add(bus.getBleDevice());
                    if (this.bleDevice != null && this.bleDevice.size() > 0) {
                        BluetoothManage.getInstance().indicate(this.bleDevice.get(0), "", "", 3);
                    }
                }
            }
        }
        //注册eventbus
        // Only now: its sticky link event is handled at once and touches the views and devices above.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Unregisters in the callback that pairs with the registration in onCreateView, so no event
     * reaches the views after they are gone.
     */
    @Override
    public void onDestroyView() {
        //注销eventbus
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }

    /**
     * Handles only type-3 notifications that carry a payload; analyticalData then checks the frame
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 3) {
            //蓝牙数据
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            if (characteristicChanged != null) {
                //解析数据
                analyticalData(characteristicChanged);
            }
        }
    }

    //发送模式到指定设备
    public void sendDataToDev(int Mode) {
        // Builds a 7-byte frame with the shared header and command byte 0xA1, followed by the
        // mode. The last byte is filled by ByteUtils.byteXOR, computed while that slot still holds
        // zero.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA1;
        bytes[5] = (byte) Mode;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //发送热敷档位到指定设备
    public void sendHeatGearToDev(int Mode) {
        // Same frame layout as the mode command, with command byte 0xA2 and a heat level from 0 to
        // 3.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA2;
        bytes[5] = (byte) Mode;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    /**
     * Same frame layout with command byte 0xA4, carrying the speed level from 1 to 3 chosen in
     * onClick.
     */
    public void sendSpeedGearToDev(int Mode) {
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA4;
        bytes[5] = (byte) Mode;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //定时时长以秒发送：300、600、900
    public void sendTimeToDev(int Mode) {
        // Byte 3 is 0x03 here and 0x02 in the 7-byte frames, matching the number of bytes between
        // it and the checksum. The seconds go high byte first: Mode 2 gives 0x02 and 0x58, which
        // is 2 × 256 + 88 = 600. Any Mode other than 1 to 3 leaves both bytes at zero.
        byte[] bytes = new byte[8];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x03;
        bytes[4] = (byte) 0xA3;
        if (Mode == 1) {
            bytes[5] = 0x01;
            bytes[6] = 0x2C;
        } else if (Mode == 2) {
            bytes[5] = 0x02;
            bytes[6] = 0x58;
        } else if (Mode == 3) {
            bytes[5] = 0x03;
            bytes[6] = (byte) 0x84;
        }
        bytes[7] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //发送光疗到指定设备
    public void sendPhototherapyToDev(int Mode) {
        // Command byte 0xA5 with 1 for on and 0 for off, sent from switchOnCheckedChange.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA5;
        bytes[5] = (byte) Mode;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //发送数据 到所有设备
    public void writeToBle(byte[] bytes) {
        // Sends the same frame to each device in the list through BluetoothManage. With an empty
        // list, nothing is sent.
        for (int i = 0; i < bleDevice.size(); i++) {
            BluetoothManage.getInstance().write(bleDevice.get(i), "", "", bytes);
        }
    }

    /**
     * Each return to the foreground subscribes again and asks for a fresh status frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessage(1);
    }

    byte[] bytes = new byte[]{};

    //订阅数据
    public void subscriptionData() {
        // Notifications are set up on the first listed device only, and each changed value goes to
        // analyticalData. Success and failure are ignored.
        if (bleDevice.size() > 0) {
            BleManager.getInstance().notify(bleDevice.get(0), "", "", new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    analyticalData(data);
                }
            });
        }
    }

    //写入数据
    public void readToBle(byte[] bytes) {
        // Writes the given frame to the first device only, through BleManager with empty
        // callbacks. The handler uses it to send the status request.
        if (bleDevice != null && bleDevice.size() > 0) {
            BleManager.getInstance().write(bleDevice.get(0), "", "", bytes, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                }
            });
        }
    }

    //消息处理
    Handler handler = new Handler() {
        // Created with the no-argument constructor, so it is bound to the looper of the thread
        // that builds the fragment. Message 1 subscribes, pauses 500 ms on that thread, then
        // writes the 0xA0 request with a zero value byte. A matching reply then passes
        // analyticalData's header check.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //订阅数据
                    subscriptionData();

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    //订阅后主动读取数据
                    byte[] bytes = new byte[7];
                    bytes[0] = 0x66;
                    bytes[1] = (byte) 0xBB;
                    bytes[2] = 0x01;
                    bytes[3] = 0x02;
                    bytes[4] = (byte) 0xA0;
                    bytes[5] = 0x00;
                    bytes[6] = ByteUtils.byteXOR(bytes);
                    readToBle(bytes);
                    break;
            }
        }
    };

    //开关按钮监听
    CompoundButton.OnCheckedChangeListener switchOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        // Fires on user toggles and on any setChecked call made while it is attached, which is why
        // analyticalData detaches it first.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //开/关光疗
            if (isChecked) {
                sendPhototherapyToDev(1);
            } else {
                sendPhototherapyToDev(0);
            }
        }
    };

    //设置模式单选框选中
    public void setModeTrue(int mode) {
        // Clears all nine radios and the group, then checks only the one matching mode. Mode 0 or
        // an unknown value leaves nothing selected.
        rb_fengxiong.setChecked(false);
        rb_liliao.setChecked(false);
        rb_shutong.setChecked(false);
        rb_fumo.setChecked(false);
        rb_roupai.setChecked(false);
        rb_zhirou.setChecked(false);
        rb_tuina.setChecked(false);
        rb_jihuo.setChecked(false);
        rb_zidong.setChecked(false);
        radiogroup1.clearCheck();

        if (mode == 0) {
        } else if (mode == 1) {
            rb_fengxiong.setChecked(true);
        } else if (mode == 2) {
            rb_liliao.setChecked(true);
        } else if (mode == 3) {
            rb_shutong.setChecked(true);
        } else if (mode == 4) {
            rb_fumo.setChecked(true);
        } else if (mode == 5) {
            rb_roupai.setChecked(true);
        } else if (mode == 6) {
            rb_zhirou.setChecked(true);
        } else if (mode == 7) {
            rb_tuina.setChecked(true);
        } else if (mode == 8) {
            rb_jihuo.setChecked(true);
        } else if (mode == 9) {
            rb_zidong.setChecked(true);
        }
    }

    //设置时间单选框选中
    public void setTimeTrue(int time) {
        // Index 1, 2 or 3 stands for 5, 10 or 15 minutes, and exactly one radio ends up checked.
        // Any other index leaves the radios unchanged.
        if (time == 1) {
            rb_fenzhong5.setChecked(true);
            rb_fenzhong10.setChecked(false);
            rb_fenzhong15.setChecked(false);
        } else if (time == 2) {
            rb_fenzhong5.setChecked(false);
            rb_fenzhong10.setChecked(true);
            rb_fenzhong15.setChecked(false);
        } else if (time == 3) {
            rb_fenzhong5.setChecked(false);
            rb_fenzhong10.setChecked(false);
            rb_fenzhong15.setChecked(true);
        }
    }

    /**
     * Checks exactly one of the three speed radios for gear 1 to 3; other values change nothing.
     */
    public void setSpeedGearTrue(int gear) {
        if (gear == 1) {
            rb_yidang.setChecked(true);
            rb_erdang.setChecked(false);
            rb_sandnag.setChecked(false);
        } else if (gear == 2) {
            rb_yidang.setChecked(false);
            rb_erdang.setChecked(true);
            rb_sandnag.setChecked(false);
        } else if (gear == 3) {
            rb_yidang.setChecked(false);
            rb_erdang.setChecked(false);
            rb_sandnag.setChecked(true);
        }

    }

    //设置热敷档位单选框为true
    public void setHeatGearTrue(int gear) {
        // Uses the device numbering, where 0 is rb_guan, 1 is rb_di, 2 is rb_zhong and 3 is
        // rb_gao, so reported and sent values match. Exactly one radio ends up checked.
        if (gear == 1) {
            rb_gao.setChecked(false);
            rb_zhong.setChecked(false);
            rb_di.setChecked(true);
            rb_guan.setChecked(false);
        } else if (gear == 2) {
            rb_gao.setChecked(false);
            rb_zhong.setChecked(true);
            rb_di.setChecked(false);
            rb_guan.setChecked(false);
        } else if (gear == 3) {
            rb_gao.setChecked(true);
            rb_zhong.setChecked(false);
            rb_di.setChecked(false);
            rb_guan.setChecked(false);
        } else if (gear == 0) {
            rb_gao.setChecked(false);
            rb_zhong.setChecked(false);
            rb_di.setChecked(false);
            rb_guan.setChecked(true);
        }
    }
}
