/*
 * Settings screen for the signed-in user: it shows the nickname, gender icon and photo, and sends
 * each row tap to an activity or an action. Photos move through onActivityResult: camera result
 * 3023 and gallery result 3021 both open CropImageActivity for result 3022, and the cropped path
 * is previewed and handed to PhotoUploadThread. Network replies come back through the listener
 * callbacks; each one dismisses the loading indicator and stops early if the fragment has been
 * detached. SyncEvent types 5, 9 and 0 arrive over EventBus and refresh either the profile or the
 * new-firmware dot. The bus registration made in onCreate is undone in onDestroy.
 */
package com.melvetia.fragment.menu;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseFragment;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.bean.RspBindedDevice;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.cropimage.CropUtils;
import com.melvetia.datasync.request.DeviceSyncRequest;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.device.BleObandDevice;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.DfuBleDevice;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandBleDevice2;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.AboutUsActivity;
import com.melvetia.fiiapp.ChangePwdActivity;
import com.melvetia.fiiapp.CropImageActivity;
import com.melvetia.fiiapp.DeviceSyncActivity;
import com.melvetia.fiiapp.FirmwareFixActivity;
import com.melvetia.fiiapp.LoginOrRegisterActivity;
import com.melvetia.fiiapp.O2UpgradeFirmwareActivity;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.fiiapp.RemindSetActivity;
import com.melvetia.fiiapp.SleepTimeSettingActivity;
import com.melvetia.fiiapp.T3UpgradeFirmwareActivity;
import com.melvetia.fiiapp.TargetSettingsActivity;
import com.melvetia.fiiapp.UpdatePersonalInfoActivity;
import com.melvetia.fiiapp.UpgradeFirmwareActivity;
import com.melvetia.image.BitmapDecoder;
import com.melvetia.image.PathUtils;
import com.melvetia.image.PhotoLoader;
import com.melvetia.image.ThumbnailDecoder;
import com.melvetia.listener.friend.FriendRequestListener;
import com.melvetia.listener.health.BindedDeviceListListener;
import com.melvetia.listener.health.DeviceUnbindListener;
import com.melvetia.listener.user.ProfileUpdateListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.DialogCallback;
import com.melvetia.utils.ImageLoaderUtils;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PhotoSelectListener;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.utils.chooser.ImageChooser;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 个人资料页面
 */

