/*
 * Shows the signed-in user's profile (name, email, phone, gender, birthday, height, weight,
 * avatar) and lets the user change everything except email and phone. Gender, birthday, height and
 * weight edits each re-read the user row from DatabaseManager and send a full profile through
 * ProfileUpdater with only one field replaced. The avatar goes from gallery or camera to a crop
 * screen, then to PhotoUploadThread, and saveProfile reports back to onProfileUpdated. A
 * successful save posts a SyncEvent of type 5, which onEvent in this same activity receives to
 * reload the user and redraw every field through refreshViews.
 */
package com.melvetia.fiiapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.cropimage.CropUtils;
import com.melvetia.database.DatabaseManager;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.event.SyncEvent;
import com.melvetia.image.BitmapDecoder;
import com.melvetia.image.PathUtils;
import com.melvetia.image.PhotoLoader;
import com.melvetia.image.ThumbnailDecoder;
import com.melvetia.listener.user.ProfileUpdateListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.ImageLoaderUtils;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PhotoSelectListener;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.utils.chooser.ImageChooser;
import com.melvetia.widget.dialog.GenderDialogBuilder;
import com.melvetia.widget.wheelview.WheelAdapterFactory;
import com.melvetia.widget.wheelview.WheelPicker;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Acts as click listener for its rows and dialogs, as ProfileUpdateListener for saveProfile and as
 * PhotoSelectListener for the photo dialog; the user and userId fields it reads and replaces are
 * inherited from BaseActivity.
 */
