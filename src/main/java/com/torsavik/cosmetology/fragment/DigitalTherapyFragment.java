/*
 * Drives the control screen for one Bluetooth device of type 15. It shows connection state,
 * battery level and a countdown, and turns the user's mode, gear and start/stop taps into a
 * 20-byte command that is written through BluetoothManage. Connection and notification data arrive
 * as EventBus events, and connection changes pass through a Handler with a one-second delay before
 * the status text changes. Each notification packet carries the remaining minutes, seconds and a
 * voltage byte. When the countdown reaches 00:01, the fragment stops, builds a DeviceDataBean with
 * createDevData, saves it through the database session and opens SuccessActivity. The run flag is
 * mirrored into DevicesFragment.isRun at every start and stop.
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
 * 描述 智能理疗fragment
 */
public class DigitalTherapyFragment extends Fragment implements View.OnClickListener {

	private String TAG = "DigitalTherapyFragment";

	private Context context;
	private View view;
	//设备连接状态： 0、未连接 1、连接中 2、已连接 3、连接断开
	private int state;
	/**
	 * Device address from the arguments; the reconnect handler splits it on "@" and connects to
	 * each part, so it may hold several addresses.
	 */
	private String mac;
	private ConnectBus connectBus;//蓝牙已经连接，进到这个界面的时候，会收到蓝牙发送过来的信号
	private TextView tvBleConnect, //蓝牙连接状态显示
			tv_action, //点击执行键显示的文字
			tvDianlang, //电量显示
			tvDingshi, //定时器时间显示
			tvDangwei; //档位
	private ImageView ivAction, //执行键
			ivXuanzeRufang, //选择乳房键
			ivXuanzeShutong, //选择舒通键
			ivXuanzeDaoru, // 选择导入键
			ivXuanzeAnmo, // 选择按摩键
			ivJian, //减键
			ivJia; //加键
	private RelativeLayout rlRufang, //乳房部分
			rlShutong, //舒通部分
			rlMaichong, //脉冲部分
			rlAnmo; //按摩部分
	private CheckBox cbMusic; //播放音乐选择框

	private DaoSession daoSession;
	private DeviceDataBean deviceDataBean;

	private BleDevice bleDevice;

	// 模式---乳房：0 ；舒痛：1 ； 脉冲：2 ； 按摩：3
	private int model = 0;
	// 标记是否正在运行
	private boolean isRun = false;
	/**
	 * Gear index kept in 0..15; the screen shows it plus one, so gears read 1..16, and it indexes
	 * the second dimension of CustomConstants.SWLF_BYTES.
	 */
	private int speedGear = 0;// 模式    挡位档位

	/**
	 * Command frame reused for every write: bytes 5 and 6 carry the on/off flag, 7 the mode byte
	 * and 8 the gear byte, and the shown code never sets any other byte.
	 */
	byte[] bytes = new byte[20];
	byte[] newBytes = {0, 0, 0, 0}; //4个字节
	private boolean isHunhe = false;
	/**
	 * Computed once when the fragment object is built, so createDevData compares stored record
	 * dates against this day rather than the time the session ends.
	 */
	private String date = DateUtil.getDate(); //获取年月日
	/**
	 * Set by createDevData and read right after it: true means the record is new and must be
	 * inserted, false means the latest stored record is reused and updated.
	 */
	private boolean isInsert = false;
	/**
	 * Created in onCreateView and stopped in onDestroyView, so addData and addMembrane only work
	 * between those two callbacks.
	 */
	RequestQueue mQueue;
	/**
	 * Last countdown values read from bytes 8 and 9 of a type-15 notification.
	 */
	byte minute;
	byte second;