public class SettingsFragment extends BaseFragment implements OnClickListener,
		ActivityCallback, FriendRequestListener, BindedDeviceListListener,
		DeviceUnbindListener, ProfileUpdateListener,DialogCallback,PhotoSelectListener {
	public static SettingsFragment newInstance(int position) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", 3);
		fragment.setArguments(bundle);
		return fragment;
	}
	private Button editInfoButton;
	private RelativeLayout dataSyncLayout;
	private RelativeLayout sportDietLayout;
	private RelativeLayout remindLayout;
	private RelativeLayout alarmClockLayout;
	private RelativeLayout sleepTimeLayout;
	private RelativeLayout passwordLayout;
	private RelativeLayout aboutBandLayout;
	private RelativeLayout firmwareFixLayout;
	private TextView upgradeTip;//检测新固件
	private TextView newTip;//检测新固件用小点提示
	private RelativeLayout aboutLayout;
	private File photoFile = null;// 照片文件
	private ImageView photoImage;// 用户照片
	private TextView nickText;// 用户昵称
	private TextView remarkText;// 用户备注
	/**
	 * Set by onPhotoPicked and read when camera result 3023 arrives; if it is empty, the crop is
	 * skipped and a toast shows instead.
	 */
	private String photoPath;// 获取照片的路径
	/**
	 * Holds the last cropped path that was handed to the upload thread. It is set even when the
	 * device is offline.
	 */
	private String croppedPath;// 保存图片裁剪后的路径
	private Button logoffButton;
	private PhotoLoader photoLoader = null;
	private Drawable genderIcon;
	Dialog dialog;
	User currentUser;
	private ProfileUpdater profileUpdater;
	/**
	 * Sent as the logo in syncProfile. After a successful update it is saved on the user only when
	 * it is non-null and non-empty.
	 */
	String logoPath;
	private ServiceConnection serviceConnection = null;
	/**
	 * onBindedDeviceList sends a non-empty device list to this handler as what -100.
	 */
	Handler handler = new SettingsHandler(this);
	/**
	 * Shows the new-firmware dot when the connected device's stored version is below the limit for
	 * its type. The dots are stripped and the rest is read as a number; the limit is 117 for T2,
	 * M2 and T3 and 119 for Aurora O2. For example, "1.1.6" becomes 116, so a T2 shows the dot.
	 * The dot stays hidden with no connected device, an empty stored version or any other type.
	 */
	private void updateNewTip(){
		// The view is looked up again on every call, which also sets the field that
		// onEventMainThread uses.
		newTip = (TextView) findView(R.id.setting_tv_new);
		newTip.setVisibility(View.INVISIBLE);
		if(ObandApplication.connectedDevice!=null){
			if(ObandApplication.connectedDevice.getDeviceType().equals("T2")||"T2".equals(ObandApplication.connectedDevice.getDeviceId())||"M2".equals(ObandApplication.connectedDevice.getDeviceId())){
				String version = PrefUtils.getString(context, "hardware_t2_version");
				version = version.replaceAll("\\.", "");
				if(!TextUtils.isEmpty(version)){
					// The parse fails with NumberFormatException if anything other than a number
					// is left after the dots are stripped.
					double versionD = Double.parseDouble(version);
					if(versionD<117){
						newTip.setVisibility(View.VISIBLE);
					}else{
						newTip.setVisibility(View.INVISIBLE);
					}
				}
	
			}else if(ObandApplication.connectedDevice.getDeviceType().equals("T3")||"T3".equals(ObandApplication.connectedDevice.getDeviceId())){
				String version = PrefUtils.getString(context, "hardware_t3_version");
				version = version.replaceAll("\\.", "");
				if(!TextUtils.isEmpty(version)){
					double versionD = Double.parseDouble(version);
					if(versionD<117){
						newTip.setVisibility(View.VISIBLE);
					}else{
						newTip.setVisibility(View.INVISIBLE);
					}
				}
			}else if(ObandApplication.connectedDevice.getDeviceType().equals("Aurora O2")||"Aurora O2".equals(ObandApplication.connectedDevice.getDeviceId())){
				String version = PrefUtils.getString(context, "hardware_version");
				if(!TextUtils.isEmpty(version)){
					float versionF = Float.parseFloat(version.replaceAll("\\.", ""));
					if(versionF<119){
						newTip.setVisibility(View.VISIBLE);
					}else{
						newTip.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	/**
	 * 显示当前用户的昵称、性别和头像
	 */
	private void refreshUserInfo() {
		// With no user loaded, every view is left untouched.
		if (currentUser == null) {
			return;
		}
		nickText.setText(currentUser.getUserName());// 昵称

		// A sex of "0" picks the girl icon; any other value, null included, picks the boy icon.
		if ("0".equals(currentUser.getSex())) {// 女
			genderIcon = getResources().getDrawable(R.drawable.maingirlicon);
		} else {
			genderIcon = getResources().getDrawable(R.drawable.mainboyicon);
		}
		// setCompoundDrawables draws nothing unless bounds are set, so the icon's minimum size is
		// used.
		genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(),
				genderIcon.getMinimumHeight());
		nickText.setCompoundDrawables(null, null, genderIcon, null);

		// Reloads the user from the database so the photo below uses the latest stored logo; the
		// name and icon above came from the earlier copy.
		currentUser = databaseManager.getUser(userId);
		// 获取照片
		if (currentUser != null && currentUser.getLogo() != null) {
			String photoUrl = ImageUrlUtils.getImageUrl(getActivity(), userId, currentUser.getLogo().trim(), 4);
			// Evicting the cached copy first means a new logo stored at the same URL replaces the
			// old image.
			ImageLoaderUtils.removeFromCache(photoUrl);
			ImageLoaderUtils.displayImage(photoUrl, photoImage,ImageLoaderUtils.getDefaultOptions());
		}
	}

	/**
	 * Reloads the current user by the stored id and sends the account, weight, height, age range,
	 * logoPath, name and step distance to ProfileUpdater. The reply arrives in onProfileUpdated,
	 * which hides the loading indicator shown here.
	 */
	public void syncProfile() {
		showLoading();
		// The updater is created on the first call and reused after that.
		if (profileUpdater == null) {
			profileUpdater = new ProfileUpdater(context);
		}
		currentUser = databaseManager.getUser(PrefUtils.getString(
				getActivity(), "currentuserid"));
		// 更新用户数据
		int distance=40;
		String stepDistance=currentUser.getStepDistance();
		if(!TextUtils.isEmpty(stepDistance)){
			distance=(int) Float.parseFloat(stepDistance);
		}
		profileUpdater.updateProfile(
				PrefUtils.getString(context, "currentaccount"),
				currentUser.getWeight(), currentUser.getHeight(),
				currentUser.getAgeRange(), logoPath, 
				currentUser.getUserName(),
				distance, this);
	}

	/**
	 * 已绑定设备的查询结果
	 */
	@Override
	public void onBindedDeviceList(RspBindedDevice response) {
		// Loading is dismissed first, even if the fragment has been detached in the meantime.
		dismissLoading();
		if (getActivity() == null) {
			return;
		}
		// Only a non-empty device list reaches the handler. A null or empty list shows the
		// not-bound toast, and an error response leads to nothing further here.
		if (!isResponseError(response)) {
			if (response.getResult() != null&&response.getResult().size()>0) {
				Message msg = handler.obtainMessage();
				msg.obj = response;
				msg.what=-100;
				handler.sendMessage(msg);
			} else {
				ToastUtils.show(R.string.havenotbinddevicetxt);
			}
		}
	}

	@Override
	public void onFriendRequest(FriendRequestData data) {

	}

	@Override
	public void onDeviceUnbound(RspStringEntity response) {
		dismissLoading();
		if (getActivity() == null) {
			return;
		}
		// On success, clears the stored device id, device type and setting-dialog flag, then posts
		// a DeviceEvent of type 3 so subscribers can react to the unbinding.
		if (!isResponseError(response)) {
			ToastUtils.show(R.string.unbinddevicesuccesstxt);
			PrefUtils.putString(context, "current_device_ID", null);// 清空数据项
			PrefUtils.putString(context, "current_divice_type", null);
			PrefUtils.remove(context, "wether_show_setting_dialog");
			DeviceEvent event = new DeviceEvent();
			event.setType(3);
			EventBus.getDefault().post(event);
		}

	}

	@Override
	public void onProfileUpdated(RspStringEntity response) {
		dismissLoading();
		if (getActivity() == null) {
			return;
		}
		// On success, reloads the user and posts SyncEvent type 5. This fragment receives that
		// event itself and redraws the profile from it.
		if (!isResponseError(response)) {
			currentUser = databaseManager.getUser(PrefUtils.getString(
					getActivity(), "currentuserid"));
			if (logoPath!=null&&!"".equals(logoPath)) {
				currentUser.setLogo(logoPath);
				databaseManager.updateUser(currentUser);
			}
			ToastUtils.show(getResources()
					.getString(R.string.uploadlogosuccesstxt));
			SyncEvent syncEvent = new SyncEvent();
			syncEvent.setType(5);
			EventBus.getDefault().post(syncEvent);
		}
	}


	/**
	 * 解除绑定设备
	 * 
	 * @param account
	 * @param sn
	 */
	public void unbindDevice(String account, String sn) {
		// The reply returns to onDeviceUnbound, which hides the loading indicator shown here.
		showLoading();
		DeviceSyncRequest deviceSyncRequest = new DeviceSyncRequest(
				getActivity());
		deviceSyncRequest.unbindDevice(account, sn, this);
	}

	/**
	 * 初始控件
	 */
	@Override
	public void initViews() {
		editInfoButton = (Button) findView(R.id.settings_toeditinfobtn);// 编辑现有信息按钮
		dataSyncLayout = (RelativeLayout) findView(R.id.settings_asydatalay);// 同步数据
		sportDietLayout = (RelativeLayout) findView(R.id.settings_setsportdietlay);// 运动饮食计划
		sleepTimeLayout = (RelativeLayout) findView(R.id.settings_setsleeptimelay);// 睡眠计划
		remindLayout = (RelativeLayout) findView(R.id.settings_setremindlay);// 提醒设置
		alarmClockLayout = (RelativeLayout) findView(R.id.settings_alarmclocklay);// 闹钟
		passwordLayout = (RelativeLayout) findView(R.id.settings_setpwdlay);// 修改密码
		aboutBandLayout = (RelativeLayout) findView(R.id.settings_aboutobandlay);// 关于手环
		firmwareFixLayout = (RelativeLayout) findView(R.id.settings_firmwarefix);// 固件修复
		upgradeTip = (TextView) findView(R.id.settings_tvupgrade);// 固件升级
		TextUtils.isEmpty(PrefUtils.getString(context, "hardware_version"));
		aboutLayout = (RelativeLayout) findView(R.id.settings_aboutoband);// 关于我们
		photoImage = (ImageView) findView(R.id.settings_photoimg);
		logoffButton = (Button) findView(R.id.settings_logoffbtn);
		nickText = (TextView) findView(R.id.settings_nicktxt);
		remarkText = (TextView) findView(R.id.settings_remarktxt);
		//检测新固件提示
		updateNewTip();
		
		
		// Every clickable row shares onClick, which dispatches on the view id.
		dataSyncLayout.setOnClickListener(this);
		sportDietLayout.setOnClickListener(this);
		sleepTimeLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		aboutBandLayout.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		logoffButton.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		alarmClockLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		editInfoButton.setOnClickListener(this);
		firmwareFixLayout.setOnClickListener(this);

		// Configures the loader for 60 by 60 images, with the default photo shown while loading,
		// on error and when empty. onActivityResult uses it for http paths.
		photoLoader = new PhotoLoader(getActivity());
		photoLoader.setImageWidth(60);
		photoLoader.setImageHeight(60);
		photoLoader.setLoadingImage(R.drawable.defaultphotoicon);
		photoLoader.setErrorImage(R.drawable.defaultphotoicon);
		photoLoader.setEmptyImage(R.drawable.defaultphotoicon);
		// Fills in the profile from currentUser as it was loaded in initLayout or by an earlier
		// refresh.
		refreshUserInfo();

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void initLayout() {
		setTitleText(R.string.setting_txt);// 设置标题
		setTitleLeftVisibility(View.GONE);
		// The user is loaded here so that refreshUserInfo has something to show when the views are
		// set up.
		currentUser = databaseManager.getUser(userId);
		setContentLayout(R.layout.settings_layout, this);
	}

	@Override
	public void onPhotoPicked(String path) {
		// Only records the path; the crop starts later, when result 3023 arrives and passes this
		// path to CropImageActivity.
		photoPath = path;
	}

	/**
	 * 开始固件升级
	 */
	@Override
	public void onConfirm() {
		// Called through DialogCallback and picks the upgrade screen from the stored device type.
		// T2 and T3 each have their own activity, and any other value, including an empty or
		// missing one, opens the O2 upgrade.
		String deviceType = PrefUtils.getString(getActivity(),
				"current_divice_type");// 获取当前设备的类型
		if ("T2".equals(deviceType)) {// T2固件升级
			startActivity(new Intent(getActivity(),
					UpgradeFirmwareActivity.class));
		} else if ("T2".equals(deviceType)) {
			startActivity(new Intent(getActivity(),
					UpgradeFirmwareActivity.class));
		} else if ("T3".equals(deviceType)) {// T3固件升级
			startActivity(new Intent(getActivity(),
					T3UpgradeFirmwareActivity.class));
		} else if ("T3".equals(deviceType)) {
			startActivity(new Intent(getActivity(),
					T3UpgradeFirmwareActivity.class));
		}else {//默认为O2固件升级
			startActivity(new Intent(getActivity(),
					O2UpgradeFirmwareActivity.class));
		}
	}

	@Override
	@SuppressWarnings("static-access")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri selectedImage;
		String imagePath = null;

		// Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop changes
		// nothing.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			// The path comes from photoPath, not from the returned intent.
			case 3023:// 拍照完成
				Log.d("SettingsFragment",
						"将要进行裁剪的图片的路径是 = " + photoPath);
				if (TextUtils.isEmpty(photoPath)) {
					ToastUtils.show(R.string.getpicturefailtxt);
				} else {
					Intent mIntent = new Intent(getActivity(),CropImageActivity.class);
					mIntent.putExtra("PATH", photoPath);
					startActivityForResult(mIntent,3022);	
				}
				break;
			case 3021:// 得到从相册选择的图片，并且进行裁剪
				// The gallery returns a Uri, which ImageChooser turns into a file path before the
				// crop starts.
				selectedImage = data.getData();
				imagePath = ImageChooser.getPath(getActivity(),
						selectedImage);
				if (!CropUtils.isInvalidPath(imagePath)) {
					Intent intent = new Intent(getActivity(),CropImageActivity.class);
					intent.putExtra("PATH", imagePath);
					startActivityForResult(intent,3022);
				} else {
					ToastUtils.show(R.string.nofileinsdcardtxt);
				}
				break;
			case 3022:// 得到裁剪后的图片并显示
				// The crop activity returns the cropped file's path in the PATH extra.
				String pathFromCropActivity = data
						.getStringExtra("PATH");
				Log.d("SettingsFragment",
						"裁剪后得到的图片的路径是 = " + pathFromCropActivity);
				// The preview runs only when the device is online; offline, the photo view keeps
				// its current image and only the toast below shows.
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					if (!PathUtils.isEmpty(pathFromCropActivity)) {
						Bitmap bitmap = BitmapDecoder
								.decodeFile(pathFromCropActivity);// 读取裁剪后的图片
						if (bitmap != null) {
							photoImage.setImageBitmap(bitmap);
						} else {
							photoImage.setImageResource(R.drawable.defaultphotoicon);
							// If the file can't be decoded, the path is tried as an http URL, then
							// as a local file thumbnail, and finally as a numeric resource id. Any
							// failure along the way falls back to the default photo.
							if (pathFromCropActivity.indexOf("http://") != -1) {// 照片从网络获取
								photoLoader.setLoadType(2);
								photoLoader.loadImage(photoImage, pathFromCropActivity);
							} else if (pathFromCropActivity.indexOf("/") != -1) {

								Bitmap thumbnail = ThumbnailDecoder.getThumbnail(new File(
										pathFromCropActivity),
										1, 60, 60);
								if (thumbnail != null) {
									photoImage.setImageBitmap(thumbnail);
								} else {
									photoImage.setImageResource(R.drawable.defaultphotoicon);
								}
							} else {
								try {
									int resourceId = Integer
											.parseInt(pathFromCropActivity);
									photoImage.setImageDrawable(getResources()
											.getDrawable(resourceId));
								} catch (Exception e) {
									photoImage.setImageResource(R.drawable.defaultphotoicon);
								}
							}
						}
					} else {
						photoImage.setImageResource(R.drawable.defaultphotoicon);
					}
				}
				
				croppedPath = pathFromCropActivity;// 保存裁剪后图片的路径
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					showLoading();
					// The upload runs on its own thread while the loading indicator stays up.
					new PhotoUploadThread(this, croppedPath).start();
				} else {
					ToastUtils.show(R.string.networkisrighttxt);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Most entries only set an intent, which is started once at the end. The alarm clock entry
		// instead queries bound devices, and the answer arrives in onBindedDeviceList.
		Intent intent = null;
		switch (view.getId()) {
		// The dialog reports its choice back through this fragment's PhotoSelectListener methods,
		// such as onPhotoPicked.
		case R.id.settings_photoimg:
			AsyncUtils.showPhotoDialog(context, this);
			break;
		case R.id.settings_toeditinfobtn:
			intent = new Intent(getActivity(), UpdatePersonalInfoActivity.class);
			break;
		case R.id.settings_asydatalay:
			intent = new Intent(getActivity(), DeviceSyncActivity.class);
			break;
		case R.id.settings_setsportdietlay:
			intent = new Intent(getActivity(), TargetSettingsActivity.class);
			break;
		case R.id.settings_setremindlay:
			intent = new Intent(getActivity(), RemindSetActivity.class);
			break;
		case R.id.settings_alarmclocklay:
			String account = PrefUtils.getString(getActivity(),
					"currentaccount");
			showLoading();
			DeviceSyncRequest deviceSyncRequest = new DeviceSyncRequest(
					getActivity());
			deviceSyncRequest.getBindedDevices(account, this);
			break;
		case R.id.settings_setsleeptimelay:
			intent = new Intent(getActivity(), SleepTimeSettingActivity.class);
			break;
		case R.id.settings_setpwdlay:
			intent = new Intent(getActivity(), ChangePwdActivity.class);
			break;
		case R.id.settings_aboutobandlay:
			// 判断是否选择了设备
			String deviceId = PrefUtils.getString(getActivity(),
					"current_device_ID");// 获取当前选中的设备ID
			String deviceType=PrefUtils.getString(getActivity(),"current_divice_type");
			// A firmware upgrade needs a stored device id and type and a connected device. Only
			// T2, Aurora O2 and T3 reach the warning dialog, and confirming it leads to onConfirm.
			if (TextUtils.isEmpty(deviceId)||TextUtils.isEmpty(deviceType)) {
				ToastUtils.show(getResources().getString(
						R.string.syncdatafirsttxt));
			} else {
				if(ObandApplication.connectedDevice==null){
					ToastUtils.show(getResources().getString(
							R.string.syncdatafirsttxt));
					return;
				}
				if(!"T2".equals(deviceType)&&!"Aurora O2".equals(deviceType)&&!"T3".equals(deviceType)){
					ToastUtils.show(R.string.thisdevicenotsupportotatxt);
				}else{
					AsyncUtils.showConfirmDialog(getActivity(), getResources().getString(R.string.otawarntxt), 
							getResources().getString(R.string.warningtxt),
							getResources().getString(R.string.upgradetxt) , this);
				}
			}
			break;
		case R.id.settings_firmwarefix:// 固件修复
			// Started directly, unlike the rows that go through the shared intent at the end.
			startActivity(new Intent(getActivity(), FirmwareFixActivity.class));
			break;
		case R.id.settings_aboutoband:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			break;
		// Log off clears the stored user id, token, device selection and firmware versions, and
		// stops the command queue. It deletes this user's uploaded sleep items and statistics and
		// resets the four BLE device singletons before opening the login screen.
		case R.id.settings_logoffbtn:// 注销用户
			// 清空Token
			PrefUtils.putString(getActivity(), "currentuserid", null);// 退出登录将存在本地的用户id删除
			PrefUtils.putString(getActivity(), "token", null);// 退出登录将存在本地的token删除
			CommandQueue.getInstance().shutdown();
			PrefUtils.putString(getActivity(),
					"current_device_ID", null);// 清空数据项
			PrefUtils.putString(getActivity(),
					"current_divice_type", null);
			PrefUtils.remove(context, "wether_show_setting_dialog");
			PrefUtils.remove(context, "hardware_version");
			PrefUtils.remove(context, "hardware_t2_version");
			PrefUtils.remove(context, "hardware_t3_version");
			// userId still holds the departing user here, because only the stored preference was
			// cleared above.
			databaseManager.deleteUploadedSleepItems(userId);
			databaseManager.deleteDataStatistics(userId);
			BleObandDevice.getInstance(context).reset();
			ObandBleDevice2.getInstance(context).reset();
			DfuBleDevice.getInstance(context).reset();
			GattDevice.getInstance(context).reset();
			BleObandDevice.getInstance(context).resetReadFlag(
					false);
			intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
			// finish only schedules teardown of the host activity, so the login screen is still
			// started at the end of this method.
			getActivity().finish();
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive SyncEvents; onDestroy unregisters so the bus
		// stops holding this fragment.
		EventBus.getDefault().register(this);
		initFragment();
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * EventBus delivers this on the main thread, so views can be updated here. Type 5 reloads the
	 * user from the stored id and redraws the profile, type 9 hides the firmware dot, and type 0
	 * runs the version check again.
	 */
	public void onEventMainThread(SyncEvent syncEvent) {
		if (syncEvent.getType() == 5) {
			userId = PrefUtils.getString(getActivity(),
					"currentuserid");
			if(!TextUtils.isEmpty(userId)){
				currentUser = databaseManager.getUser(userId);
			}
			refreshUserInfo();
		}
		if(syncEvent.getType()==9){
			newTip.setVisibility(View.INVISIBLE);
		}
		if(syncEvent.getType()==0){
			updateNewTip();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible );
		// Mirrors menu visibility onto the root view; when the menu is hidden the view becomes
		// GONE, so it takes no space and receives no touches.
		if(getView()!=null){
			getView().setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}
}