public class UpdatePersonalInfoActivity extends BaseActivity implements
		View.OnClickListener, ActivityCallback, ProfileUpdateListener,
		PhotoSelectListener {

	/**
	 * Header name label; refreshViews puts the gender icon on its right side.
	 */
	TextView nickLabel;

	private TextView nickValue;

	private TextView emailValue;

	private TextView phoneValue;

	TextView genderValue;

	TextView ageValue;

	TextView heightValue;

	TextView weightValue;

	private ImageView photoView;

	private RelativeLayout nickLayout;

	private RelativeLayout ageLayout;

	private RelativeLayout heightLayout;

	private RelativeLayout weightLayout;

	PopupWindow heightPopup;

	PopupWindow weightPopup;

	WheelPicker wheelView;

	private final File dcimDir = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/100MEDIA");

	/**
	 * Camera file path stored by onPhotoPicked; the 3023 result crops it and shows a toast instead
	 * if it is still empty.
	 */
	private String photoPath;

	/**
	 * Last crop result, kept so PhotoUploadThread gets the same path the preview used.
	 */
	private String croppedPath;

	private final String logTag = "kai_log";

	Drawable genderIcon;

	private PhotoLoader photoLoader;

	/**
	 * Avatar path sent by saveProfile; onProfileUpdated writes it into the stored user only when
	 * it is non-empty.
	 */
	String logoPath;

	/**
	 * Birthday text as last shown, in month/day/year form, parsed again when the age row is
	 * tapped; holds the unknown string when none is stored.
	 */
	String ageRange;

	String pendingText;

	String genderText;

	private ProfileUpdater profileUpdater;

	/**
	 * Rebuilt on each gender row tap; the male and female choices dismiss it, so they rely on it
	 * having been shown first.
	 */
	private Dialog genderDialog;

	/**
	 * Does nothing while user is null. Missing name, email, phone, gender and birthday show the
	 * unknown string; missing height or weight count as 0.0, and non-numeric stored values make
	 * Double.parseDouble throw.
	 */
	private void refreshViews() {
		if (user != null) {
			String nickName;
			if (TextUtils.isEmpty(user.getUserName())) {
				nickName = getResources().getString(R.string.unknown);
			} else {
				nickName = user.getUserName();
			}

			nickValue.setText(nickName);
			// Only "0" picks the girl icon, so an empty sex still gets the boy icon even though
			// the gender text reads unknown.
			if ("0".equals(user.getSex())) {
				genderIcon = getResources().getDrawable(R.drawable.maingirlicon);
			} else {
				genderIcon = getResources().getDrawable(R.drawable.mainboyicon);
			}
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// own minimum size.
			genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(),
					genderIcon.getMinimumHeight());
			nickLabel.setCompoundDrawables(null, null, genderIcon, null);
			nickLabel.setText(nickName);

			String emailStr;
			if (TextUtils.isEmpty(user.getEmail())) {
				emailStr = getResources().getString(R.string.unknown);
			} else {
				emailStr = user.getEmail();
			}

			emailValue.setText(emailStr);

			String mobile;
			if (TextUtils.isEmpty(user.getMobile())) {
				mobile = getResources().getString(R.string.unknown);
			} else {
				mobile = user.getMobile();
			}
			phoneValue.setText(mobile);

			String gender = user.getSex();
			String genderStr;

			if (TextUtils.isEmpty(gender)) {
				genderStr = getResources().getString(R.string.unknown);
			} else {
				// Only "1" reads as male; any other non-empty value is shown as female.
				genderStr = gender.equals("1") ? getResources().getString(
						R.string.male) : getResources().getString(
						R.string.female);
			}
			genderValue.setText(genderStr);

			if (TextUtils.isEmpty(user.getAgeRange())) {
				ageRange = getResources().getString(R.string.unknown);
			} else {
				ageRange = user.getAgeRange();
			}
			ageValue.setText(ageRange);

			String heightStr;
			if (TextUtils.isEmpty(user.getHeight())) {
				heightStr = "0.0";
			} else {
				heightStr = user.getHeight();
			}
			String weightStr;
			if (TextUtils.isEmpty(user.getWeight())) {
				weightStr = "0.0";
			} else {
				weightStr = user.getWeight();
			}

			// A non-empty unit preference means metric: height text is shown as stored and weight
			// is formatted to two places (65 gives 65.00). Otherwise both are converted, e.g. 175
			// cm gives 5.74 ft and 70 kg gives 154.32 lb.
			if (!TextUtils.isEmpty(PrefUtils.getString(UpdatePersonalInfoActivity.this,
					"unit"))) {
				heightValue.setText(heightStr + " cm");
				String kgStr = String.format("%.2f",
						Double.parseDouble(weightStr));
				weightValue.setText(kgStr + " kg");
			} else {
				// 厘米换算为英尺
				String ftStr = String.format("%.2f",
						Double.parseDouble(heightStr) * 0.03280839895013123);
				heightValue.setText(ftStr + " ft");
				// 千克换算为磅
				String lbStr = String.format("%.2f",
						Double.parseDouble(weightStr) * 2.2046224760379585);
				weightValue.setText(lbStr + " lb");
			}

			// 头像图片
			user = DatabaseManager.getUser(userId);
			// The user is reloaded by userId just for the logo; the URL is dropped from the loader
			// cache first so a newly uploaded avatar at the same address is fetched again instead
			// of the old bitmap being reused.
			if (user != null && user.getLogo() != null) {
				String photoPath = ImageUrlUtils.getImageUrl(this, userId, user.getLogo().trim(), 4);
				ImageLoaderUtils.removeFromCache(photoPath);
				ImageLoaderUtils.displayImage(photoPath, photoView, ImageLoaderUtils.getDefaultOptions());
			}
		}
	}

	int gender = 1;

	/**
	 * 初始化视图引用
	 */
	@Override
	public final void initViews() {
		nickLabel = (TextView) findViewById(R.id.settings_nicktxt);
		nickValue = (TextView) findViewById(R.id.update_tv_nick);
		emailValue = (TextView) findViewById(R.id.update_tv_email);
		phoneValue = (TextView) findViewById(R.id.update_tv_phone);
		genderValue = (TextView) findViewById(R.id.update_tv_gender);
		ageValue = (TextView) findViewById(R.id.update_tv_age);
		heightValue = (TextView) findViewById(R.id.update_tv_height);
		weightValue = (TextView) findViewById(R.id.update_tv_weight);
		photoView = (ImageView) findViewById(R.id.settings_photoimg);

		nickLayout = (RelativeLayout) findViewById(R.id.update_rel_nick);
		ageLayout = (RelativeLayout) findViewById(R.id.update_rel_age);

		heightLayout = (RelativeLayout) findViewById(R.id.update_rel_height);
		weightLayout = (RelativeLayout) findViewById(R.id.update_rel_weight);

		// Only these five views get listeners here; the gender row and the gender dialog's male
		// and female rows are not wired in this method. refreshViews runs last because it needs
		// every view found above.
		nickLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);

		photoView.setOnClickListener(this);

		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);

		refreshViews();

	}

	/**
	 * Callback for saveProfile. On success it reloads the current user, stores logoPath when set,
	 * and posts SyncEvent type 5, which also reaches onEvent below and redraws this screen; on an
	 * error response nothing is stored and only the progress dialog closes.
	 */
	@Override
	public final void onProfileUpdated(RspStringEntity entity) {
		dismissProgressDialog();
		if (!isResponseError(entity)) {
			user = DatabaseManager.getUser(PrefUtils.getString(
					UpdatePersonalInfoActivity.this, "currentuserid"));
			if (logoPath != null && !"".equals(logoPath)) {
				user.setLogo(logoPath);
				DatabaseManager.updateUser(user);
			}
			ToastUtils.show(getResources().getString(
					R.string.uploadlogosuccesstxt));

			// 发送事件
			SyncEvent profilrEvent = new SyncEvent();
			profilrEvent.setType(5);
			EventBus.getDefault().post(profilrEvent);
		}
	}



	/**
	 * Sends the birthday (BirthdaySetListener) as the age range.
	 * The daily goal is read from the user held before the reload. It defaults to 40 when empty
	 * and is cut to whole centimetres (71.12 gives 71); non-numeric text throws NumberFormatException.
	 */
	public final void updateBirthday(String birthday) {
		// Every field except the birthday comes from the freshly loaded row, so the request
		// carries the stored values rather than those read when the screen opened; user must be
		// non-null both before and after the reload.
		showProgressDialog();
		if (profileUpdater == null) {
			profileUpdater = new ProfileUpdater(context);
		}
		String cachedGoal = user.getStepDistance();
		int stepGoal = 40;
		if (!TextUtils.isEmpty(cachedGoal)) {
			stepGoal =(int) Float.parseFloat(cachedGoal);
		}

		user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));
		profileUpdater.updateProfile(PrefUtils.getString(context, "currentaccount"),
				user.getWeight(), user.getHeight(), birthday, user
						.getLogo(), user.getUserName(),
				stepGoal,
				"0".equals(user.getSex()) ? 0 : 1, new ProfileUpdateCallback(this, ProfileUpdateCallback.AGE_RANGE));
	}

	/**
	 * Stores the path that the 3023 result later crops.
	 */
	@Override
	public final void onPhotoPicked(String path) {
		photoPath = path;
	}

	/**
	 * Sends the height in cm (WheelTouchListener). Same goal defaulting and reload as
	 * updateBirthday, reported through ProfileUpdateCallback.
	 */
	public final void updateHeight(final String height) {
		// Height is sent exactly as given; weight, age range, logo, name and sex come from the
		// reloaded row. Sex goes as 0 only for "0", otherwise 1.
		showProgressDialog();
		if (profileUpdater == null) {
			profileUpdater = new ProfileUpdater(context);
		}
		String cachedGoal = user.getStepDistance();
		int stepGoal = 40;
		if (!TextUtils.isEmpty(cachedGoal)) {
			stepGoal =(int) Float.parseFloat(cachedGoal);
		}
		user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));
		profileUpdater.updateProfile(PrefUtils.getString(context, "currentaccount"),
				user.getWeight(),
				height,
				user.getAgeRange(), user
						.getLogo(), user.getUserName(),
				stepGoal,
				"0".equals(user.getSex()) ? 0 : 1, new ProfileUpdateCallback(this, ProfileUpdateCallback.HEIGHT));
	}

	/**
	 * Sends the weight in kg (WheelTouchListener). Same goal defaulting and reload as
	 * updateBirthday, reported through ProfileUpdateCallback.
	 */
	public final void updateWeight(final String weight) {
		// With a stored goal of "55.9" the cast gives 55, not 56, the same truncation the other
		// updates use.
		showProgressDialog();
		if (profileUpdater == null) {
			profileUpdater = new ProfileUpdater(context);
		}
		String cachedGoal = user.getStepDistance();
		int stepGoal = 40;
		if (!TextUtils.isEmpty(cachedGoal)) {
			stepGoal =(int) Float.parseFloat(cachedGoal);
		}
		user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));
		profileUpdater.updateProfile(PrefUtils.getString(context, "currentaccount"),
				weight,
				user.getHeight(),
				user.getAgeRange(), user
						.getLogo(), user.getUserName(),
				stepGoal,
				"0".equals(user.getSex()) ? 0 : 1, new ProfileUpdateCallback(this, ProfileUpdateCallback.WEIGHT));
	}

	/**
	 * Unlike the single-field updates it sends logoPath as the logo and reports to this activity,
	 * so onProfileUpdated handles the reply.
	 */
	public final void saveProfile() {
		showProgressDialog();
		if (profileUpdater == null) {
			profileUpdater = new ProfileUpdater(context);
		}
		String cachedGoal = user.getStepDistance();
		int stepGoal = 40;
		if (!TextUtils.isEmpty(cachedGoal)) {
			stepGoal =(int) Float.parseFloat(cachedGoal);
		}
		user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));

		profileUpdater.updateProfile(PrefUtils.getString(context, "currentaccount"),
				user.getWeight(),
				user.getHeight(),
				user.getAgeRange(), logoPath, user.getUserName(),
				stepGoal, "0".equals(user.getSex()) ? 0 : 1, this);
	}

	/** 生日设置监听器 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new BirthdaySetListener(this);

	// 供布局文件中声明的点击事件调用
	public void myOnClick(View v) {
		this.onClick(v);
	}

	/**
	 * Handles three request codes, each only on RESULT_OK: the 3021 gallery pick and the 3023
	 * camera shot both start CropImageActivity for 3022, and 3022 previews and uploads the crop. A
	 * cancelled pick or crop does nothing.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The gallery Uri is turned into a file path; an invalid path shows the no-file toast
			// and no crop starts.
			case 3021: // 从相册选择图片
				String path = ImageChooser
						.getPath(this, data.getData());
				if (!CropUtils.isInvalidPath(path)) {
					Intent cropIntent = new Intent(this,
							CropImageActivity.class);
					cropIntent.putExtra("PATH", path);
					// 将数据传递给 裁剪界面
					startActivityForResult(cropIntent,
							3022);
				} else {
					ToastUtils.show(R.string.nofileinsdcardtxt);
				}
				break;
			case 3023: // 使用记录下的图片路径进行裁剪
				Log.d(logTag, "将要进行裁剪的图片的路径是 = " + photoPath);
				// photoPath is empty if onPhotoPicked never ran for this shot; the method then
				// returns without cropping.
				if (TextUtils.isEmpty(photoPath)) {
					ToastUtils.show(R.string.getpicturefailtxt);
					return;
				}
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				cropIntent.putExtra("PATH", photoPath);
				// 将数据传递给 裁剪界面
				startActivityForResult(cropIntent, 3022);
				break;
			// The preview happens only with a network; without one the avatar view is left
			// unchanged. With a network, an empty path shows the no-SD-card toast.
			case 3022: // 裁剪完成
				String cropedPath = data.getStringExtra("PATH");
				Log.d(logTag, "裁剪后得到的图片的路径是 = " + cropedPath);
				if (NetworkUtils.isNetworkAvailable(this)) {
					if (!PathUtils.isEmpty(cropedPath)) {
						if (PathUtils.isEmpty(cropedPath)) {
							photoView
									.setImageResource(R.drawable.defaultphotoicon);
						} else {
							// 根据解码后的图片进行显示
							Bitmap bitmap = BitmapDecoder.decodeFile(cropedPath);
							// When the crop file cannot be decoded, the default icon is shown
							// first, then the path is tried as a web address, then as a bare
							// resource id, then as a local file thumbnail.
							if (bitmap == null) {
								photoView
										.setImageResource(R.drawable.defaultphotoicon);
								// 这里添判断是否为网络路径，如果是，则进行网络加载
								if (cropedPath.indexOf("http://") != -1) {
									photoLoader.setLoadType(2);
									photoLoader.loadImage(photoView, cropedPath);
								} else {
									// 获取头像resource 路径名称
									if (cropedPath.indexOf("/") == -1) {
										// A path with no slash is read as an integer resource id;
										// any parse or lookup failure falls back to the default
										// icon.
										try {
											int resource = Integer
													.parseInt(cropedPath);
											Drawable drawable = getResources()
													.getDrawable(resource);
											photoView
													.setImageDrawable(drawable);
										} catch (Exception e) {
											photoView
													.setImageResource(R.drawable.defaultphotoicon);
										}
									} else {
										// 根据此url来创建一个File文件来获取bitmap缩略图
										File file = new File(cropedPath);
										// A MINI_KIND thumbnail at 60 by 60 is tried for a local
										// file, with the default icon if none comes back.
										Bitmap myBitmap = ThumbnailDecoder
												.getThumbnail(file,
														MediaStore.Images.Thumbnails.MINI_KIND,
														60, 60);
										if (myBitmap != null) {
											photoView.setImageBitmap(myBitmap);
										} else {
											photoView
													.setImageResource(R.drawable.defaultphotoicon);
										}
									}
								}
							} else {
								photoView.setImageBitmap(bitmap);
							}
						}
					} else {
						ToastUtils.show(getResources().getString(
								R.string.nosdcardtxt));
					}
				}
				// 记录一下裁剪后的图片的路径，实现网络图片上传
				croppedPath = cropedPath;
				// The upload sits outside the preview branches above, so it starts whenever a
				// network is present; PhotoUploadThread receives the activity and croppedPath.
				// Without a network only a toast is shown.
				if (NetworkUtils.isNetworkAvailable(this)) {
					showProgressDialog();
					new PhotoUploadThread(this, croppedPath).start();
				} else {
					ToastUtils.show(R.string.networkisrighttxt);
				}

				break;
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The activity is also passed as the PhotoSelectListener, so a camera choice reaches
		// onPhotoPicked.
		case R.id.settings_photoimg: // 选择头像图片
			AsyncUtils.showPhotoDialog(this, this);
			break;
		// A new dialog is built on every tap with this activity as listener, so its male and
		// female rows land in the cases below.
		case R.id.settings_gender_layout: // 修改性别
			genderDialog = new GenderDialogBuilder(this, this).build();
			genderDialog.show();
			break;
		// Same pattern as updateHeight: goal read first, user reloaded, then a full profile with
		// sex 1 goes out with the SEX callback type. The gender field only mirrors the choice.
		case R.id.select_gender_male_layout:
			genderDialog.dismiss();
			showProgressDialog();
			String maleCachedGoal = user.getStepDistance();
			int maleStepGoal = 40;
			if (!TextUtils.isEmpty(maleCachedGoal)) {
				maleStepGoal =(int) Float.parseFloat(maleCachedGoal);
			}
			user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));
			gender = 1;
			// 更新数据保存--------------------------------------Start
			if (profileUpdater == null) {
				profileUpdater = new ProfileUpdater(context);
			}
			profileUpdater
					.updateProfile(PrefUtils.getString(context, "currentaccount"),
							user.getWeight(),
							user.getHeight(),
							user.getAgeRange(),
							user.getLogo(),
							user.getUserName(),
							maleStepGoal,
							1, new ProfileUpdateCallback(this, ProfileUpdateCallback.SEX));
			// 更新数据保存--------------------------------------End
			break;
		// Identical to the male case but sends sex 0.
		case R.id.select_gender_female_layout:
			genderDialog.dismiss();
			showProgressDialog();
			String femaleCachedGoal = user.getStepDistance();
			int femaleStepGoal = 40;
			if (!TextUtils.isEmpty(femaleCachedGoal)) {
				femaleStepGoal =(int) Float.parseFloat(femaleCachedGoal);
			}
			user = DatabaseManager.getUser(PrefUtils.getString(UpdatePersonalInfoActivity.this, "currentuserid"));
			gender = 0;
			if (profileUpdater == null) {
				profileUpdater = new ProfileUpdater(context);
			}
			profileUpdater.updateProfile(
					PrefUtils.getString(context, "currentaccount"),
					user.getWeight(),
					user.getHeight(),
					user.getAgeRange(),
					user.getLogo(),
					user.getUserName(),
					femaleStepGoal,
					0,
					new ProfileUpdateCallback(this, ProfileUpdateCallback.SEX));


			break;
		// The nick editor gets the text currently shown, which is the unknown string when no name
		// is stored.
		case R.id.update_rel_nick:
			Intent intent = new Intent(this, ModifyUserInfoActivity.class);
			intent.putExtra("intent_nick", nickValue.getText().toString());
			startActivity(intent);
			break;
		case R.id.update_rel_age:
			// ageRange is expected as month/day/year and the month is made zero-based for
			// DatePickerDialog, so "08/01/1988" gives year 1988, month 7, day 1. Other shapes keep
			// the previous birth fields, and a bad number keeps any parts parsed before it.
			if (ageRange != null && ageRange.split("/").length == 3) {
				String[] ages = ageRange.split("/");

				try {
					birthMonth = Integer.parseInt(ages[0]) - 1;
					birthDay = Integer.parseInt(ages[1]);
					birthYear = Integer.parseInt(ages[2]);
				} catch (Exception e) {

				}
			}

			DatePickerDialog picker = new DatePickerDialog(this, dateSetListener,
					birthYear, birthMonth, birthDay);

			// Max date is now, so no future birthday can be picked.
			picker.getDatePicker().setMaxDate(System.currentTimeMillis());
			picker.show();
			break;
		case R.id.update_rel_height:
			// Each popup is built once, so its range and start reflect the unit setting and height
			// at first open; later taps dismiss and show the same popup again. The shared
			// wheelView points at whichever popup was built last.
			if (heightPopup == null) {
				View popView = getLayoutInflater().inflate(
						R.layout.popupwindow_birthday, null);
				heightPopup = new PopupWindow(popView,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, true);
				wheelView = new WheelPicker(this, popView);
				WheelAdapterFactory factory = new WheelAdapterFactory(this);
				wheelView.adapter = factory.createAdapter();

				String height = user.getHeight();

				TextView tView = (TextView) popView
						.findViewById(R.id.pop_tv_title);
				tView.setText(R.string.update_height);
				int minValue;
				int maxValue;
				int defaultValue;

				String simpleHeight;
				// The metric wheel spans 30 to 240 and takes its start as an offset from minValue:
				// a height of 175.6 rounds to "176" and gives 146. Without a stored height the
				// offset is 20.
				if (!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))) {
					simpleHeight = TextUtils.isEmpty(height) ? "" : String.format("%.0f",
							Double.parseDouble(height));
					minValue = 30;
					maxValue = 240;
					defaultValue = 20;
					if (!TextUtils.isEmpty(simpleHeight)) {
						defaultValue = Integer.parseInt(simpleHeight)
								- minValue;
					}

					wheelView.initPicker(minValue, maxValue, defaultValue);
				} else {
					// The imperial wheel spans 1 to 10 feet; 175 cm is 5.74 ft, truncated to 5,
					// minus 1 gives 4.
					minValue = 1;
					maxValue = 10;
					defaultValue = 5;
					if (!TextUtils.isEmpty(height)) {
						defaultValue = (int) (Double.parseDouble(height) * 0.03280839895013123) - 1;
					}

					wheelView.initPicker(minValue, maxValue, defaultValue);
				}

				heightPopup.setAnimationStyle(R.style.more_pop_animation_style);
				// false marks this as the height wheel for WheelTouchListener; the weight popup
				// passes true.
				popView.setOnTouchListener(new WheelTouchListener(this, false));
			} else {
				// Undoes the earlier dimming before the dismiss, since dimBackground runs again
				// below for the new show.
				restoreBackground();
				heightPopup.dismiss();
			}
			dimBackground();
			heightPopup.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);

			break;
		case R.id.update_rel_weight:
			if (weightPopup == null) {
				View popView = getLayoutInflater().inflate(
						R.layout.popupwindow_birthday, null);
				weightPopup = new PopupWindow(popView,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, true);

				wheelView = new WheelPicker(this, popView);
				WheelAdapterFactory factory = new WheelAdapterFactory(this);
				wheelView.adapter = factory.createAdapter();
				TextView tView = (TextView) popView
						.findViewById(R.id.pop_tv_title);
				tView.setText(R.string.update_weight);

				int minValue;
				int maxValue;
				int defaultValue;
				String weight;
				// The metric weight wheel spans 10 to 240 with the start offset from 10: 70 kg
				// gives 60, and no stored weight gives 5.
				if (!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))) {
					minValue = 10;
					maxValue = 240;
					defaultValue = 5;
					weight = user.getWeight();
					if (!TextUtils.isEmpty(weight)) {
						defaultValue = Integer.parseInt(String.format("%.0f",
								Double.parseDouble(weight))) - minValue;
					}

					wheelView.initPicker(minValue, maxValue, defaultValue);
				} else {
					// The imperial wheel spans 10 to 300 lb; 70 kg is 154.32 lb, truncated to 154,
					// giving an offset of 144.
					minValue = 10;
					maxValue = 300;
					defaultValue = 5;
					weight = user.getWeight();
					if (!TextUtils.isEmpty(weight)) {
						defaultValue = (int) (Double.parseDouble(weight) * 2.2046224760379585) - minValue;
					}
					wheelView.initPicker(minValue, maxValue, defaultValue);
				}

				weightPopup.setAnimationStyle(R.style.more_pop_animation_style);
				popView.setOnTouchListener(new WheelTouchListener(this, true));
			} else {
				restoreBackground();
				weightPopup.dismiss();
			}
			dimBackground();
			weightPopup.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Fallback date for the picker with a zero-based month; it matches the birthday string below
	 * and is overwritten by a parsed ageRange.
	 */
	int birthYear = 1988;

	int birthMonth = 7;

	int birthDay = 1;

	String birthday = "08/01/1988";

	/**
	 * Built when the activity object is created, holding a reference to this activity.
	 */
	Handler handler = new AvatarUploadHandler(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.update_personal_info_layout, this);
		setTitleBarVisibility(View.VISIBLE);
		setTitleText(R.string.personalinfotxt);

		// Pairs with the unregister in onDestroy; onEvent only runs while registered.
		EventBus.getDefault().register(this);

		// 先初始化图片加载器
		photoLoader = new PhotoLoader(this);
		photoLoader.setImageWidth(60);
		photoLoader.setImageHeight(60);
		photoLoader.setLoadingImage(R.drawable.defaultphotoicon);
		photoLoader.setErrorImage(R.drawable.defaultphotoicon);
		photoLoader.setEmptyImage(R.drawable.defaultphotoicon);
	}

	@Override
	protected void onDestroy() {
		if (genderIcon != null) {
			genderIcon = null;
		}
		// Unregistered before super.onDestroy so the bus stops holding this activity and
		// delivering SyncEvents to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * greenrobot EventBus calls this by its onEvent name for each posted SyncEvent. Only type 5,
	 * the type onProfileUpdated posts, triggers a redraw.
	 */
	public void onEvent(SyncEvent event) {
		if (event.getType() == 5) {
			userId = PrefUtils.getString(UpdatePersonalInfoActivity.this,
					"currentuserid");
			// The user is reloaded only for a non-empty id; refreshViews still runs and, with a
			// null user, changes nothing.
			if (!TextUtils.isEmpty(userId)) {
				user = DatabaseManager.getUser(userId);
			}
			refreshViews();
		}
	}
}