	/**
	 * Fills deviceDataBean with before and after values picked from CustomConstants tables. The
	 * table tier depends on how many records this device already has: under 11, 11 to 90, or 91
	 * and more. The target record is either the newest stored one (same date, update) or a fresh
	 * one (insert). It only prepares the bean; the caller saves it according to isInsert.
	 */
	private void createDevData() {//创建设备数据...
		int before_water = 0;
		int before_elasticity = 0;
		int before_soft = 0;
		int before_tight = 0;
		//黑色素
		int before_melanin = 0;

		// All stored type-15 records for this address; the code treats the last element of the
		// list as the newest.
		List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class)
				.where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(15)).list();
		int dateNum = deviceDataBeanList.size();
		// First record ever for this device: always a new row, and dateNum stays 0, so the after
		// values below come from the first tier.
		if (deviceDataBeanList.size() == 0) {
			isInsert = true;

			deviceDataBean = new DeviceDataBean();
			deviceDataBean.setMac(mac);
			deviceDataBean.setType(15);
			deviceDataBean.setDate(date);

			before_water = CustomConstants.before_shengtou10[CustomConstants.getRandom2()];
			before_elasticity = CustomConstants.before_tanxing10[CustomConstants.getRandom2()];
			before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
			before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
			before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];

		} else {
			int lastIndex = deviceDataBeanList.size() - 1;
			DeviceDataBean deviceDataBeanDb = deviceDataBeanList.get(lastIndex);
			deviceDataBean = new DeviceDataBean();

			// A second session on the same day overwrites that day's row instead of adding one, so
			// there is at most one row per date from this path.
			if (date.equals(deviceDataBeanDb.getDate())) {//判断date是否和数据库中最新数据中日期相同，如果相同，就更新，但是日期显示的是最新数据的日期。
				deviceDataBean = deviceDataBeanDb;
				isInsert = false;
			} else {//如果不是，就添加
				deviceDataBean = new DeviceDataBean();
				deviceDataBean.setDate(date);
				deviceDataBean.setMac(mac);
				deviceDataBean.setType(15);
				isInsert = true;
			}

			int last_water = deviceDataBeanDb.getBefore_water();
			int last_elasticity = deviceDataBeanDb.getBefore_elasticity();

			// Tier choice, for example 5 records uses the 10 tables, 40 uses the 1190 tables and
			// 120 uses the 91180 tables; the random index helpers differ per table and must stay
			// within each table's length.
			if (dateNum < 11) {
				if (isInsert) {
					before_water = CustomConstants.before_shengtou10[CustomConstants.getRandom2()];
					before_elasticity = CustomConstants.before_tanxing10[CustomConstants.getRandom2()];
					before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
					before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
					before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
				} else {
					before_water = CustomConstants.before_shengtou10[CustomConstants.getRandom2()];
					before_elasticity = CustomConstants.before_tanxing10[CustomConstants.getRandom2()];
					before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
					// When updating, the tight value builds on the stored one: a stored 40 becomes
					// 20 plus a table value, so repeated same-day sessions keep folding in half of
					// the last value.
					before_tight = deviceDataBean.getBefore_tight() / 2 +
							CustomConstants.before_barthel10[CustomConstants.getRandom2()];
					before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
				}
			} else if (dateNum > 10 && dateNum < 91) {
				if (isInsert) {
					before_water = CustomConstants.before_shengtou1190[CustomConstants.getRandom3()];
					before_elasticity = CustomConstants.before_tanxing1190[CustomConstants.getRandom3()];
					before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
					before_tight = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
					before_melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
				} else {
					before_water = CustomConstants.before_shengtou1190[CustomConstants.getRandom3()];
					before_elasticity = CustomConstants.before_tanxing1190[CustomConstants.getRandom3()];
					before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
					before_tight = deviceDataBean.getBefore_tight() / 2 +
							CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
					before_melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
				}
			} else {
				if (isInsert) {
					before_water = CustomConstants.before_shengtou91180[CustomConstants.getRandom2()];
					before_elasticity = CustomConstants.before_tanxing91180[CustomConstants.getRandom2()];
					before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
					before_tight = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
					before_melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
				} else {
					before_water = CustomConstants.before_shengtou91180[CustomConstants.getRandom2()];
					before_elasticity = CustomConstants.before_tanxing91180[CustomConstants.getRandom2()];
					before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
					before_tight = deviceDataBean.getBefore_tight() / 2 +
							CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
					before_melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
				}

			}

		}

		// Before values are written only here, after the branches, so every path above must leave
		// all five locals set.
		deviceDataBean.setBefore_water(before_water);
		deviceDataBean.setBefore_elasticity(before_elasticity);
		deviceDataBean.setBefore_soft(before_soft);
		deviceDataBean.setBefore_tight(before_tight);
		deviceDataBean.setBefore_melanin(before_melanin);

		// After values use the same count tiers as the before values; the random helper chosen per
		// field also bounds which table entries can appear.
		if (dateNum < 11) {
			deviceDataBean.setAfter_water(CustomConstants.before_shengtou10_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_elasticity(CustomConstants.before_tanxing10_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
			deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
			deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
			// For a new row the after tight value is half of the before tight value just set plus
			// a table value, for example a before of 30 gives 15 plus the table entry.
			if (isInsert) {
				deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 +
						CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
			}
		} else if (dateNum > 10 && dateNum < 91) {
			deviceDataBean.setAfter_water(CustomConstants.before_shengtou1190_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_elasticity(CustomConstants.before_tanxing1190_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
			deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);
			if (isInsert) {
				deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 +
						CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
			}
		} else {
			deviceDataBean.setAfter_water(CustomConstants.before_shengtou91180_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_elasticity(CustomConstants.before_tanxing91180_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
			deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
			deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);
			if (isInsert) {
				deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 +
						CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
			}
		}

	}

	/**
	 * Binds the views and listeners. It must run after view is inflated and context is set,
	 * because the listeners and the initial status text use both.
	 */
	private void initView() {
		cbMusic = view.findViewById(R.id.cb_music);
		cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {//如果选中，开始播放音乐
					VoicePlayer.getVoicePlayer(context).play();
				} else {//如果没选中，暂停播放音乐
					if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
						VoicePlayer.getVoicePlayer(context).pause();
					}
				}
			}
		});

		tvBleConnect = view.findViewById(R.id.tv_ble_connect);//蓝牙连接状态
		tvBleConnect.setOnClickListener(new View.OnClickListener() {//重新连接
			@Override
			public void onClick(View view) {
				// Reconnect is offered only when not connected; each address part replaces the
				// loading dialog shared with DevicesFragment, and a connect is skipped while
				// DevicesFragment reports a connection already in progress.
				if (state != 2) {
					String[] split = mac.split("@");
					for (String str : split) {
						if (DevicesFragment.loadingDialog != null) {
							DevicesFragment.loadingDialog.dismiss();
						}
						DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting),
								R.mipmap.loading);
						DevicesFragment.loadingDialog.show();
						if (!DevicesFragment.isConnecting) {
							BluetoothManage.getInstance().connectBle(str, 15);
						}
					}
				}
			}
		});
		switch (state) {//连接蓝牙的状态
			case 0://未连接
				tvBleConnect.setText(getString(R.string.connect_fail));
				break;
			case 1://连接中
				tvBleConnect.setText(getString(R.string.connecting));
				break;
			case 2://已连接
				tvBleConnect.setText(getString(R.string.connect));
				break;
			case 3://已断开
				tvBleConnect.setText(getString(R.string.dis_connected));
				break;

		}
		tv_action = view.findViewById(R.id.tv_action);
		tvDianlang = view.findViewById(R.id.tv_dianlang);
		tvDingshi = view.findViewById(R.id.tv_dingshi);
		tvDangwei = view.findViewById(R.id.tv_dangwei);
		// The gear label shows speedGear plus one, so a fresh screen reads gear 1.
		String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
		tvDangwei.setText(dangwei);

		ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);//选择乳房
		ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);//选择舒痛
		ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);//选择导入
		ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);//选择按摩

		rlRufang = view.findViewById(R.id.rl_rufang);//乳房部分
		rlShutong = view.findViewById(R.id.rl_shutong);//舒痛部分
		rlMaichong = view.findViewById(R.id.rl_maichong);//脉冲部分
		rlAnmo = view.findViewById(R.id.rl_anmo);//按摩部分
		rlRufang.setOnClickListener(this);
		rlShutong.setOnClickListener(this);
		rlMaichong.setOnClickListener(this);
		rlAnmo.setOnClickListener(this);

		ivJian = view.findViewById(R.id.iv_jian);//减
		ivAction = view.findViewById(R.id.iv_action);//执行
		ivJia = view.findViewById(R.id.iv_jia);//加

		ivJian.setOnClickListener(this);
		ivAction.setOnClickListener(this);
		ivJia.setOnClickListener(this);

	}

	/**
	 * Receives the delayed connection messages posted by onConnectBle; what values 0 to 3 match
	 * the connection states listed beside state.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				//设备连接状态： 0、未连接 1、连接中 2、已连接 3、连接断开
				case 0://0 连接失败
					isRun = false;
					// The message is delivered a second after posting, when the fragment may no
					// longer be attached, so an empty string is shown instead of calling getString
					// without a context.
					tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
					break;
				case 1://1 连接中
					tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
					break;
				case 2://2 已连接
					tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
					break;
				case 3://3 已断开
					// A disconnect also resets the start button, the shared run flag and the music
					// box, so the next tap on the action key starts a new session.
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
			super.handleMessage(message);
		}
	};

	/**
	 * Packs the values into the arguments bundle so they survive re-creation; onCreate reads them
	 * back, and connectBus must be Parcelable for putParcelable.
	 */
	public static DigitalTherapyFragment newInstance(int state, String mac, ConnectBus connectBus) {
		DigitalTherapyFragment fragment = new DigitalTherapyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		bundle.putString("mac", mac);
		bundle.putParcelable("connectBus", connectBus);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, state stays 0 and mac stays null; the reconnect click would then fail
		// on mac.split.
		if (getArguments() != null) {
			state = getArguments().getInt("state");
			mac = getArguments().getString("mac");
			connectBus = getArguments().getParcelable("connectBus");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_digital_therapy, container, false);
		daoSession = MyApplication.getInstance().getDaoInstant();
		// onCreateView can run again for the same fragment while onDestroy unregisters only once,
		// so registering is guarded to avoid a second registration error.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		context = getContext();
		initView();

		// A connection passed in with type 1 starts notifications right away, so countdown and
		// battery packets can arrive without waiting for a new connect event.
		if (connectBus != null) {
			if (connectBus.getType() == 1) {
				bleDevice = connectBus.getBleDevice();
				if (bleDevice != null) {
					BluetoothManage.getInstance().indicate(bleDevice, "", "", 1);
				}
			}
		}
		// The queue needs a context, so it is made after context is set; addData then sends the
		// first request at once.
		mQueue = Volley.newRequestQueue(context);
		addData();
		return view;
	}

	/**
	 * Queues the request APPUtils.addData builds for this address and type 15.
	 */
	public void addData() {
		mQueue.add(APPUtils.addData(context, mac, 15));
	}

	/**
	 * Queues the request APPUtils.addMembrane builds; onIndicateBus calls it once, when the
	 * countdown shows 0x11 minutes and 0x1e seconds.
	 */
	public void addMembrane() {
		mQueue.add(APPUtils.addMembrane(context, mac, 15));
	}

	/**
	 * Handles the action, minus, plus and four mode keys. Each one updates bytes 7 and 8 from the
	 * current model and speedGear before writing, so the device always receives the full frame,
	 * never a single field.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_action://执行动作
				isHunhe = false;
				bytes[7] = CustomConstants.SWLF_MODEL[model];
				bytes[8] = CustomConstants.SWLF_BYTES[model][speedGear];
				// Starting sets both flag bytes to 1 and resets the gear to 0, so every session
				// begins at gear 1 whatever was chosen before.
				if (!isRun) {
					bytes[5] = 0x01;
					bytes[6] = 0x01;
					speedGear = 0;
					isRun = true;
					DevicesFragment.isRun = true;

					bytes[7] = CustomConstants.SWLF_MODEL[model];
					bytes[8] = CustomConstants.SWLF_BYTES[model][speedGear];
					String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
					tvDangwei.setText(dangwei);
					tv_action.setText(getString(R.string.stopPause));//显示当前可以点结束键
					ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
					cbMusic.setChecked(true);

					// Ticking the music box here also fires its listener, which starts playback
					// before the start frame is written.
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				} else {
					// Stopping clears both flag bytes but keeps bytes 7 and 8, so the stop frame
					// still carries the current mode and gear.
					bytes[5] = 0x00;
					bytes[6] = 0x00;
					isRun = false;
					DevicesFragment.isRun = false;
					tv_action.setText(getString(R.string.action));
					ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
					cbMusic.setChecked(false);
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				}

				break;
			case R.id.iv_jian://减法
				// The guard keeps speedGear at 1 or more before subtracting, so the result stays
				// in 0..14; a gear change is only sent while running.
				if (speedGear != 0) {
					speedGear = (speedGear - 1) < 0 ? 15 : (speedGear - 1) % 16;
					String dangwei5 = String.format(getString(R.string.dangwei), speedGear + 1);
					tvDangwei.setText(dangwei5);
					bytes[8] = CustomConstants.SWLF_BYTES[model][speedGear];

					if (isRun) {
						BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
					}
				}
				break;
			case R.id.iv_jia://加法
				// The guard stops at 15, so the plus key never wraps past the last gear.
				if (speedGear != 15) {
					speedGear = (speedGear + 1) % 16;
					String dangwei4 = String.format(getString(R.string.dangwei), speedGear + 1);
					tvDangwei.setText(dangwei4);
					bytes[8] = CustomConstants.SWLF_BYTES[model][speedGear];

					if (isRun) {
						BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
					}
				}
				break;
			// Unlike the other three modes, this one writes the frame even when not running; both
			// branches send the same bytes.
			case R.id.rl_rufang://乳房部分
				isHunhe = false;
				if (!isRun) {
					model = 0;
					speedGear = 0;
					bytes[7] = CustomConstants.SWLF_MODEL[0];
					bytes[8] = CustomConstants.SWLF_BYTES[0][0];
					String dangwei6 = String.format(getString(R.string.dangwei), speedGear + 1);
					tvDangwei.setText(dangwei6);
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				} else {
					model = 0;
					speedGear = 0;
					bytes[7] = CustomConstants.SWLF_MODEL[0];
					bytes[8] = CustomConstants.SWLF_BYTES[0][0];
					String dangwei7 = String.format(getString(R.string.dangwei), speedGear + 1);
					tvDangwei.setText(dangwei7);
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);

				}
				ivXuanzeRufang.setVisibility(View.VISIBLE);
				ivXuanzeShutong.setVisibility(View.GONE);
				ivXuanzeDaoru.setVisibility(View.GONE);
				ivXuanzeAnmo.setVisibility(View.GONE);
				break;
			// Choosing a mode resets the gear to 0, and the frame is sent only while running; the
			// chosen mode is otherwise used on the next start.
			case R.id.rl_shutong://舒痛部分
				isHunhe = false;
				model = 1;
				speedGear = 0;
				bytes[7] = CustomConstants.SWLF_MODEL[1];
				bytes[8] = CustomConstants.SWLF_BYTES[1][0];
				String dangwei8 = String.format(getString(R.string.dangwei), speedGear + 1);
				tvDangwei.setText(dangwei8);
				if (isRun) {
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				}
				ivXuanzeRufang.setVisibility(View.GONE);
				ivXuanzeShutong.setVisibility(View.VISIBLE);
				ivXuanzeDaoru.setVisibility(View.GONE);
				ivXuanzeAnmo.setVisibility(View.GONE);
				break;
			case R.id.rl_maichong://脉冲部分
				isHunhe = false;
				model = 2;
				speedGear = 0;
				bytes[7] = CustomConstants.SWLF_MODEL[2];
				bytes[8] = CustomConstants.SWLF_BYTES[2][0];
				String dangwei9 = String.format(getString(R.string.dangwei), speedGear + 1);
				tvDangwei.setText(dangwei9);
				if (isRun) {
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				}
				ivXuanzeRufang.setVisibility(View.GONE);
				ivXuanzeShutong.setVisibility(View.GONE);
				ivXuanzeDaoru.setVisibility(View.VISIBLE);
				ivXuanzeAnmo.setVisibility(View.GONE);
				break;
			case R.id.rl_anmo://按摩部分
				isHunhe = false;
				model = 3;
				speedGear = 0;
				bytes[7] = CustomConstants.SWLF_MODEL[3];
				bytes[8] = CustomConstants.SWLF_BYTES[3][0];
				String dangwei10 = String.format(getString(R.string.dangwei), speedGear + 1);
				tvDangwei.setText(dangwei10);
				if (isRun) {
					BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
				}
				ivXuanzeRufang.setVisibility(View.GONE);
				ivXuanzeShutong.setVisibility(View.GONE);
				ivXuanzeDaoru.setVisibility(View.GONE);
				ivXuanzeAnmo.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Pauses the music when a device is removed; the connection itself is not touched here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)//注册方法(就是接收到消息以后，通过订阅的方式。消息以后通过此函数）
	public void onDelDeviceBus(DelDeviceBus delDeviceBus) {//删除设备

		if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
			VoicePlayer.getVoicePlayer(context).pause();
		}

	}

	/**
	 * Sticky, so the last connection event is delivered as soon as onCreateView registers, and the
	 * state field is refreshed from it.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)//注册方法(就是接收到消息以后，通过订阅的方式。消息以后通过此函数）
	public void onConnectBle(ConnectBus connectBus) {//设备连接
		state = connectBus.getState();
		switch (state) {
			//设备连接状态： 0、未连接 1、连接中 2、已连接 3、连接断开
			case 0://0 连接失败
				isRun = false;
				// The one-second delay means the status view is changed after onCreateView has run
				// initView, even when the sticky event arrives during registration.
				handler.sendEmptyMessageDelayed(0, 1000);
				break;
			case 1://1 连接中
				handler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 2://2 已连接
				handler.sendEmptyMessageDelayed(2, 1000);
				// Only type-15 connections store the device and start notifications; later writes
				// use this bleDevice, and with no device the writes have nothing to target.
				if (connectBus.getType() == 15) {
					bleDevice = connectBus.getBleDevice();
					if (bleDevice != null) {
						BluetoothManage.getInstance().indicate(bleDevice, "", "", 15);
					}
				}
				break;
			case 3://3 已断开
				handler.sendEmptyMessageDelayed(3, 1000);
				break;
		}
	}

	/**
	 * Reads each type-15 notification packet: remaining time from bytes 8 and 9 and voltage from
	 * byte 16, so a packet must hold at least 17 bytes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIndicateBus(IndicateBus indicateBus) {
		if (indicateBus.getType() == 15) {
			byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
			Log.e(TAG, Arrays.toString(characteristicChanged));
			if (characteristicChanged != null) {
				minute = characteristicChanged[8];
				second = characteristicChanged[9];
				byte voltage = characteristicChanged[16];
				// The voltage byte is capped at 41, so the percentage below cannot rise above
				// about 100.
				if (voltage > 41) {
					voltage = 41;
				}
				//大于等于（3.3  4.1）
				double volts = voltage / 10.0;
				// Maps 3.3 to 4.1 volts onto 0 to 100; for example a byte of 37 gives 3.7 volts,
				// (3.7 - 3.3) / 0.8 * 100 = 50 after truncation, and the second icon. Bytes under
				// 33 give a negative value and fall into the first icon.
				double percentage = (volts - 3.3) / 0.8 * 100;

				//换算电压为百分比
				int percent = (int) percentage;

				if (percent <= 25) {
					Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
					int size = DensityUtils.sp2px(context, 20.0F);
					drawable.setBounds(0, 0, size, size);
					tvDianlang.setCompoundDrawables(drawable, null, null, null);
				}
				if (percent > 25 && percent <= 50) {
					Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
					int size = DensityUtils.sp2px(context, 20.0F);
					drawable.setBounds(0, 0, size, size);
					tvDianlang.setCompoundDrawables(drawable, null, null, null);
				}
				if (percent > 50 && percent <= 75) {
					Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
					int size = DensityUtils.sp2px(context, 20.0F);
					drawable.setBounds(0, 0, size, size);
					tvDianlang.setCompoundDrawables(drawable, null, null, null);
				}
				if (percent > 75 && percent <= 100) {
					Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
					int size = DensityUtils.sp2px(context, 20.0F);
					drawable.setBounds(0, 0, size, size);
					tvDianlang.setCompoundDrawables(drawable, null, null, null);
				}
				// The computed percent is passed with an empty prefix to set the battery text.
				TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);

				// Values below 10 get a leading zero, so 5 minutes and 7 seconds are shown as 05
				// and 07.
				String minuteStr = minute < 10 ? "0" + minute : minute + "";

				String secondStr = "";

				secondStr = second < 10 ? "0" + second : second + "";

				TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);
				// Marks the session as running when the minute byte equals 0x12, without touching
				// the button or the shared flag.
				if (minute == 0x12) {
					isRun = true;
				}
				if (minute == 0x11 && second == 0x1e) {
					addMembrane();
				}
				// 00:01 is treated as the end of the session: the UI is reset, the music is
				// stopped, a record is built and saved, and the result screen opens. Packets that
				// repeat this time repeat all of it.
				if (minute == 00 && second == 01) {//如果时间到了……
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
					// createDevData has just set isInsert, so the record is updated when it reused
					// today's row and inserted when it is new.
					if (!isInsert) {
						daoSession.update(deviceDataBean);
					} else {
						daoSession.insert(deviceDataBean);
					}
					// The saved bean is handed to SuccessActivity to show the before and after
					// values.
					SuccessActivity.launch(context, deviceDataBean);
				}
			}
		}
	}

	/**
	 * Ends the EventBus registration made in onCreateView; after this no connection or
	 * notification events reach the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//onCreateView()方法中注册了EventBus，所以需要在onDestroy()方法中取消注册
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Stops the request queue and pauses the music before the views go away; the EventBus
	 * registration stays until onDestroy.
	 */
	@Override
	public void onDestroyView() {
		mQueue.stop();
		if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
			VoicePlayer.getVoicePlayer(context).pause();
		}

		super.onDestroyView();
	}
}
