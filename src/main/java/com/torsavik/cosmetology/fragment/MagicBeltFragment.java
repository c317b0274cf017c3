/*
 * Screen that controls a Bluetooth device of type 12 and records a session result for it.
 * Connection changes arrive as sticky EventBus ConnectBus events and are passed to a Handler,
 * which updates the status text one second later. Device notifications arrive as IndicateBus
 * events that carry a battery reading and a countdown. Taps on the start/stop, gear and mode
 * controls fill one shared 20-byte command frame and write it through BluetoothManage. When the
 * countdown reaches 0:01 the run ends, createDevData builds or reuses a DeviceDataBean for this
 * mac, the record is inserted or updated in the DAO session, and SuccessActivity opens with it.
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
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs the arguments set by newInstance before onCreate runs. The four mode rows, the gear
 * buttons and the start button all route through onClick, which keeps the run flag shared with the
 * static fields of DevicesFragment.
 */
public class MagicBeltFragment extends Fragment implements View.OnClickListener {
    private String TAG = "MagicBeltFragment";
    private View view;
    private TextView tvBleConnect,//连接状态
            tv_action,//开关条件
            tvDingshi;
    private TextView tvDianlang;//电量
    private TextView tvDangwei;//档位
    /**
     * model indexes the first dimension of the ZNMD mode and gear tables and takes the values 0 to
     * 3 from the four mode rows. speedGear stays in 0 to 15 and is shown to the user as speedGear
     * + 1.
     */
    private int model = 0, speedGear = 0;
    private CheckBox cbMusic;
    private Context context;
    private ImageView ivXuanzeRufang,
            ivXuanzeRounie,
            ivXuanzeZhenJiu,
            ivXuanzeShutong;
    //模式
    private RelativeLayout rlRufang, rlRounie, rlZhenjiu, rlShutong;
    private ImageView ivJian, ivAction, ivJia;

    /**
     * Last connection state: 0, 1, 2 and 3 map to the connect_fail, connecting, connect and
     * dis_connected texts in initView and in the handler. Only 2 stops the status text from
     * starting a reconnect.
     */
    private int state;
    private String mac;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    /**
     * Whether the device is treated as running. It flips iv_action between start and stop and
     * gates gear writes. Failure, disconnect and the end of the countdown all clear it.
     */
    private boolean isRun = false;
    /**
     * Command frame reused for every write. Only index 5 (run flag), index 8 (gear byte) and index
     * 9 (mode byte) are set here; the rest stay zero.
     */
    byte[] bytes = new byte[20];
    private DaoSession daoSession;
    byte newBytes[] = {0, 0, 0, 0};
    RequestQueue mQueue;
    private boolean isHunhe = true;
    /**
     * Captured once when the fragment is constructed. createDevData compares it with the latest
     * stored record's date to choose between update and insert.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData. True means deviceDataBean is a new record and must be inserted; false
     * means it is the stored record and must be updated.
     */
    private boolean isInsert = false;
    private DeviceDataBean deviceDataBean;
    /**
     * Last countdown values, taken from bytes 8 and 9 of a device notification.
     */
    byte minute, second;

