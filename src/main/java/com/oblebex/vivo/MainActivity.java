/*
 * Hosts the Unity player and exposes public methods that the game calls for device information,
 * clipboard access, image picking, Google sign-in, web views and attribution events. Most replies
 * go back through ToUnityJsonDate as one JSON message to the GameManager object. onCreate sets up
 * the display cutout mode, Firebase, the notification channel, forwarding of launch extras, a
 * background advertising ID lookup and the notification permission request. FlyerEven routes event
 * types to Adjust tracking methods, and these send only after SetAdjustParameter has stored their
 * tokens. Activities started for a result come back through onActivityResult, keyed on their
 * request codes.
 */
package com.oblebex.vivo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends UnityPlayerActivity {
    public static String WebHtmlStr = "";
    public Context mContext = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppsFlyerCall flyerCall;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so they must
	 * stay distinct from one another.
	 */
	private final int
			REQUEST_PICK_IMAGE = 11,
			WebResult_ok = 46254312,
			RC_SIGN_IN = 1000;
    public static int INSTALL_PERMISS_CODE = 20;
	private static final int REQUEST_POST_NOTIFICATIONS_PERMISSION = 1;
	private boolean isConneted = false;
	/**
	 * Written by the background task in GetADID and read by SendADID on another thread, so
	 * volatile makes the write visible. It stays "" until a lookup succeeds.
	 */
	private volatile String AdId = "";

    /**
     * Adjust app token and event tokens, filled by SetAdjustParameter. Each tracking method
     * returns without sending while its token is "".
     */
    private String appIdentifier = "";
    private String login = "";
    private String firstPay = "";
    private String firstPayUnique = "";
    private String register = "";
    private String registerUnique = "";
    private String bindPhone = "";
    private String newUserNDL = "";
    private String newPayUserNDL = "";
    private String newPayUserRepeatPay = "";
    private String viewShop = "";
    private String addToCart = "";
    String versionRelease = android.os.Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
        // From API 28, keeps the window out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        flyerCall = new AppsFlyerCall();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        CreateNormalChannel();
        GetNotificationData();
        // Returns at once; the ID arrives later on a pool thread.
        GetADID();
        requestPostNotificationsPermission();
	}

	@Override
	protected void onStart() {
		super.onStart();
		InitGoolgle();
	}

    /**
     * Does nothing until SetAdjustParameter has stored an app token. It uses the production
     * environment with WARN logging, and sending in background lets queued events go out while the
     * app is not in front.
     */
    private void InitAdjust() {
        if (appIdentifier.isEmpty()) {
            return;
        }
        String appToken = appIdentifier;
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.WARN);
        Log.e("adjust:", "InitAdjust:" + appIdentifier);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("example", "Attribution callback called!");
                Log.d("example", "Attribution: " + attribution.toString());
            }
        });
        config.enableSendingInBackground();

        Adjust.initSdk(config);
        // Forwards resume and pause of every activity in the app to Adjust, including the web view
        // activities. Registered once per application, however often InitAdjust runs.
        getApplication().unregisterActivityLifecycleCallbacks(ADJUST_LIFECYCLE_CALLBACKS);
        getApplication().registerActivityLifecycleCallbacks(ADJUST_LIFECYCLE_CALLBACKS);
    }

    /**
     * A single static instance lets the unregister call in InitAdjust find the same object that an
     * earlier call registered, so callbacks are never doubled.
     */
    private static final AdjustLifecycleCallbacks ADJUST_LIFECYCLE_CALLBACKS = new AdjustLifecycleCallbacks();

    /**
     * Only resume and pause reach Adjust; the other callbacks just log.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.e("adjust:", "Created");
        }
        @Override
        public void onActivityStarted(Activity activity) {
            Log.e("adjust:", "Started");
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
            Log.e("adjust:", "onResume");
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
            Log.e("adjust:", "onPause");
        }
        @Override
        public void onActivityStopped(Activity activity) { Log.e("adjust:", "Stopped"); }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { Log.e("adjust:", "SaveInstanceState");}
        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("adjust:", "Destroyed");
        }
    }

    //接收json字符串
    public void SetAdjustParameter(String json) {
        Map<String, String> map = JsonParser.jsonToStringMap(json);
        // String.valueOf turns a key missing from the map into the text "null", not "", so the
        // isEmpty guards do not treat it as absent.
        appIdentifier = String.valueOf(map.get("appIdentifier"));
        login = String.valueOf(map.get("login"));
        firstPay = String.valueOf(map.get("firstPay"));
        firstPayUnique = String.valueOf(map.get("firstPayUnique"));
        register = String.valueOf(map.get("register"));
        registerUnique = String.valueOf(map.get("registerUnique"));
        bindPhone = String.valueOf(map.get("bindPhone"));
        newUserNDL = String.valueOf(map.get("newUserNDL"));
        newPayUserNDL = String.valueOf(map.get("newPayUserNDL"));
        newPayUserRepeatPay = String.valueOf(map.get("newPayUserRepeatPay"));
        viewShop = String.valueOf(map.get("viewShop"));
        addToCart = String.valueOf(map.get("addToCart"));
        // Adjust is initialised again on each call with the new app token.
        InitAdjust();
    }

    /**
     * appIdentifier, viewShop and addToCart are left as they are, so view and cart events keep
     * being tracked after this.
     */
    public void ClearAdjustEvent() {
        login = "";
        firstPay = "";
        firstPayUnique = "";
        register = "";
        registerUnique = "";
        bindPhone = "";
        newUserNDL = "";
        newPayUserNDL = "";
        newPayUserRepeatPay = "";
    }

	private void InitGoolgle() {
	}

	private void IsMonitor() {
	}

	protected void LoginWithFacebook() {
	}

	/**
	 * The result comes back through onActivityResult under RC_SIGN_IN and is handled by
	 * handleSignInResult.
	 */
	protected void LoginWithGoogle() {
		ConnectToGoogle(RC_SIGN_IN);
	}

	protected void ShareWithFacebook(String content) {
	}

	/**
	 * getResult throws ApiException when sign-in did not succeed; then only a toast shows and
	 * Unity gets nothing. On success the account fields go to Unity as Interface.LoginWithGoogle.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> result) {
		try {
			final GoogleSignInAccount account = result.getResult(ApiException.class);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", account.getId());
					// A null ID token is sent as "".
					map.put("token", account.getIdToken() == null ? "" : account.getIdToken());
					map.put("nickName", account.getDisplayName());
					map.put("email", account.getEmail());
                    // Only the path part of the photo URI is sent, without scheme or host.
                    map.put("picture", account.getPhotoUrl() != null ? account.getPhotoUrl().getPath() : "");
					map.put("loginType", "Goolgle");
					String json = JsonParser.stringMapToJson(map);
					ToUnityJsonDate("Interface.LoginWithGoogle", json);
				}
			});
		} catch (ApiException e) {
			Log.w("unity", "signInResult:failed code=" + e.getStatusCode());
			Toast.makeText(this, "Login Erro", Toast.LENGTH_SHORT).show();
		}
	}

	private void ConnectToGoogle(final int requestCode) {
		// The options add email only and make no ID token request.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), requestCode);
	}

	//提取AndroidManifest.xml中的meta-data
	private String GetmetaDataByName(String name) {
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//获取当前程序版本号VersionCode
	public void GetVersionCode() {
		String version = "";
		PackageManager pkManager = this.mContext.getPackageManager();
		try {
			PackageInfo pkginfo = pkManager.getPackageInfo(this.mContext.getPackageName(), 0);
			version = pkginfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ToUnityJsonDate("Interface.GetVersionCode", version);
	}

	//获取当前程序版本号VersionName
	public void GetVersionName() {
		String version = "";
		PackageManager pkManager = this.mContext.getPackageManager();
		try {
			PackageInfo pkginfo = pkManager.getPackageInfo(this.mContext.getPackageName(), 0);
			version = pkginfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ToUnityJsonDate("Interface.GetVersionName", version);
	}

	//获取当前设备剩余磁盘空间
	public void GetFreeDiskSpace() {

		long diskSpace;
		try {
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			diskSpace = fs.getAvailableBytes() / (1024 * 1024);
		} catch (Throwable e) {
			Log.i("unity", "-------GetFreeDiskSpace erro-------");
			diskSpace = 1024;
		}

		ToUnityJsonDate("Interface.GetFreeDiskSpace", diskSpace + "");
	}

	//拷贝字符串到系统粘贴板
	public void CopyTextToClipboard(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("playerId", text);
				cm.setPrimaryClip(mClipData);
			}
		});

	}

	//获取系统粘贴板里的内容
	public void GetClipboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ClipboardManager cm = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
					String resultString = "";
					// 如果剪贴板里有数据的话，就获取数据
					if (cm.hasPrimaryClip()) {
						// Only the first item is read. A clip without text gives "".
						CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
						if (text != null) {
							resultString = text.toString();
						}
					}
					ToUnityJsonDate("Interface.GetClipboard", resultString);
				} catch (Exception e) {
					Log.i("unity", "GetClipboard Exception = " + e.getMessage());
				}
			}
		});
	}

	//JSON 发送给 LUA
	private void ToUnityJsonDate(String luafunc, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("luafunc", luafunc);
		map.put("value", value);
		String jsonMap = JsonParser.stringMapToJson(map);
		UnityPlayer.UnitySendMessage("GameManager", "InterfaceToLuaFun", jsonMap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//刷新相册图片
	protected void FreshImgToAlbum(String image_path) {
		// 获取更新目标文件
		File updateFile = new File(image_path);
		if (updateFile.exists()) {
			try {
				android.provider.MediaStore.Images.Media.insertImage(this.getContentResolver(), image_path, updateFile.getName(), updateFile.getName());
				//发送广播，通知刷新图库的显示
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(updateFile)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	//判断是否是WIFI网络
	public boolean IsWiFiConnected() {
		return NetWorkUtils.IsNetworkConnectedWifi(mContext);
	}

	/**
	 * Below KitKat the generic content picker is used; from KitKat the document picker shows only
	 * openable images. Both return under REQUEST_PICK_IMAGE.
	 */
	protected void OpenImage() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	//活动结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				// A cancelled pick sends nothing; a result without an intent shows a toast
				// instead.
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Uri originUri = data.getData();
						// The content URI is turned into a file path by the helper, and that path
						// is sent to Unity as it comes back.
						String img_url = RealPathFromUriUtils.getRealPathFromUri(this, originUri);
						Log.d("unity", "img_url = " + img_url);
						ToUnityJsonDate("Interface.OpenImage", img_url);
					} else {
						Toast.makeText(this, "图片损坏，请重新选择", Toast.LENGTH_SHORT).show();
					}

				}
				return;
			case RC_SIGN_IN:
				// Runs for any result code; a failed or cancelled sign-in surfaces inside
				// handleSignInResult.
				handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
				return;
			// Any result from the web view activity, whether OK or cancelled, reports "close".
			case WebResult_ok:
				ToUnityJsonDate("Interface.OpenWebView", "close");
		}


	}


	/**
	 * Reads to end of stream in 10 KiB chunks. On an IOException it logs and returns whatever was
	 * read before the error.
	 */
	private byte[] readtextbytes(InputStream in) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[10 * 1024];
		int len = -1;
		try {
			while ((len = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			in.close();
		} catch (IOException e) {
			Log.i("unity", "LoadAB erro");
		}
		return outStream.toByteArray();
	}

	/**
	 * Reads an asset file fully into memory. A path that cannot be opened gives an empty array,
	 * not null.
	 */
	public byte[] LoadAB(String path) {

		InputStream ins = null;
		Log.i("unity", "LoadAB path:" + path);
		try {
			ins = this.getAssets().open(path);

		} catch (IOException e) {
			Log.i("unity", e.getMessage());
			return new byte[0];
		}

		byte[] bytes = readtextbytes(ins);
		Log.i("unity", "bytes.length: "+ bytes.length);
		return bytes;
	}

	//显示浏览器
	protected void OpenWebView(final String[] strarray) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSecond = strarray.length >= 2 && strarray[1].equals("true");
				Intent intent = new Intent();
				if (isSecond) {
					intent.setClass(MainActivity.this, WebViewActivity2.class);
				} else {
					intent.setClass(MainActivity.this, WebViewActivity.class);
				}
				intent.putExtra("weburl", strarray[0]);
				if (strarray.length >= 3 && !strarray[2].isEmpty()) {
					intent.putExtra("quiturl", strarray[2]);
				}
				startActivityForResult(intent, WebResult_ok);
			}
		});


	}

	/**
	 * strings needs at least two elements, because strings[1] is read for every type, even those
	 * that ignore it. Unknown types are ignored.
	 */
	public void FlyerEven(String[] strings) {
		String evenType = strings[0];
		String value = strings[1];
		Log.e("evenType", evenType);
        switch (evenType) {
            case "SetAdjustParameter":
                SetAdjustParameter(value);
                break;
            // Register sends up to three events in this order, each skipped on its own when its
            // token is "".
            case "Register":
                RegistrationAll();
                BindingPh();
                Registration();
                break;
            // Both first-pay events are built from the same JSON value.
            case "Purchase":
                FirstPayAll(value);
                FirstPay(value);
                break;
            case "LoginNextDay":
                LoginNextDay();
                break;
            case "LoginNextDayFirstPay":
                LoginNextDayFirstPay();
                break;
            case "LoginNextDayPay":
                LoginNextDayPay(value);
                break;
            case "ViewContent":
                ViewContent(value);
                break;
            case "AddToCart":
                AddToCart(value);
                break;
            case "GetADID":
                SendADID();
                break;
            default:
                break;
        }

	}

    /**
     * value is JSON with af_firstPay and af_revenue as integer text. Integer.parseInt throws
     * NumberFormatException on a missing or non-numeric field, and nothing here catches it.
     * Example: {"af_firstPay":"1","af_revenue":"500"} tracks 500 PKR, while af_firstPay "0" tracks
     * nothing. The fixed order ID sets this apart from FirstPayAll, which sets none.
     */
    private void FirstPay(String value) {
        if (firstPayUnique.isEmpty()) {
            return;
        }
        Map<String, String> map = JsonParser.jsonToStringMap(value);
        int af_firstPay = Integer.parseInt(map.get("af_firstPay"));
        Log.e("isFirst",String.valueOf(af_firstPay));
        if (af_firstPay == 0) {
            return;
        }
        int af_revenue = Integer.parseInt(map.get("af_revenue"));
        AdjustEvent event = new AdjustEvent(firstPayUnique);
        event.setRevenue(af_revenue, "PKR");
        event.setOrderId("firstPay");
        Adjust.trackEvent(event);
    }

    /**
     * Applies the same parsing and the same af_firstPay check as FirstPay, but with the firstPay
     * token and no order ID.
     */
    private void FirstPayAll(String value) {
        if (firstPay.isEmpty()) {
            return;
        }
        Map<String, String> map = JsonParser.jsonToStringMap(value);
        int af_firstPay = Integer.parseInt(map.get("af_firstPay"));
        Log.e("isFirst", String.valueOf(af_firstPay));
        if (af_firstPay == 0) {
            return;
        }
        int af_revenue = Integer.parseInt(map.get("af_revenue"));
        AdjustEvent event = new AdjustEvent(firstPay);
        event.setRevenue(af_revenue, "PKR");
        Adjust.trackEvent(event);
    }

    /**
     * Sends the registerUnique token with a fixed order ID; RegistrationAll sends the register
     * token with none.
     */
    private void Registration() {
        if (registerUnique.isEmpty()) {
            return;
        }
        AdjustEvent event = new AdjustEvent(registerUnique);
        event.setOrderId("Registration");
        Adjust.trackEvent(event);
    }
    private void RegistrationAll() {
        if (register.isEmpty()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(register));
    }

    /**
     * value is inserted into the contents text: "sku7" gives [{id:'sku7',quantity:1}].
     */
    private void ViewContent(String value) {
        if (viewShop.isEmpty()) {
            return;
        }
        String contents = String.format("[{id:'%s',quantity:1}]", value);
        AdjustEvent event = new AdjustEvent(viewShop);
        event.addPartnerParameter("contents", contents);
        event.addPartnerParameter("content_type", "product");
        Adjust.trackEvent(event);
        Log.e("adjust:", "contents:" + contents);
    }

    /**
     * Builds contents in the same format as ViewContent, under the addToCart token.
     */
    private void AddToCart(String value) {
        if (addToCart.isEmpty()) {
            return;
        }
        String contents = String.format("[{id:'%s',quantity:1}]", value);
        AdjustEvent event = new AdjustEvent(addToCart);
        event.addPartnerParameter("contents", contents);
        event.addPartnerParameter("content_type", "product");
        Adjust.trackEvent(event);
    }

    private void BindingPh() {
        if (bindPhone.isEmpty()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(bindPhone));
    }


    private void LoginNextDay() {
        if (newUserNDL.isEmpty()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(newUserNDL));
    }

    private void LoginNextDayFirstPay() {
        if (newPayUserNDL.isEmpty()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(newPayUserNDL));
    }

    /**
     * Reads only af_revenue from the JSON, with the same parse rules as FirstPay, and tags it with
     * the currency code PHP.
     */
    private void LoginNextDayPay(String value) {
        if (newPayUserRepeatPay.isEmpty()) {
            return;
        }
        Map<String, String> map = JsonParser.jsonToStringMap(value);
        int af_revenue = Integer.parseInt(map.get("af_revenue"));
        AdjustEvent event = new AdjustEvent(newPayUserRepeatPay);
        event.setRevenue(af_revenue, "PHP");
        Adjust.trackEvent(event);
    }


    /**
     * Returns the lowercase hex SHA-256 of the string's bytes in the platform default charset,
     * always 64 characters. Null or empty input gives null. Each byte is padded to two digits, so
     * 0x0A becomes "0a".
     */
    private String SHA(String val)
    {
        if (val != null && val.length() > 0)
        {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
                digest.update(val.getBytes());
                byte[] bytes = digest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    String str = Integer.toHexString(bytes[i] & 0xFF);
                    if (str.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(str);
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * AdId is "" until the lookup in GetADID completes, so an early call sends an empty value
     * under Interface.FlyerEven.
     */
    private void SendADID() {
        if (AdId.isEmpty()) {
            ToUnityJsonDate("Interface.FlyerEven", "");
        } else {
            ToUnityJsonDate("Interface.FlyerEven", AdId);
        }

    }

    /**
     * The advertising ID lookup blocks, so it runs on a pool thread; each call creates a new
     * cached pool. On failure AdId keeps its previous value.
     */
    private void GetADID() {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(() -> {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (IOException e) {
                Log.e("faildAdId", AdId);
            } catch (GooglePlayServicesRepairableException e) {
                Log.e("faildAdId", AdId);
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e("faildAdId", AdId);
            }
            if (adInfo != null) {
                AdId = adInfo.getId();
            }
        });
    }

	/**
	 * Logs one event with a single string parameter: value1 is the parameter name and value2 is
	 * its value.
	 */
	public void FirebaseLogEvent(String key, String value1, String value2) {
		Bundle bundle = new Bundle();
		bundle.putString(value1, value2);
		mFirebaseAnalytics.logEvent(key, bundle);
	}

	/**
	 * Asks only when the SDK level is Q or higher and the permission is not yet granted. The
	 * answer arrives in onRequestPermissionsResult.
	 */
	public void requestPostNotificationsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.POST_NOTIFICATIONS }, REQUEST_POST_NOTIFICATIONS_PERMISSION);
			} else {
				Log.d("FloatButtonLayout", "Notifications permission has granted");
			}
		} else {
			Log.d("FloatButtonLayout", "Android Q 之前的版本不需要请求该权限");
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The outcome is only logged; nothing else depends on it.
		if (requestCode == REQUEST_POST_NOTIFICATIONS_PERMISSION) {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("FloatButtonLayout", "Great!Notifications permission has granted");
			} else {
				Log.d("FloatButtonLayout", "Notification permission is denied");
			}
		}
	}




	/**
	 * From API 26, creates the channel with its id and name taken from string resources, using the
	 * default notification sound. The vibration timings in milliseconds are: wait 0, vibrate 1000,
	 * pause 500, vibrate 1000.
	 */
	private void CreateNormalChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d("CreateNormalChannel", getString(R.string.default_notification_channel_id));
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			NotificationChannel notificationChannel = new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription("Notification Importance Channel");
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
			notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
			notificationChannel.enableLights(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[] { 0, 1000, 500, 1000 });


			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	// Forwards the launch intent's extras (e.g. from a notification) to Unity
	private void GetNotificationData() {
		if (getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				Object value = getIntent().getExtras().get(key);
				if (value != null) {
					// Each non-null extra goes as its own message, for example key "type" with
					// value 3 sends "type=3|".
					UnityPlayer.UnitySendMessage("SDKManager", "ReceiveAndroidNotifiData", key + "=" + value + "|");
					Log.d("FloatButtonLayout", "Key: " + key + " Value: " + value);
				}
			}
		}
	}
}
