/*
 * Drives a Bluetooth LE mask device from one screen: it shows the connection state, lets the user
 * pick one of four modes and a gear from 1 to 16, starts or stops a session, and reads the
 * countdown and battery level the device reports. Connection changes arrive as sticky ConnectBus
 * events and reach the label through a handler after a one-second delay; device notifications
 * arrive as IndicateBus events. Every command is a byte frame kept in a field (bytes, bytesF or
 * newBytes), edited in place and written whole, and checks on the shared
 * DevicesFragment.devicesBean name decide which frame format a click uses. When the countdown
 * reaches its end point, createDevData builds a skin record that is inserted or updated through
 * the greenDAO session, and SuccessActivity opens with it. onCreateView must run before any click
 * or event handler, since it sets the view fields, context, daoSession and the Volley queue those
 * handlers use.
 */
package com.torsavik.cosmetology.fragment;

import android.annotation.SuppressLint;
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
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.ByteUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.torsavik.cosmetology.base.CustomConstants.*;

/**
 * 面膜机
 */
public class MaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used when the bytesF start or stop frame is logged and when the saved record is
     * logged at the end of a session.
     */
    private String TAG = MaskFragment.class.getSimpleName();
    /**
     * Connection state, first from the "state" argument and then from each ConnectBus; values 0 to
     * 3 map to the fail, connecting, connected and disconnected labels, and the label click tries
     * to reconnect whenever the value is not 2.
     */
    private int state;
    /**
     * Device address string; it may hold several addresses joined by "@", which the label click
     * splits to connect each one, while the database query in createDevData and the Volley
     * requests use the whole string.
     */
    private String mac;
    /**
     * Connection event passed in the arguments; onCreateView takes bleDevice from it when its type
     * is 0.
     */
    private ConnectBus connectBus;
    /**
     * Target of every write, indicate and notify call; set from the argument event or from a
     * sticky ConnectBus with state 2 and type 0, and null until one of those arrives.
     */
    private BleDevice bleDevice;
    /**
     * Record built by createDevData at the end of a session, then written with update or insert
     * according to isInsert and handed to SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;
    private View view;
    private TextView tvBleConnect, tvDingshi, tvDangwei, tvDianlang, tvAction;
    /**
     * The four mode rows; each one is handled in onClick and sets the mode for the frame format in
     * use.
     */
    private RelativeLayout rlHunhemoshi, rlJinghua, rlDaoru, rlShuhuan;
    /**
     * Selection markers for the four mode rows; each mode click shows its own marker and hides the
     * other three.
     */
    private ImageView ivXuanzeHunhe, ivXuanzeJinghua, ivXuanzeDaoru, ivXuanzeShuhuan, ivJian, ivJia, ivAction;
    /**
     * Hosting activity, captured in onCreateView; used for drawables, the shared VoicePlayer, the
     * Volley queue and launching SuccessActivity, so it is null until the view is created.
     */
    private Context context;
    /**
     * Request queue created in onCreateView and stopped in onDestroyView; addData and addMembrane
     * only enqueue onto it.
     */
    RequestQueue mQueue;
    private CheckBox cbMusic;
    /**
     * Mode index, 0 to 3, used as the first index into every mode and gear table; set by the mode
     * rows and by the automatic stage changes of mixed mode in onIndicateBus.
     */
    private int model = 0;
    /**
     * Whether a session is running; the start button toggles it, the handler clears it on failure
     * or disconnection, and the end of the countdown clears it. Mode and gear clicks write to the
     * device only while it is true; otherwise they just edit the frame.
     */
    private boolean isRun = false;
    private DaoSession daoSession;
    /**
     * Gear index, 0 to 15, shown to the user as 1 to 16; every mode change and every start reset
     * it to 0.
     */
    private int speedGear = 0;
    /**
     * Last countdown values decoded from a notification; the mixed-mode row reads minute to choose
     * the stage to switch to while a session runs.
     */
    byte minute, second;
    //写入设备的数据
    byte[] bytes = new byte[20];
    /**
     * Frame in the alternate format: index 9 holds the mode code, index 8 the gear code and index
     * 5 the run flag (1 to start, 0 to stop). The other 20-byte frame above, bytes, keeps framing
     * bytes at 0, 1 and 8, the mode code at 2, the gear code at 3 and the run flag at 7.
     */
    byte[] bytesF = new byte[20];
    /**
     * Four-byte frame: index 0 is set to 0xE1 by the mode rows and the start button, index 1 holds
     * the mode code, index 2 the gear code and index 3 the run flag. Because it is a field, later
     * writes reuse whatever header an earlier click stored.
     */
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    /**
     * Mixed-mode flag: only the mixed row sets it true, and the other rows and some start paths
     * set it false; while it is true, onIndicateBus changes the mode itself at fixed countdown
     * points.
     */
    private boolean isHunhe = true;
    /**
     * Set by createDevData: true when the record is new and must be inserted, false when today's
     * last record is reused and must be updated.
     */
    private boolean isInsert = false;

    /**
     * Day string taken once, when the fragment object is created, so a session that runs past
     * midnight is still dated and matched by that earlier day.
     */
    private String date = DateUtil.getDate();

    /**
     * Turns connection states into label text on the thread that created the fragment;
     * onConnectBle posts what values 0 to 3 with a one-second delay. Each getString is guarded by
     * getContext because getString needs an attached fragment, and a delayed message can arrive
     * after the fragment has detached.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                case 3:
                    // A disconnection also ends the session on screen: the action label and icon
                    // go back to the start state, the shared DevicesFragment.isRun and the local
                    // isRun are cleared, and unchecking cbMusic pauses playback through its
                    // listener.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    tvAction.setText(getContext() == null ? "" : getString(R.string.action));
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
     * Registers for events before the view exists, so the sticky ConnectBus is delivered during
     * registration, then reads state, mac and connectBus from the arguments; with no arguments all
     * three keep their defaults of 0, null and null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }

    }

    /**
     * Inflates the layout, fetches the shared DaoSession and registers with EventBus only if
     * needed, because onDestroyView unregisters while the fragment itself lives on, and EventBus
     * refuses a second registration of the same subscriber.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mask, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // context must be set before initView's listeners can fire and before the Volley queue
        // below is built from it.
        context = getActivity();
        initView();
        // When the argument event has type 0, its device becomes the write target; when the
        // device-name check matches, the starting mode becomes 2.
        if (connectBus != null && connectBus.getType() == 0) {
            bleDevice = connectBus.getBleDevice();
            if (DevicesFragment.devicesBean.getDName().equals("")) {
                model = 2;
            }
        }
        // The queue has to exist before addData, which enqueues on it right away.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    //创建初始的设备数据
    private void createDevData() {
        // Loads every stored type-0 record for this mac. The list size picks one of three value
        // tiers (up to 10 records, 11 to 90, and 91 or more), and the last element is treated as
        // the latest record. The size counts records before the new one is saved.
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac),DeviceDataBeanDao.Properties.Type.eq(0)).list();
        int devDataBSize = deviceDataBeans.size();
        // Baselines that the before values are derived from; each branch below fills them.
        int elasticity=0,fair=0,tight=0,water=0,oil=0;
        // With no history the record is new: the three skin values come straight from the
        // first-tier tables, and water and oil start from the fixed bases 30 and 55.
        if(deviceDataBeans.size()==0){       //如果未查询到当前设备的数据
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setDate(date);
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(0);
            elasticity = before_mianmo_elasticity10[getRandom2()];
            fair = before_fair10[getRandom2()];
            tight = before_tight10[getRandom2()];
            water = 30;
            oil = 55;
        }else{    //设备已有记录
            DeviceDataBean lastDeviceData = deviceDataBeans.get(deviceDataBeans.size()-1);
            deviceDataBean = new DeviceDataBean();
            // On the same day as the last record, that record object itself is reused, so the
            // setters below change the stored row and isInsert false leads to an update; on a
            // different day a fresh record is built and later inserted.
            if(date.equals(lastDeviceData.getDate())){  //判断是否是当天的数据
                deviceDataBean = lastDeviceData;
                isInsert = false;
            }else{
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(0);
                isInsert = true;
            }
            // Water and oil carry on from the last record's before values, whether or not that
            // record is from today.
            water = lastDeviceData.getBefore_water();
            oil = lastDeviceData.getBefore_oil();
            // Within a tier, a first record of the day takes a table value directly, while a
            // repeat on the same day adds half the previous value using integer division: a
            // previous elasticity of 41 gives 41/2 = 20, plus the table entry.
            if(devDataBSize<11){
                if(isInsert){   //判断是否是当天第一次测
                    elasticity = before_mianmo_elasticity10[getRandom2()];
                    fair = before_fair10[getRandom2()];
                    tight = before_tight10[getRandom2()];
                }else{  //受之前的影响
                    elasticity = lastDeviceData.getBefore_elasticity()/2+before_mianmo_elasticity10[getRandom2()];
                    fair = lastDeviceData.getBefore_fair()/2+before_fair10[getRandom2()];
                    tight = lastDeviceData.getBefore_tight()/2+before_tight10[getRandom2()];
                }
            }else if (devDataBSize>10&&devDataBSize<91){
                if(isInsert){   //判断是否是当天第一次测
                    elasticity = before_mianmo_elasticity1190[getRandom3()];
                    fair = before_fair1190[getRandom3()];
                    tight = before_tight1190[getRandom3()];
                }else{  //受之前的影响
                    elasticity = lastDeviceData.getBefore_elasticity()/2+before_mianmo_elasticity1190[getRandom3()];
                    fair = lastDeviceData.getBefore_fair()/2+before_fair1190[getRandom3()];
                    tight = lastDeviceData.getBefore_tight()/2+before_tight1190[getRandom3()];
                }
            }else{
                if(isInsert){   //判断是否是当天第一次测
                    elasticity = before_mianmo_elasticity91180[getRandom3()];
                    fair = before_fair91180[getRandom3()];
                    tight = before_tight91180[getRandom3()];
                }else{  //受之前的影响
                    elasticity = lastDeviceData.getBefore_elasticity()/2+before_mianmo_elasticity91180[getRandom3()];
                    fair = lastDeviceData.getBefore_fair()/2+before_fair91180[getRandom3()];
                    tight = lastDeviceData.getBefore_tight()/2+before_tight91180[getRandom3()];
                }
            }
        }
        //测前测后数值
        deviceDataBean.setBefore_water(water+reduce[getRandomReduce()]);//使用之前的水分
        // Before water is the baseline plus a reduce entry, and after water adds getRandom40 on
        // top; oil is built the other way, with before oil subtracting a reduce entry and after
        // oil subtracting getRandom20. With a water baseline of 30 and a reduce entry r, before
        // water is 30 + r.
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water()+getRandom40());//使用之后的水分
        deviceDataBean.setBefore_oil(oil-reduce[getRandomReduce()]);//使用前的油分
        deviceDataBean.setAfter_oil(deviceDataBean.getBefore_oil()-getRandom20());//使用后的油分
        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setBefore_fair(fair);
        deviceDataBean.setBefore_tight(tight);
        //把使用之后的膜面皮肤数据存进去
        if(devDataBSize<11){
            deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity()+before_mianmo_elasticity10_after[getRandom6()]);
            deviceDataBean.setAfter_fair(deviceDataBean.getBefore_fair()+before_fair10_after[getRandom6()]);
            deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight()+before_tight10_after[getRandom6()]);
        }else if (devDataBSize>10&&devDataBSize<91){
            deviceDataBean.setAfter_elasticity(before_mianmo_elasticity1190_after[getRandom4()]);
            deviceDataBean.setAfter_fair(before_fair1190_after[getRandom4()]);
            deviceDataBean.setAfter_tight(before_tight1190_after[getRandom4()]);
        }else{
            deviceDataBean.setAfter_elasticity(before_mianmo_elasticity91180_after[getRandom3()]);
            deviceDataBean.setAfter_fair(before_fair91180_after[getRandom3()]);
            deviceDataBean.setAfter_tight(before_tight91180_after[getRandom3()]);
        }
    }

    /**
     * Binds the views and listeners inside onCreateView, after inflation. The checkbox listener
     * drives the shared VoicePlayer, so when the start and stop paths check or uncheck cbMusic
     * from code, the music also starts or pauses, but only when the checked state actually
     * changes.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) { //播放
                    VoicePlayer.getVoicePlayer(context).play();
                } else { //暂停
                    // Pausing is skipped when nothing is playing.
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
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
        // Clicking the connection label retries while the state is not connected. For each
        // "@"-separated address it replaces any shared loading dialog with a new one and asks
        // BluetoothManage to connect, unless DevicesFragment.isConnecting shows a connection
        // already under way; with two addresses, the second dialog replaces the first.
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String nmac : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(nmac, 0);
                        }

                    }
                }

            }
        });
        // Initial label from the argument state; any value outside 0 to 3 leaves the label as laid
        // out.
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
        // The label shows speedGear + 1, so gear index 0 appears as 1.
        String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
        tvDangwei.setText(currentDangwei);
        rlHunhemoshi = view.findViewById(R.id.rl_hunhemoshi);
        rlJinghua = view.findViewById(R.id.rl_jinghua);
        rlDaoru = view.findViewById(R.id.rl_daoru);
        rlShuhuan = view.findViewById(R.id.rl_shuhuan);
        // The mode rows and the three buttons all route to onClick below.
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
     * Handles the mode rows, the start button and the gear buttons. Each mode row follows one
     * pattern: the device-name checks pick one of four frame formats (bytesF at 9 and 8, bytes
     * with the ZNMM tables, bytes with the MIANMO tables, or newBytes at 1 and 2), then the mode
     * index is set, the gear goes back to 0, the label updates, the frame is written if required,
     * and only that row's marker is shown.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_hunhemoshi:      //混合模式
                // Mixed mode differs by format: the ZNMM and bytesF branches pick a single mode,
                // while the MIANMO and newBytes branches set isHunhe so that a running countdown
                // switches modes by itself.
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = ZNMM_MIANMO_MODEL[model];
                    bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    if (isRun) {
                        model = 0;
                        speedGear = 0;
                        bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                        bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                        String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(currentDangwei);
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = true;
                    // When idle, mode 0 is written straight away, even though no session runs.
                    // While running, the stage follows the minutes left: 8 to 11 gives mode 0, 4
                    // to 7 gives mode 1 and below 4 gives mode 2, so at minute 6 mode 1 is sent.
                    // At minute 12 none of the three ranges matches and nothing is written.
                    if (!isRun) {
                        model = 0;
                        speedGear = 0;
                        bytes[2] = MIANMO_MODEL[model];
                        bytes[3] = MIANMO_BYTES[model][speedGear];
                        String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(currentDangwei);
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    } else {
                        if (minute < 12 && minute >= 8) {
                            model = 0;
                            speedGear = 0;
                            bytes[2] = MIANMO_MODEL[model];
                            bytes[3] = MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            model = 1;
                            speedGear = 0;
                            bytes[2] = MIANMO_MODEL[model];
                            bytes[3] = MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                        if (minute < 4) {
                            model = 2;
                            speedGear = 0;
                            bytes[2] = MIANMO_MODEL[model];
                            bytes[3] = MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    }

                } else {
                    isHunhe = true;
                    // For the newBytes format, an idle click writes mode 1 at once. A running
                    // click picks by minute: 0 to 3 gives 1, 4 to 7 gives 0 and 8 or more gives 2,
                    // matching the stage changes in the third layout of onIndicateBus, where this
                    // format counts elapsed time.
                    if (!isRun) {
                        model = 1;
                        speedGear = 0;
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = NEW_MIANMO_MODEL[model];
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                        String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(currentDangwei);
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    } else {
                        // These running branches do not set newBytes[0]; they send whatever header
                        // the frame already holds from an earlier start or mode click.
                        if (minute < 4 && minute >= 0) {
                            model = 1;
                            speedGear = 0;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            model = 0;
                            speedGear = 0;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                        if (minute >= 8) {
                            model = 2;
                            speedGear = 0;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    }

                }
                ivXuanzeHunhe.setVisibility(View.VISIBLE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Purification row: mode 0 in every format except bytesF, which uses mode 1; the
            // change is written only while running.
            case R.id.rl_jinghua:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                    bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = ZNMM_MIANMO_MODEL[model];
                    bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = MIANMO_MODEL[model];
                    bytes[3] = MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Import row: mode 1 in every format except bytesF, which uses mode 2; the change is
            // written only while running.
            case R.id.rl_daoru:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                    bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = ZNMM_MIANMO_MODEL[model];
                    bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = MIANMO_MODEL[model];
                    bytes[3] = MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Soothing row: mode 2 for both bytes formats and mode 3 for bytesF and newBytes; the
            // change is written only while running.
            case R.id.rl_shuhuan:
                if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                    bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = ZNMM_MIANMO_MODEL[model];
                    bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = MIANMO_MODEL[model];
                    bytes[3] = MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", newBytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.VISIBLE);
                break;
            // Start and stop toggle. The outer device-name check sends the bytesF format to the
            // last else branch, and the inner checks choose among the other three formats.
            // Stopping writes the current mode and gear with run flag 0 and resets the screen.
            // Starting sets run flag 1, resets the gear to 0 and re-encodes it, switches the
            // screen to running, checks cbMusic so music plays, writes the frame, and then
            // subscribes to device updates so onIndicateBus starts receiving the countdown.
            case R.id.iv_action:
                if (!DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        isHunhe = false;
                        model = 2;
                        // The framing bytes at indices 0, 1 and 8 and the mode and gear codes are
                        // refreshed on every toggle, so the frame is complete even if no mode row
                        // was clicked before.
                        bytes[0] = (byte) 0xDE;
                        bytes[1] = 0x09;
                        bytes[2] = ZNMM_MIANMO_MODEL[model];
                        bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                        bytes[8] = (byte) 0xED;
                        if (isRun) {
                            bytes[7] = 0;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            DevicesFragment.isRun = false;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        } else {
                            bytes[7] = 1;
                            speedGear=0;
                            bytes[2] = ZNMM_MIANMO_MODEL[model];
                            bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            isRun = true;
                            DevicesFragment.isRun = true;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            tvAction.setText(getString(R.string.stopPause));
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                            // The indicate subscription follows the start frame; the newBytes and
                            // bytesF paths call notify instead.
                            BluetoothManage.getInstance().indicate(bleDevice, "",
                                    "", 0);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[0] = (byte) 0xDE;
                        bytes[1] = 0x09;
                        bytes[2] = MIANMO_MODEL[model];
                        bytes[3] = MIANMO_BYTES[model][speedGear];
                        bytes[8] = (byte) 0xED;
                        if (isRun) {
                            bytes[7] = 0;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            DevicesFragment.isRun = false;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        } else {
                            bytes[7] = 1;
                            speedGear = 0;
                            bytes[2] = MIANMO_MODEL[model];
                            bytes[3] = MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            isRun = true;
                            DevicesFragment.isRun = true;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            tvAction.setText(getString(R.string.stopPause));
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                            BluetoothManage.getInstance().indicate(bleDevice, "",
                                    "", 0);
                        }
                    } else {
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = NEW_MIANMO_MODEL[model];
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            newBytes[3] = 0;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            DevicesFragment.isRun = false;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        } else {
                            newBytes[3] = 1;
                            speedGear = 0;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(currentDangwei);
                            isRun = true;
                            DevicesFragment.isRun = true;
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            tvAction.setText(getString(R.string.stopPause));
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                            BluetoothManage.getInstance().notify(bleDevice, "",
                                    "", 0);
                        }

                    }
                } else {
                    // In the bytesF format, mode and gear are re-encoded before the run flag at
                    // index 5 is set, so a stop frame carries the current settings.
                    isHunhe = false;
                    bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                    bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        bytesF[5] = 0;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        // Logs the device name together with the frame in hex before writing it.
                        Log.i(TAG, DevicesFragment.devicesBean.getDName() + "" + ByteUtils.byteArrayTo16String(bytesF));
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                    } else {
                        bytesF[5] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytesF[9] = ZNMM_F_MIANMO_MODEL[model];
                        bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                        String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(currentDangwei);
                        tvAction.setText(getString(R.string.stopPause));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        Log.i(TAG, DevicesFragment.devicesBean.getDName() + "" + ByteUtils.byteArrayTo16String(bytesF));
                        BluetoothManage.getInstance().write(bleDevice, "",
                                "", bytesF);
                        // notify is skipped while no device has been received.
                        if (bleDevice != null) {
                            BluetoothManage.getInstance().notify(bleDevice, "",
                                    "", 0);
                        }
                    }
                }

                break;
            // Raises the gear up to index 15, shown as 16; at 15 the click does nothing, and from
            // 14 a click gives 15 and the label 16. Only the gear byte of the chosen format
            // changes, and it is written only while running; an idle change stays in the frame,
            // and the start path resets the gear to 0 before sending.
            case R.id.iv_jia:
                if (speedGear != 15) {
                    speedGear = (speedGear + 1) % 16;
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytesF);
                        }
                    } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    } else {
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    }
                }
                break;
            // Lowers the gear down to index 0, shown as 1; at 0 the click does nothing. Otherwise
            // the same format choice and running-only write apply as for the increase button.
            case R.id.iv_jian:
                if (speedGear != 0) {
                    speedGear--;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String currentDangwei = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(currentDangwei);
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytesF[8] = ZNMM_F_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytesF);
                        }
                    } else if (DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = ZNMM_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    } else if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        bytes[3] = MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", bytes);
                        }
                    } else {
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Ends event delivery when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the latest connection event posted before registration is also delivered on
     * registration. The state field changes at once, while the label change goes through the
     * handler after one second; a connected event of type 0 also replaces bleDevice, so later
     * writes go to the newly connected device.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                handler.sendEmptyMessageDelayed(0, 1 * 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1 * 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1 * 1000);
                if (connectBus.getType() == 0) {
                    bleDevice = connectBus.getBleDevice();
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1 * 1000);
                break;
        }
    }

    /**
     * Decodes device notifications for the device shown here: it uses only type 0 events whose
     * address equals the first "@"-part of the shared devicesBean address, and it ignores a null
     * payload. The device-name checks pick one of three payload layouts; each sets the battery
     * icon and text and shows the time as mm and ss, and at a fixed point it ends the session by
     * saving a record and opening SuccessActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 0 && DevicesFragment.devicesBean.getDeviceMac().split("@")[0].equals(indicateBus.getDeviceMac())) {
            byte[] indicate = indicateBus.getCharacteristicChanged();
            if (indicate != null) {
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("")) {
                        // First layout: minutes at index 8, seconds at 9, battery at 15, each read
                        // as a signed byte.
                        minute = indicate[8];
                        second = indicate[9];
                        byte electrovolt = indicate[15];
                        // Battery percent: the raw value is capped at 41, divided by 10, reduced
                        // by 3.3 and scaled by 0.8 to 100, mapping 33 to 41 onto 0 to 100. For
                        // example, 37 gives (3.7 - 3.3) / 0.8 * 100 = 50, which falls in the 26 to
                        // 50 bucket and shows icon 2. Values below 33 give a negative percent and
                        // take the lowest icon.
                        int percent = (int) ((((electrovolt <= 41 ? electrovolt : 41) / 10.0) - 3.3) / 0.8 * 100);

                        if (percent <= 25) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            float textSize = DensityUtils.sp2px(context, 20);
                            // setCompoundDrawables draws with the drawable's own bounds, so each
                            // icon is first sized here to a 20 sp square.
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 25 && percent <= 50) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 50 && percent <= 75) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 75 && percent <= 100) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);
                        String minuteStr, secondStr;
                        // Single digits get a leading zero, so minute 5 shows as "05".
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = minute + "";
                        }
                        if (second < 10) {
                            secondStr = "0" + second;
                        } else {
                            secondStr = second + "";
                        }
                        TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
                        // A report of minute 12 sets isRun, so mode and gear clicks from then on
                        // write to the device.
                        if (minute == 12) {
                            isRun = true;
                        }
                        // At 0:01 left the session ends: the screen and shared flag reset, music
                        // is paused and stopped, a record is built and saved, and SuccessActivity
                        // opens with it.
                        if (minute == 0 && second == 1) {
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            cbMusic.setChecked(false);
                            // createDevData must run before the insert or update, because it sets
                            // both deviceDataBean and isInsert.
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                            } else {
                                daoSession.insert(deviceDataBean);
                            }
                            daoSession.queryBuilder(DevicesBean.class).list();
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                        // At 11:30 left, addMembrane enqueues the membrane request, and the
                        // handler returns.
                        if (minute == 11 && second == 30) {
                            addMembrane();
                            return;
                        }
                    } else {
                        // Second layout: battery at index 4, minutes at 5 and seconds at 6; the
                        // battery goes through the same percent formula and icon buckets as the
                        // first layout.
                        byte electrovolt = indicate[4];
                        int percent = (int) ((((electrovolt <= 41 ? electrovolt : 41) / 10.0) - 3.3) / 0.8 * 100);
                        if (percent <= 25) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 25 && percent <= 50) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 50 && percent <= 75) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 75 && percent <= 100) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            float textSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        minute = indicate[5];
                        second = indicate[6];
                        byte modelSelect = indicate[7];
                        TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);

                        String minuteStr, secondStr;
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = minute + "";
                        }
                        if (second < 10) {
                            secondStr = "0" + second;
                        } else {
                            secondStr = second + "";
                        }
                        TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
                        // Minute 12 sets isRun, and the end step at 0:01 below runs only while
                        // isRun is true, so a session first seen at its 12-minute mark is still
                        // closed here.
                        if (minute == 12) {
                            isRun = true;
                        }

                        // In this layout addMembrane is called at 11:45 left and again at 11:30
                        // left.
                        if (minute == 11 && second == 45) {
                            addMembrane();
                        }
                        // Mixed-mode stages count down: at 7:59 left mode 1 is sent and at 3:59
                        // left mode 2, keeping the current gear. With the mixed row starting in
                        // mode 0, a 12-minute run goes through modes 0, 1 and 2 in four-minute
                        // stages.
                        if (minute == 7 && second == 59) {
                            if (isHunhe) {
                                model = 1;
                                bytes[2] = MIANMO_MODEL[model];
                                bytes[3] = MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "",
                                        "", bytes);
                            }
                        } else if (minute == 3 && second == 59) {
                            if (isHunhe) {
                                model = 2;
                                bytes[2] = MIANMO_MODEL[model];
                                bytes[3] = MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "",
                                        "", bytes);
                            }
                        } else if (minute == 0 && second == 1) {

                            if (isRun) {
                                DevicesFragment.isRun = false;
                                isRun = false;
                                tvAction.setText(getString(R.string.action));
                                ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                    VoicePlayer.getVoicePlayer(context).pause();
                                    VoicePlayer.getVoicePlayer(context).stop();
                                }
                                cbMusic.setChecked(false);
                                createDevData();
                                if (!isInsert) {
                                    daoSession.update(deviceDataBean);
                                    Log.i(TAG, "");
                                } else {
                                    // insert returns the new row id, which is logged.
                                    long insert = daoSession.insert(deviceDataBean);
                                    Log.i(TAG, insert + "");
                                }
                                SuccessActivity.launch(context, deviceDataBean);
                            }
                        }
                        if (minute == 11 && second == 30) {
                            addMembrane();
                            return;
                        }
                    }
                } else {
                    // Third layout: index 4 is a battery level, read unsigned and bucketed
                    // directly: 0 to 2 shows icon 1, 3 to 5 icon 2, 6 to 8 icon 3 and 9 icon 4.
                    // Any other value leaves the icon as it was, and the raw level is used as the
                    // text.
                    int electrovolt = indicate[4] & 0xff;
                    if (electrovolt <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        float textSize = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 2 && electrovolt <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        float textSize = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 5 && electrovolt <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        float textSize = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (electrovolt > 8 && electrovolt <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        float textSize = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // The time is a 16-bit big-endian count of seconds in indices 5 and 6, split
                    // into minutes and seconds; bytes 0x01 and 0x2C give 256 + 44 = 300, shown as
                    // 05:00.
                    int time = (indicate[5] & 0xff) * 256 + (indicate[6] & 0xff);
                    minute = (byte) (time / 60);
                    second = (byte) (time % 60);
                    byte modelSelect = indicate[3];
                    TextPrefixHelper.setPrefixedText(electrovolt, "", tvDianlang);
                    String minuteStr, secondStr;
                    if (minute < 10) {
                        minuteStr = "0" + minute;
                    } else {
                        minuteStr = minute + "";
                    }
                    if (second < 10) {
                        secondStr = "0" + second;
                    } else {
                        secondStr = second + "";
                    }
                    TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
                    // Here the clock counts up: 0:01 marks the session as running, mixed mode
                    // changes to mode 0 at 3:59 and to mode 2 at 7:59, and 11:59 ends the session
                    // if it is running. A run started from the mixed row therefore goes through
                    // modes 1, 0 and 2.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }
                    if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 0;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    } else if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            newBytes[1] = NEW_MIANMO_MODEL[model];
                            newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "",
                                    "", newBytes);
                        }
                    } else if (minute == 11 && second == 59) {
                        if (isRun) {
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            cbMusic.setChecked(false);
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                                Log.i(TAG, "");
                            } else {
                                long insert = daoSession.insert(deviceDataBean);
                                Log.i(TAG, insert + "");
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    }
                    // In this layout the membrane request goes out at 0:30 elapsed.
                    if (minute == 0 && second == 30) {
                        addMembrane();
                    }
                }

            }
        }

    }

    /**
     * Enqueues the request that APPUtils builds for this mac with type 0; onCreateView calls it
     * once per view creation, after the queue exists.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 0));
    }

    /**
     * Enqueues the membrane request built by APPUtils.addMembrane; only the countdown points in
     * onIndicateBus call it, and those arrive after onCreateView has built the queue.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 0));
    }

    /**
     * Deleting a device pauses the shared music player if it is playing; the run state and the
     * target device stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) { //暂停
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }


    /**
     * Before the view goes, stops the request queue so it processes no more requests, unregisters
     * from EventBus and pauses the music; if the view is built again, onCreateView registers again
     * and creates a new queue.
     */
    @Override
    public void onDestroyView() {
        mQueue.stop();
        EventBus.getDefault().unregister(this);
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) { //暂停
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

}