    /**
     * Builds deviceDataBean at the end of a session from the records already stored for this mac
     * with type 12. It only fills the bean; the caller persists it according to isInsert. The
     * record count picks which CustomConstants tables are sampled: fewer than 11, 11 to 90, or 91
     * and more.
     */
    private void createDevData() {
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                        DeviceDataBeanDao.Properties.Type.eq(12))
                .list();
        int count = deviceDataBeanList.size();
        int soft, tight, melanin, before_water, before_elasticity;
        // With no history, a new record starts with fixed baselines of 30 for water and 50 for
        // elasticity.
        if (deviceDataBeanList.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(12);
            deviceDataBean.setDate(date);
            soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            before_water = 30;
            before_elasticity = 50;
        } else {
            // The last element of the query result is treated as the previous record. The query
            // sets no ordering, so this depends on the order the DAO returns rows.
            DeviceDataBean beforeDataBean = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // A record with today's date is reused and overwritten, so at most one record per date
            // comes from this path. Any other date starts a new record for today.
            if (date.equals(beforeDataBean.getDate())) {
                isInsert = false;
                deviceDataBean = beforeDataBean;
            } else {
                isInsert = true;
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(12);
            }
            // The water and elasticity baselines always carry over from the previous record,
            // whether it is reused or not.
            before_water = beforeDataBean.getBefore_water();
            before_elasticity = beforeDataBean.getBefore_elasticity();
            if (count < 11) {
                if (isInsert) {
                    soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    // In the reuse case deviceDataBean is the stored record, so this reads its old
                    // before_soft before setBefore_soft replaces it. For example, a stored 40 and
                    // a table value of 5 give 40 / 2 + 5 = 25.
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                }
                melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (count > 10 && count < 91) {
                if (isInsert) {
                    soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                }
                melanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                }
                melanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }
        }
        // Before water is the previous baseline plus an entry from the reduce table. After water
        // adds getRandom40() to that new before value, so the new baseline must be set first.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());

        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());

        deviceDataBean.setBefore_soft(soft);
        deviceDataBean.setBefore_tight(tight);
        deviceDataBean.setBefore_melanin(melanin);

        // After values for soft, tight and melanin first come from the matching _after tables. For
        // a new record, soft and tight are then replaced by half the before value plus another
        // table sample.
        if (count < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            }

        } else if (count > 10 && count < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190_after[CustomConstants.getRandom6()]);
            }
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180_after[CustomConstants.getRandom6()]);
            }
        }

    }

    /**
     * Applies connection states on the main thread after the one-second delay used in
     * onConnectBle. getContext() is checked because the fragment may be detached by the time a
     * delayed message runs; in that case the text is set to empty instead of calling getString.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText((getContext() == null) ? "" : getString(R.string.connect_fail));
                    break;
                case 1:
                    tvBleConnect.setText((getContext() == null) ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    tvBleConnect.setText((getContext() == null) ? "" : getString(R.string.connect));
                    break;
                // A disconnect also ends the run. It resets the local and DevicesFragment run
                // flags and the start button's text and icon, and it unchecks music, which pauses
                // playback through the checkbox listener.
                case 3:
                    tvBleConnect.setText((getContext() == null) ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText((getContext() == null) ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.home_but_y66_def));
                    }
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views and listeners. It must run after the view is inflated and after state is
     * known, because it shows the status text for the current state straight away.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Playback follows the checkbox, so any code that calls setChecked on cbMusic also starts
        // or pauses the player through this listener.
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
                // Tapping the status only reconnects when not connected. mac may hold several
                // addresses joined by '@'. For each one the shared loading dialog is replaced by a
                // new one, and a type-12 connect starts unless DevicesFragment reports that a
                // connect is already in progress.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String s : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s, 12);
                        }
                    }
                }
            }
        });
        // The initial text comes from the state in the arguments, or from a sticky ConnectBus
        // delivered during registration. Later changes arrive through the handler.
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
        // The gear is shown one-based, so speedGear 0 reads as gear 1.
        String dangweiStr = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(dangweiStr);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeZhenJiu = view.findViewById(R.id.iv_xuanze_zhenjiu);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlZhenjiu = view.findViewById(R.id.rl_zhenjiu);
        rlShutong = view.findViewById(R.id.rl_shutong);

        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlZhenjiu.setOnClickListener(this);
        rlShutong.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);

        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * The values go into the arguments Bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static MagicBeltFragment newInstance(int state, String mac, ConnectBus connectBus) {
        //设置参数
        MagicBeltFragment fragment = new MagicBeltFragment();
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
        // Without arguments, state stays 0 and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_magic_belt, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // The guard is needed because onCreateView can run again for the same instance while
        // unregistering only happens in onDestroy, and EventBus throws on a second registration.
        // Registering also delivers the last sticky ConnectBus synchronously on the main thread,
        // so state may change before initView reads it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = getContext();
        initView();
        // If the fragment was created with a connected type-12 device, notifications are enabled
        // right away so IndicateBus events start arriving.
        if (connectBus != null && connectBus.getType() == 12) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice,
                        "",
                        "",
                        12);
            }
        }
        // A new Volley queue is created for each view; onDestroyView stops it.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * Queues the request built by APPUtils.addData for this mac and type 12. onCreateView calls it
     * once for each view it creates.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 12));
    }

    /**
     * onIndicateBus queues this when the countdown shows 11:30.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 12));
    }

    /**
     * Every write sends the whole bytes frame, so the mode and gear bytes must be current before
     * bytes[5] changes. Tables come from the ZNMD_F_ set when the selected device name in
     * DevicesFragment is empty, and from the ZNMD_ set otherwise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_action:
                // Refreshes the mode and gear bytes for both start and stop.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                // Start: the gear resets to 0 and the bytes are recomputed for it. The button
                // takes its stop look, music is checked on, and the frame is sent with bytes[5] =
                // 1.
                if (!isRun) {
                    bytes[5] = 0x01;

                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = true;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                    String dangweiStr = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangweiStr);
                    tv_action.setText(getString(R.string.stopPause));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice,
                            "",
                            "",
                            bytes);
                } else {
                    // Stop: sends the same frame with bytes[5] = 0 and restores the start look.
                    // Unchecking music pauses playback.
                    bytes[5] = 0x00;
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice,
                            "",
                            "",
                            bytes);
                }
                break;

            case R.id.iv_jia:
                // The upper limit is gear index 15 (shown as 16). Because of this guard the modulo
                // never wraps. When not running, only the display and bytes[8] change, and a later
                // start resets the gear to 0.
                if (speedGear != 15) {
                    speedGear = (speedGear + 1) % 16;
                    String dangweiStr = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangweiStr);
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "",
                                bytes);
                        break;

                    }
                }
                break;
            case R.id.iv_jian:
                // The lower limit is 0. Because of the guard, the wrap to 15 below is never taken.
                if (speedGear != 0) {
                    speedGear -= 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String dangweiStr = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangweiStr);
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice,
                                "",
                                "",
                                bytes);
                        break;
                    }
                }
                break;
            // Mode rows map as follows: rufang is 0, shutong 1, rounie 2 and zhenjiu 3. Choosing a
            // mode resets the gear to 0 and shows only that mode's check image.
            case R.id.rl_rufang:
                isHunhe = false;
                model = 0;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                String rufangDangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(rufangDangwei);
                // This is sent whether or not the device is running. bytes[5] keeps its last
                // value, so the device receives the previous run flag with the new mode.
                BluetoothManage.getInstance().write(bleDevice,
                        "",
                        "",
                        bytes);
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_zhenjiu:
                isHunhe = false;
                model = 3;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                String zhenjiuDangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(zhenjiuDangwei);
                BluetoothManage.getInstance().write(bleDevice,
                        "",
                        "",
                        bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                String rounieDangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(rounieDangwei);
                BluetoothManage.getInstance().write(bleDevice,
                        "",
                        "",
                        bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong:
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_MODEL[model]) : (CustomConstants.ZNMD_MODEL[model]);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? (CustomConstants.ZNMD_F_BYTES[model][speedGear]) : (CustomConstants.ZNMD_BYTES[model][speedGear]);
                String shutongDangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(shutongDangwei);
                // Unlike the other three modes, this one is only written while running.
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice,
                            "",
                            "",
                            bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sticky, so the most recent connection state is delivered on registration. Each state reaches
     * the handler after a one-second delay instead of being applied here. On connect, a type-12
     * event also replaces bleDevice and enables notifications again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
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
                if (bus.getType() == 12) {
                    bleDevice = bus.getBleDevice();
                    // Stops here when the event carries no device; the status message is already
                    // queued by then.
                    if (bleDevice == null) return;
                    BluetoothManage.getInstance().indicate(bleDevice,
                            "",
                            "",
                            12);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Unregistering in onDestroy rather than with the view keeps a single registration across view
     * recreation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops pending Volley requests and pauses music when the view goes away, before the
     * superclass tears it down.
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
     * Any device deletion pauses music, whichever device was removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus busBean) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Handles notifications of type 12. Bytes 8 and 9 hold the countdown minute and second, byte
     * 15 holds the battery reading, and certain countdown values also drive the session's end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType()==12){
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged!=null){
                minute=characteristicChanged[8];
                second=characteristicChanged[9];
                // The reading is capped at 0x29 (41), divided by 10, and mapped linearly from 3.3
                // to 4.1 onto 0 to 100. For example, 37 gives 3.7 and (0.4 / 0.8) * 100 = 50.
                // Readings below 33 give a negative percent, which lands in the lowest icon band.
                int power=(characteristicChanged[15]>0x29)?0x29:characteristicChanged[15];
                double voltage = ((double) power) / 10;
                double percent = ((voltage - 3.3) / 0.8) * 100;
                int powerInt=(int)percent;
                Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);

                // Bands are: above 75, above 50, above 25, and anything else. The value 50 from
                // the example selects the above-25 icon.
                if (powerInt>75&&powerInt<=100){
                    drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                }
                if (powerInt>50&&powerInt<=75){
                    drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);
                }
                if (powerInt>25&&powerInt<=50){
                    drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);
                }
                if (powerInt<=25){
                    drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
                }

                tvDianlang.setCompoundDrawablePadding(10);//设置文字与图片间隔
                int w = drawable.getMinimumWidth();
                int h = drawable.getMinimumHeight();
                // setCompoundDrawables uses the drawable's own bounds, so they must be set; here
                // the image is shrunk by 20 and 35 pixels from its minimum size.
                drawable.setBounds(0, 0, w - 20, h - 35);
                tvDianlang.setCompoundDrawables(null,drawable,null,null);//图片放在文字上方
                TextPrefixHelper.setPrefixedText(powerInt,"", tvDianlang);

                String minuteStr,secondStr;
                // Values under 10 get a leading zero, so minute 5 and second 7 show as 05 and 07.
                minuteStr = minute< 10 ? "0" + minute : minute +"";
                secondStr = second< 10? "0" + second : second +"";
                TextJoinHelper.setJoinedText(minuteStr,"",secondStr, tvDingshi);
                // A countdown at minute 12 marks the device as running even if the start button
                // was not used on this screen.
                if (minute==12){
                    isRun=true;
                }
                // At exactly 11:30 the membrane request is queued, once for each notification that
                // carries that time.
                if (minute==11&&second==30){
                    addMembrane();
                }
                // At 0:01 the session ends. The run flags and start button reset and music is
                // paused and stopped. createDevData then builds the record, which is updated or
                // inserted according to isInsert before SuccessActivity opens with it.
                if (minute==0&&second==1){
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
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
