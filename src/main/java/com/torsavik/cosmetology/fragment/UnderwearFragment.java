/*
 * Drives one Bluetooth device through a screen of start/stop, gear and mode controls, and records
 * a session when the device's countdown ends. onCreate reads state, mac and connectBus from the
 * arguments set by newInstance. onCreateView registers with EventBus, wires the widgets in
 * initView, starts indicate on the device and posts an addData request. Each click edits the
 * 20-byte command buffer (byte 5 start/stop, byte 8 gear, byte 9 mode) and sends it with
 * BluetoothManage.write. ConnectBus events update the connection label through a one-second
 * delayed handler. IndicateBus packets update battery and time, and at 00:01 createDevData builds
 * a DeviceDataBean that is saved through daoSession and shown in SuccessActivity; run flags, the
 * loading dialog and devicesBean are shared as static fields of DevicesFragment.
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
 * 内衣详情fragment
 */
public class UnderwearFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every widget from it, so it must be
     * assigned first.
     */
    private View view;
    private Context context;
    private String TAG = UnderwearFragment.class.getSimpleName();
    /**
     * Connection code from the arguments, then replaced by each ConnectBus event: 0 failed, 1
     * connecting, 2 connected, 3 disconnected; the label click does nothing while it is 2.
     */
    private int state;
    /**
     * May hold several addresses joined by "@", which the label click splits; the whole string is
     * also the key for the database query and the APPUtils requests.
     */
    private String mac;
    private ConnectBus connectBus;
    //开始暂停
    private TextView tv_action;
    private ImageView ivAction, ivJian, ivJia;
    private TextView tvDianlang, tvDingshi, tvDangwei, tvBleConnect;
    private RelativeLayout rlRufang, rlRounie, rlShutong;
    private ImageView ivXuanzeRufang, ivXuanzeRounie, ivXuanzeShutong;
    private CheckBox cbMusic;
    /**
     * Mode index set by the three mode rows (rl_rufang 0, rl_shutong 1, rl_rounie 2); it indexes
     * the MODEL tables and is the first index of the BYTES tables.
     */
    private int model = 0;//当前模式
    private boolean isRun = false;// 运行中
    /**
     * Ranges 0 to 15 and is shown as speedGear + 1, so gear 0 appears as 1 and gear 15 as 16.
     */
    private int speedGear = 0;//当前挡位
    /**
     * Command buffer reused for every write; this class sets only indices 5, 8 and 9, so the other
     * bytes keep their initial zeros.
     */
    byte[] bytes = new byte[20];//发送数据
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};

    RequestQueue mQueue;//后台请求队列

    private DeviceDataBean deviceDataBean;//后台数据库操作bean
    private DaoSession daoSession;//后台数据库操作
    private boolean isHunhe = true;//当前模式是混合模式

    /**
     * Read once when the instance is created; createDevData compares it with the date of the last
     * stored record to choose between update and insert.
     */
    private String date = DateUtil.getDate(); //当前系统日期
    /**
     * Set by createDevData; onIndicateBus reads it right after that call to decide between update
     * and insert, and createDevData itself uses it to choose the soft/tight formulas.
     */
    private boolean isInsert = false; //是否需要插入新数据，默认否
    /**
     * Target of every write; it is set from the argument ConnectBus in onCreateView or from a
     * later connected event.
     */
    private BleDevice bleDevice;

    /**
     * Applies connection states on the main thread with the same codes as state; each case checks
     * getContext() because messages arrive one second after posting, when the fragment may already
     * be detached.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    isRun = false;
                    //连接失败
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 1:
                    //连接中
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    //已连接
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                case 3:
                    //已断开连接
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    // A disconnect clears the run flags both here and in DevicesFragment and
                    // restores the start icon and text.
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.home_but_y66_def));
                    }
                    // Unchecking runs the checkbox listener, which pauses the player if it is
                    // playing.
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * 处理后台数据库
     */
    private void createDevData() {
        //根据mac和type条件查询数据库中数据的集合
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(11)).list();
        // Number of stored records for this mac with type 11; it selects the table set: up to 10
        // records uses the 10 tables, 11 to 90 uses the 1190 tables, and 91 or more uses the 91180
        // tables, e.g. size 50 takes before_soft1190.
        int size = deviceDataBeans.size();
        // With no records, soft, tight and melanin are overwritten from tables, so only water 30
        // and elasticity 50 remain as starting baselines.
        int beforesoft = 100;
        int beforetight = 100;
        int beforemelanin = 100;
        int beforewater = 30;
        int beforeelasticity = 50;
        // First session for this device: a new row with isInsert true.
        if (deviceDataBeans.size() == 0) {
            isInsert = true;//后台没有当前日期数据
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(11);
            deviceDataBean.setDate(date);
            beforesoft = before_soft10[getRandom2()];
            beforetight = before_tight10[getRandom2()];
            beforemelanin = before_melanin10[getRandom2()];
        } else {
            //存在当前设备数据以当前设备最后一天的数据为基准
            DeviceDataBean lastDeviceData = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // Same date: the stored entity is reused, so daoSession.update later overwrites
            // today's row; a different date builds a fresh row to insert.
            if (date.equals(lastDeviceData.getDate())) {
                //后台有当前日期数据
                deviceDataBean = lastDeviceData;//使用后台最后一次存留数据
                isInsert = false;
            } else {
                //后台没有当前日期数据
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(11);
                isInsert = true;//后台没有当前日期数据
            }
            // Water and elasticity carry forward from the last record whether or not it is from
            // today.
            beforewater = lastDeviceData.getBefore_water();
            beforeelasticity = lastDeviceData.getBefore_elasticity();

            if (size < 11) {
                if (isInsert) {
                    beforesoft = before_soft10[getRandom2()];
                    beforetight = before_tight10[getRandom2()];
                } else {
                    // Updating today's row halves the previous value and adds a table entry with
                    // integer division, e.g. previous soft 81 and entry 40 give 81 / 2 + 40 = 80.
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + before_soft10[getRandom2()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + before_tight10[getRandom2()];
                }
                beforemelanin = before_melanin10[getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    beforesoft = before_soft1190[getRandom3()];
                    beforetight = before_tight1190[getRandom3()];
                } else {
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + before_soft1190[getRandom3()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + before_tight1190[getRandom3()];
                }
                beforemelanin = before_melanin1190[getRandom3()];
            } else {
                if (isInsert) {
                    beforesoft = before_soft91180[getRandom3()];
                    beforetight = before_tight91180[getRandom3()];
                } else {
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + before_soft91180[getRandom3()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + before_tight91180[getRandom3()];
                }
                beforemelanin = before_melanin91180[getRandom3()];
            }
        }
        // Water starts from the carried value plus a reduce entry; the after water and after
        // elasticity add the getRandom40() and getRandom20() results to the before values.
        deviceDataBean.setBefore_water(beforewater + reduce[getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + getRandom40());
        deviceDataBean.setBefore_elasticity(beforeelasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + getRandom20());
        deviceDataBean.setBefore_soft(beforesoft);
        deviceDataBean.setBefore_tight(beforetight);
        deviceDataBean.setBefore_melanin(beforemelanin);

        // The after values are first taken straight from the tables; for a new row soft and tight
        // are then replaced by half the before value plus a table entry, while melanin always
        // stays a plain table value.
        if (size < 11) {
            deviceDataBean.setAfter_soft(before_soft10_after[getRandom6()]);
            deviceDataBean.setAfter_tight(before_tight10_after[getRandom6()]);
            deviceDataBean.setAfter_melanin(before_melanin10_after[getRandom6()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft10_after[getRandom4()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight10_after[getRandom4()]);
            }
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(before_soft1190_after[getRandom4()]);
            deviceDataBean.setAfter_tight(before_tight1190_after[getRandom4()]);
            deviceDataBean.setAfter_melanin(before_melanin1190_after[getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft1190_after[getRandom4()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight1190_after[getRandom4()]);
            }
        } else {
            deviceDataBean.setAfter_soft(before_soft91180_after[getRandom3()]);
            deviceDataBean.setAfter_tight(before_tight91180_after[getRandom3()]);
            deviceDataBean.setAfter_melanin(before_melanin91180_after[getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + before_soft91180_after[getRandom4()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + before_tight91180_after[getRandom4()]);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //开启关闭音乐
        cbMusic = view.findViewById(R.id.cb_music);
        // Calls to setChecked from onClick, the handler and onIndicateBus also pass through here,
        // so music follows the run state as well as the user's taps.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying())
                        VoicePlayer.getVoicePlayer(context).pause();
                }
            }
        });
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) {
                    return; //当前已经连接
                }
                // Each "@"-separated address gets its own attempt; the shared loading dialog is
                // dismissed and recreated on each pass so only one is visible, e.g. "A@B" runs
                // twice. The dialog is shown even when DevicesFragment.isConnecting skips
                // connectBle.
                String[] split = mac.split("@");
                for (String s : split) {
                    if (DevicesFragment.loadingDialog != null) {
                        DevicesFragment.loadingDialog.dismiss();
                    }
                    DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                    DevicesFragment.loadingDialog.show();
                    if (!DevicesFragment.isConnecting) {
                        BluetoothManage.getInstance().connectBle(s, 11);
                    }
                }
            }
        });
        // Shows the state passed in the arguments at once; any value outside 0 to 3 leaves the
        // label text from the layout.
        switch (state) {
            case 0:
                //连接失败
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                //连接中
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                //已连接
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                //已断开连接
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The gear label shows the one-based gear number.
        String format1 = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(format1);
        //选中三个模式的图
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        //模式
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlShutong = view.findViewById(R.id.rl_shutong);
        // The mode rows and the three buttons all go to onClick, which switches on the view id.
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        //减法
        ivJian = view.findViewById(R.id.iv_jian);
        //开始暂停
        ivAction = view.findViewById(R.id.iv_action);
        //加法
        ivJia = view.findViewById(R.id.iv_jia);
        //减法
        ivJian.setOnClickListener(this);
        //开始暂停
        ivAction.setOnClickListener(this);
        //加法
        ivJia.setOnClickListener(this);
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

    public UnderwearFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values under the keys that onCreate reads back; because they travel as fragment
     * arguments, they are restored when the framework recreates the fragment.
     */
    public static UnderwearFragment newInstance(int state, String mac, ConnectBus connectBus) {
        UnderwearFragment fragment = new UnderwearFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_underwear, container, false);
        // Registration is guarded because onCreateView can run again on the same instance while
        // registration lasts until onDestroy. A sticky ConnectBus is delivered during register,
        // before initView, but its label change goes through the handler one second later, when
        // tvBleConnect exists.
        daoSession = MyApplication.getInstance().getDaoInstant();
        if (!EventBus.getDefault().isRegistered(this)) {
            //加主线程的订阅
            EventBus.getDefault().register(this);   //订阅
        }
        // Kept for the player, drawables and Volley; it is set before initView because the
        // checkbox listener uses it.
        context = getContext();
        initView();
        // Only a connectBus of type 11 starts indicate here; the resulting packets come back as
        // IndicateBus events.
        if (connectBus != null) {
            if (connectBus.getType() == 11) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "", "", 11);
                }
            }
        }
        // A new request queue is created for each view and stopped in onDestroyView; addData then
        // posts at once, so every view creation sends one request.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * 增加数据
     */
    public void addData() {
        // Sends the request built by APPUtils.addData for this mac and type 11 through the view's
        // queue.
        mQueue.add(APPUtils.addData(context, mac, 11));
    }

    /**
     * 增加数据
     */
    public void addMembrane() {
        // Called from onIndicateBus when the countdown reads 11:30.
        mQueue.add(APPUtils.addMembrane(context, mac, 11));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action: //开始暂停
                // The mode and gear bytes come from the ZNYF_F tables when devicesBean has an
                // empty name, otherwise from the ZNNK tables; stopping sends the current selection
                // with byte 5 cleared.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_MODEL[model] : ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                // Starting resets the gear to 0 and recomputes both bytes, so a gear chosen while
                // stopped is replaced by gear 0; checking the music box starts playback.
                if (!isRun) {
                    //非运行中
                    bytes[5] = 0x01;//开始
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = isRun;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_MODEL[model] : ZNNK_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                    String format1 = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format1);
                    tv_action.setText(getString(R.string.stopPause));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                } else {
                    //运行中
                    bytes[5] = 0x00;//关闭
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            case R.id.iv_jia://加法
                // Returning at 15 keeps the modulo from ever wrapping, so the gear range is 0 to
                // 15.
                if (speedGear == 15) {
                    //最大值
                    return;
                }
                speedGear = (speedGear + 1) % 16;
                String format1 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(format1);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                // While stopped, the new gear byte only changes the buffer and is not sent.
                if (isRun) {
                    //运行中
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            case R.id.iv_jian://减法
                if (speedGear == 0) {
                    //最小不再执行
                    return;
                }
                speedGear -= 1;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                String format = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(format);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                if (isRun) {
                    //运行中
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            // Each mode row sets its model, resets the gear to 0, sends the new bytes only while
            // running, and shows only its own selection mark.
            case R.id.rl_rufang:
                isHunhe = false;
                model = 0;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_MODEL[model] : ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                String format2 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(format2);
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_MODEL[model] : ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                String format3 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(format3);
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong:
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_MODEL[model] : ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? ZNYF_F_BYTES[model][speedGear] : ZNNK_BYTES[model][speedGear];
                String format4 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(format4);
                if (isRun) {
                    //运行中
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 连接蓝牙
     *
     * @param connectBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        // Every event replaces state and the label, whatever its type; the label change is posted
        // with a one-second delay, so it lags the event. Failure clears isRun at once and again in
        // the handler.
        state = connectBus.getState();
        switch (state) {
            case 0:
                //连接失败
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                //连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                //连接成功
                handler.sendEmptyMessageDelayed(2, 1000);
                // Only a type 11 connection replaces bleDevice and restarts indicate, so later
                // writes go to the device that reconnected.
                if (connectBus.getType() == 11) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 11);
                    }
                }
                break;
            case 3:
                //已断开连接
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Last countdown minute and second read from an indicate packet.
     */
    byte minute;
    byte second;

    /**
     * 获取通道传回来的数据
     *
     * @param indicateBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Only type 11 packets are read: bytes 8 and 9 hold the remaining minutes and seconds, and
        // byte 15 holds the battery reading.
        if (indicateBus.getType() == 11) {
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged != null) {
                minute = characteristicChanged[8];//分钟
                second = characteristicChanged[9];//秒
                byte electricity = characteristicChanged[15];//电量
                // Readings above 41 are capped at 41. Percent = (reading / 10 - 3.3) / 0.8 * 100,
                // e.g. 37 gives about 50, which truncates to 50 and selects the two-segment icon;
                // readings under 33 give negative values and the one-segment icon.
                byte dianliang = 41;//电量上限
                if (electricity <= 41) {
                    dianliang = electricity;
                }
                double percentage = (dianliang / 10.0 - 3.3) / 0.8 * 100;
                int dianlianglv = (int) percentage;//剩余电量

                // Starts as the four-segment icon, so a value above 100 keeps it; the checks then
                // select one icon per 25 percent band.
                Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);//4格电池
                if (dianlianglv <= 25) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);//1格电池
                }
                if (dianlianglv > 25 && dianlianglv <= 50) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);//2格电池
                }
                if (dianlianglv > 50 && dianlianglv <= 75) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);//3格电池
                }
                if (dianlianglv > 75 && dianlianglv <= 100) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);//4格电池
                }
                tvDianlang.setCompoundDrawablePadding(10);
                // setCompoundDrawables draws only within the drawable's bounds, so they are set
                // first, 20 and 35 pixels smaller than its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() - 20, drawable.getMinimumHeight() - 35);
                tvDianlang.setCompoundDrawables(null, drawable, null, null);
                TextPrefixHelper.setPrefixedText(dianlianglv, "", tvDianlang);
                // Pads single digits, e.g. 5 minutes and 7 seconds show as 05 and 07.
                String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                String secondStr = second < 10 ? "0" + second : "" + second;
                TextJoinHelper.setJoinedText(minuteStr, "",secondStr, tvDingshi);
                // 0x0c is 12 minutes; reaching it sets only the local isRun flag, not
                // DevicesFragment.isRun or the buttons.
                if (minute == 0x0c) {
                    isRun = true;
                }
                // 0x0b and 0x1e are 11 and 30, so the membrane request goes out once the countdown
                // shows 11:30.
                if (minute == 0x0b && second == 0x1e) {
                    addMembrane();
                }
                // 00:01 counts as the end of the session. createDevData must run before the save
                // because it picks the row and sets isInsert; the saved bean is then passed to
                // SuccessActivity.
                if (minute == 0x00 && second == 0X01) {
                    //做完一个流程，修改运行标志位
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
                    //跳转至结束界面
                    SuccessActivity.launch(context, deviceDataBean);
                }
            }
        }
    }

    /**
     * 删除设备时暂停音乐
     *
     * @param delDeviceBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        // Pauses playback only and leaves the music checkbox as it is.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; registration outlives view recreation and ends
        // only here.
        EventBus.getDefault().unregister(this);     //反订阅
    }

    @Override
    public void onDestroyView() {
        // Stops the queue made for this view and pauses music when the view is torn down, ahead of
        // the superclass call.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }
}
