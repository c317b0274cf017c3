/*
 * Controls a type-10 Bluetooth device from a fragment. The user picks one of three modes and a
 * gear from 1 to 16, and start or stop writes a 20-byte command through BluetoothManage.
 * Connection state arrives as sticky ConnectBus events and is shown on a label by a handler one
 * second later; a successful connection turns on the device's notifications. Each IndicateBus
 * packet updates a level icon, a percentage and a minute:second countdown. At 11:30 it posts one
 * network request, and at 0:01 it ends the session, stores a per-day DeviceDataBean through
 * greenDAO and opens SuccessActivity. The isRun flag, copied into DevicesFragment.isRun, decides
 * whether mode and gear taps are sent to the device.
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

public class BeautyBraFragment extends Fragment implements View.OnClickListener {

    private String TAG = "PleuraFragment";
    private View view;
    private TextView tv_action;
    private TextView tvDianlang, tvDingshi, tvDangwei;
    private RelativeLayout rlRufang, rlRounie, rlShutong;
    private ImageView ivXuanzeRufang, ivXuanzeRounie, ivXuanzeShutong;

    /**
     * Last known connection state: 0 failed, 1 connecting, 2 connected, 3 disconnected. It starts
     * from the arguments and is then overwritten by each ConnectBus event; the connect label only
     * retries when it is not 2.
     */
    private int state;
    private CheckBox cbMusic;
    private TextView tvBleConnect;
    private ImageView ivJian, ivAction, ivJia;
    /**
     * Index into the first dimension of the ZNYF mode and gear tables: rl_rufang sets 0,
     * rl_shutong sets 1 and rl_rounie sets 2.
     */
    private int model = 0;//(0:乳房护理;1:疏通护理;2:柔腻呵护)；
    /**
     * True while the fragment treats the device as running, and only then do mode and gear taps
     * write to the device. It is set by start or by a packet reporting minute 12. It is cleared by
     * stop, connection failure, disconnect and the 0:01 packet.
     */
    private boolean isRun = false;
    private String mac;
    private Context context;
    private BleDevice bleDevice;
    private ConnectBus connectBus;
    /**
     * Gear index from 0 to 15, shown to the user as 1 to 16, used as the second index into the
     * gear tables.
     */
    private int speedGear/*档位*/ = 0;
    /**
     * Command buffer reused for every write. Index 5 is set to 1 on start and 0 on stop, index 8
     * holds the gear byte and index 9 the mode byte. No other slot is written here, so the rest
     * stay zero.
     */
    byte[] bytes = new byte[20];
    byte[] newBytes = {0,0,0,0};
    private boolean isHunhe = true;

    /**
     * Volley queue created in onCreateView and stopped in onDestroyView.
     */
    RequestQueue mQueue;


    /**
     * Applies connection-state messages that onConnectBle posts one second late. The getContext()
     * checks cover a fragment that detached during that delay; in that case the label gets empty
     * text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://连接失败
                    isRun =false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1://连接中
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2://连接成功
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                case 3://断开连接
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    // Besides the label, a disconnect resets the shared DevicesFragment.isRun and
                    // unchecks the music box, whose listener then pauses playback.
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
     * Read once when the fragment is built, so every record this instance saves is filed under
     * that day, even if the session crosses midnight.
     */
    private String date = DateUtil.getDate();
    private DeviceDataBean deviceDataBean;
    private boolean isInsert;
    private DaoSession daoSession;
    /**
     * Countdown last reported by the device, taken from packet bytes 8 and 9.
     */
    byte minute;
    byte second;

    /**
     * 生成模拟数据
     */
    private void createDevData() {
        int water = 0;//干前含水量
        int elasticity = 0;//干前弹力
        int softBefore = 0;//干前柔韧度
        int tightBefore = 0;//干前紧致度
        int melanin = 0;//色素沉积
        // The number of stored type-10 records for this mac (size) picks the random tables. Under
        // 11 it uses the *10 tables, 11 to 90 the *1190 tables, and 91 or more the *91180 tables.
        List<DeviceDataBean> devDataBeans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(10)).list();
        int size = devDataBeans.size();
        // With no history, it builds a new record to insert, using base water 30 and base
        // elasticity 50.
        if (devDataBeans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(10);
            deviceDataBean.setDate(date);
            water = 30;
            elasticity = 50;
            softBefore = CustomConstants.before_soft10[CustomConstants.getRandom2()];//1-10次随机
            tightBefore = CustomConstants.before_tight10[CustomConstants.getRandom2()];//1-10次随机
            melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
        } else {
            // Takes the last record in list order. If it carries today's date, that same object is
            // reused and later updated, keeping one record per mac per day; otherwise a new record
            // is made for insertion.
            DeviceDataBean beanOld = devDataBeans.get(devDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            String dateOld = beanOld.getDate();
            if (date.equals(dateOld)) {
                deviceDataBean = beanOld;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(10);
                isInsert = true;
            }
            // Water and elasticity carry over from the previous record, so each session starts
            // from the last stored values.
            water = beanOld.getBefore_water();
            elasticity = beanOld.getBefore_elasticity();
            if (size < 11) {//1-10次随机
                // When today's record is reused, half of its stored before_soft value is added to
                // the table value. For example, a table value of 20 and a stored value of 30 give
                // 20 + 15 = 35. Tightness follows the same rule.
                softBefore = isInsert ? CustomConstants.before_soft10[CustomConstants.getRandom2()] + 0 : CustomConstants.before_soft10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_soft() / 2;
                tightBefore = isInsert ? CustomConstants.before_tight10[CustomConstants.getRandom2()] + 0 : CustomConstants.before_tight10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {//最多90次
                softBefore = isInsert ? CustomConstants.before_soft1190[CustomConstants.getRandom3()] + 0 : CustomConstants.before_soft1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_soft() / 2;
                tightBefore = isInsert ? CustomConstants.before_tight1190[CustomConstants.getRandom3()] + 0 : CustomConstants.before_tight1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;

                melanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                softBefore = isInsert ? CustomConstants.before_soft91180[CustomConstants.getRandom3()] + 0 : CustomConstants.before_soft91180[CustomConstants.getRandom3()] + deviceDataBean.getBefore_soft() / 2;
                tightBefore = isInsert ? CustomConstants.before_tight91180[CustomConstants.getRandom3()] + 0 : CustomConstants.before_tight91180[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;

                melanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }
        }
        // Before-water is the carried base plus one entry from the reduce table; after-water is
        // then built on top of that result.
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());//0-40随机
        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());//0-20随机
        deviceDataBean.setBefore_soft(softBefore);
        deviceDataBean.setBefore_tight(tightBefore);
        deviceDataBean.setBefore_melanin(melanin);
        // After values are half the new before value (integer division) plus a table entry. For
        // example, a before_soft of 35 gives 17 plus an entry. A size of 0 also falls into this
        // first branch.
        if (size < 11) {
            deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
        } else {
            deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
        }
    }

    /**
     * Binds the views and wires their listeners. It reads `view`, so it must run after inflation
     * in onCreateView.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is the one place music starts or pauses. Start, stop, disconnect
                // and countdown end all just call setChecked, and playback follows through this
                // listener.
                if (isChecked) {
                    //开始播放音乐
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        //暂停播放音乐
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not connected, it tries each "@"-separated address in mac. Each pass
                // replaces the shared loading dialog, and connectBle is skipped while
                // DevicesFragment.isConnecting is true.
                if (state != 2){
                    String[] split = mac.split("@");
                    for (String s : split) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        //发起连接
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s, 10);
                        }
                    }
                }
            }
        });
        // The first label text comes from the state passed in the arguments, before any event
        // arrives.
        switch (state) {
            case 0://连接失败
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1://连接中
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2://连接成功
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3://断开连接
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }

        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Shows speedGear + 1, so gear 0 reads as 1.
        String content = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(content);

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);

        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlShutong.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }


    /**
     * Puts state, mac and the Parcelable ConnectBus into the argument bundle, which onCreate reads
     * back.
     */
    public static BeautyBraFragment newInstance(int state, String mac, ConnectBus connectBus) {
        BeautyBraFragment fragment = new BeautyBraFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beauty_bra, container, false);

        daoSession = MyApplication.getInstance().getDaoInstant();
        // onCreateView can run again on the same instance while registration lasts until
        // onDestroy, and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // If the passed-in bus already holds a type-10 device, notifications are turned on right
        // away instead of waiting for onConnectBle.
        if (connectBus != null && connectBus.getType() == 10) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "", "", 10);
            }
        }

        // A new queue is made for each view, and addData posts its request each time the view is
        // created.
        mQueue = Volley.newRequestQueue(context);
        addData();

        return view;
    }


    /**
     * Being sticky, this receives the latest ConnectBus as soon as the fragment registers, so
     * state catches up with connections made earlier. Label updates always go through the handler
     * with a 1000 ms delay.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0://连接失败
                isRun =false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1://连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2://连接成功
                handler.sendEmptyMessageDelayed(2, 1000);
                // On connect, notifications are turned on again for a type-10 device so
                // IndicateBus packets keep arriving.
                if (connectBus.getType() == 10) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 10);
                    }
                }
                break;
            case 3://断开连接
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            //暂停播放音乐
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The queue and music belong to the view, so both stop when the view goes. The fragment
        // itself and its EventBus registration stay until onDestroy.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            //暂停播放音乐
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus datas) {
        // Ignores packets meant for other device types.
        if (datas.getType() == 10) {
            byte[] data = datas.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(data));
            if (data != null) {
                minute = data[8];
                second = data[9];
                byte dl = data[15];
                // Capping dl at 41 keeps power at most 100: (4.1 - 3.3) / 0.8 * 100 = 100. A dl of
                // 37 gives 50, and any dl under 33 gives a negative power, which falls into the
                // lowest bucket.
                if (dl > 41) {
                    dl = 41;
                }
                int power = (int) ((dl / 10.0 - 3.3) / 0.8 * 100);
                Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                // Picks one of four icons in 25-point steps: 0 to 25, 26 to 50, 51 to 75 and 76 to
                // 100.
                if (power <= 25) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
                }
                if (power > 25 && power <= 50) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);
                }
                if (power > 50 && power <= 75) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);
                }
                if (power > 75 && power <= 100) {
                    drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                }
                tvDianlang.setCompoundDrawablePadding(10);//drawable与文字之间的间距
                // Shrinks the icon's intrinsic size by 20 in width and 35 in height before placing
                // it above the text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() - 20, drawable.getMinimumHeight() - 35);//-35竖直方向上的间距
                tvDianlang.setCompoundDrawables(null, drawable, null, null);
                TextPrefixHelper.setPrefixedText(power, "", tvDianlang);

                // Pads to two digits, so minute 5 and second 7 show as "05" and "07".
                String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                String secondStr = second < 10 ? "0" + second : "" + second;
                TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
                // A packet reporting minute 12 marks the device as running, so later mode and gear
                // taps get written.
                if (minute == 12) {
                    isRun = true;
                }

                // Each packet reporting exactly 11:30 posts the addMembrane request.
                if (minute == 11 && second == 30) {
                    addMembrane();
                }
                // The 0:01 packet ends the session: it resets the run flags, button and music,
                // then builds the record. createDevData must come first because it sets both
                // deviceDataBean and isInsert, which decide between update and insert.
                if (minute == 0 && second == 1) {
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        //暂停播放音乐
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

    public void addMembrane() {
        // Queues the request that APPUtils builds for this mac with type 10.
        mQueue.add(APPUtils.addMembrane(context, mac, 10));
    }

    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 10));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_rufang) {//乳房护理 （0:乳房护理;1:疏通护理;2:柔腻呵护）
            isHunhe = false;
            model = 0;
            speedGear = 0;//手动控制时让档位置0
            // Uses the ZNYF_F tables when devicesBean's name is empty and the ZNYF tables
            // otherwise. Byte 9 takes the mode byte and byte 8 the gear byte.
            bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
            String content = String.format(getString(R.string.dangwei), speedGear + 1);
            tvDangwei.setText(content);
            // Choosing a mode resets the gear to 0. The command is written only while running;
            // otherwise it waits in bytes until start.
            if (isRun) {
                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
            }
            ivXuanzeRufang.setVisibility(View.VISIBLE);
            ivXuanzeRounie.setVisibility(View.GONE);
            ivXuanzeShutong.setVisibility(View.GONE);
        } else if (id == R.id.rl_rounie) {//柔腻呵护
            isHunhe = false;
            model = 2;
            speedGear = 0;//手动控制时让档位置0
            bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
            String content = String.format(getString(R.string.dangwei), speedGear + 1);
            tvDangwei.setText(content);
            if (isRun) {
                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
            }
            ivXuanzeRufang.setVisibility(View.GONE);
            ivXuanzeRounie.setVisibility(View.VISIBLE);
            ivXuanzeShutong.setVisibility(View.GONE);
        } else if (id == R.id.rl_shutong) {
            isHunhe = false;
            model = 1;
            speedGear = 0;//手动控制时让档位置0
            bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
            String content = String.format(getString(R.string.dangwei), speedGear + 1);
            tvDangwei.setText(content);
            if (isRun){
                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
            }
            ivXuanzeRufang.setVisibility(View.GONE);
            ivXuanzeRounie.setVisibility(View.GONE);
            ivXuanzeShutong.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_jian) {
            // Minus does nothing at gear 0. For example, gear 3 becomes 2 and the label changes
            // from 4 to 3.
            if (speedGear != 0) {
                speedGear--;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                String content = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(content);
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
            }
        } else if (id == R.id.iv_action) {
            // Refreshes the mode and gear bytes from the current model and speedGear before
            // choosing between start and stop.
            bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];//模式
            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];//档
            // Start sets flag byte 5 to 1 and resets the gear to 0, so byte 8 is computed again
            // for gear 0. Checking cbMusic starts music through its listener, and the command is
            // always written.
            if (!isRun) {
                bytes[5] = 0x01;
                speedGear = 0;
                isRun = true;
                DevicesFragment.isRun = isRun;

                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];//模式
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];//档
                String content = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(content);
                tv_action.setText(getString(R.string.stopPause));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                cbMusic.setChecked(true);
                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
            } else {
                // Stop sets byte 5 to 0 and keeps the current mode and gear bytes. Unchecking
                // cbMusic pauses music before the command is written.
                bytes[5] = 0x00;
                DevicesFragment.isRun = false;
                isRun = false;
                tv_action.setText(getString(R.string.action));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                cbMusic.setChecked(false);
                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
            }
        } else if (id == R.id.iv_jia) {
            // Plus does nothing at gear 15. For example, gear 14 becomes 15 and the label shows
            // 16; the modulo keeps the index within 0 to 15.
            if (speedGear != 15) {
                speedGear = ((speedGear + 1) % 16);
                String content = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(content);//现在档位
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
            }
        }

    }
}
