/*
 * Runs the photo-sending screen: it takes a photo through the camera app into an app-specific
 * file, writes a GPS position into its EXIF data, and either uploads it or, when offline, stores
 * it as a database row for a later resend. On creation it walks a fixed chain: camera permission,
 * then location permission, then a device location settings check, and only then shows the current
 * position and starts continuous updates. picFile and picDate carry the photo between the camera
 * launcher, the location lookup, the send button and the lifecycle methods. Stored rows are resent
 * in batches whenever a network becomes available, and isSendingUnsent keeps one batch running at
 * a time. Three small task classes run upload or database work on a single background thread and
 * report back through the main looper.
 */
package jp.co.selnenex.nomisendphoto.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.selnenex.nomisendphoto.AppDatabase;
import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.MyUtil;
import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.common.Preferences;
import jp.co.selnenex.nomisendphoto.common.ProgressDialog;
import jp.co.selnenex.nomisendphoto.model.Sync;
import jp.co.selnenex.nomisendphoto.tables.UnsentData;

/**
 * Location, camera and dialog callbacks here are registered with the activity and run on the main
 * thread; database and upload work is moved to new threads or single-thread executors, which post
 * their results back through a main-looper Handler.
 */
public class SendActivity extends BaseActivity {

    /**
     * Database handle from Application.getDatabase(); the resend worker in sendUnsentFiles assigns
     * it again from the same call before querying.
     */
    AppDatabase db;

    FusedLocationProviderClient fusedLocationClient;
    ConnectivityManager.NetworkCallback networkCallback;
    LocationCallback locationCallback;
    LocationRequest locationRequest;
    /**
     * Latest fix shown in now_location_txt; the update callback replaces it only with a fix whose
     * time is later, so an older delivery never overwrites a newer one.
     */
    Location nowLocation;
    /**
     * Position attached to the current photo; cleared when a new shot starts and read by the send
     * button to fill the row's latitude and longitude.
     */
    Location photoLocation;

    TextView now_location_txt;
    TextView photo_location_txt;
    TextView unsent_msg_txt;

    TouchImageView photo_preview;
    Button take_pic_btn;
    Button send_pic_btn;

    /**
     * Results of the last checkSelfPermission calls, denied until checkPermissionLoc or the
     * location launcher refreshes them; either fine or coarse being granted is enough to continue.
     */
    int locPerm = PackageManager.PERMISSION_DENIED;
    int locPermCore = PackageManager.PERMISSION_DENIED;

    /**
     * Camera permission state as of the last check in checkPermissionCam or its launcher.
     */
    int camPerm = PackageManager.PERMISSION_DENIED;

    /**
     * Maximum age of the last known fix that may be reused for a new photo, compared with the
     * absolute gap to the time the camera result arrived. A fix 4000 ms old is reused; one 12000
     * ms old triggers a fresh request.
     */
    final int LOCATION_VALID_TIME = 10000; // ミリ秒
    boolean isRequestingLocation = false;
    /**
     * Request code passed to startResolutionForResult; onActivityResult matches it to know the
     * location settings dialog has returned.
     */
    private final int REQUEST_LOCATION_SERVICE_SETTINGS = 10001;

    /**
     * Target file for the current photo in the app's external files directory. It is replaced on
     * each new shot, survives recreation through onSaveInstanceState, and becomes null after a
     * send, a successful save or a failed shot.
     */
    File picFile;
    /**
     * Capture time formatted with df when the camera returns OK; stored as the row's date-time and
     * reset to empty together with picFile.
     */
    String picDate = "";

    /**
     * IDs of the batch being resent. Built on the main thread from the rows read, then the upload
     * worker removes each ID after its attempt, so the before and after log counts show how many
     * were attempted.
     */
    TreeSet<Long> unsentIdSet;
    /**
     * Guards against overlapping resend batches. It is set on the main thread before the rows are
     * read, and cleared when there are none or in SendUnsentDataTask.onPostExecute.
     */
    volatile boolean isSendingUnsent = false;

    /**
     * Formatter for every timestamp shown on screen or stored in a row, using
     * Application.DATE_FORMAT and the Japanese locale.
     */
    DateFormat df = new SimpleDateFormat(Application.DATE_FORMAT, Locale.JAPAN);

    // RequestPermissionのcallback登録（ActivityがResumedになる前に呼ぶ必要あり）
    ActivityResultLauncher<String[]> requestPermissionLauncherCam = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map) -> {
        // Runs on the main thread with the grant map for the camera request; getOrDefault treats a
        // missing key as not granted.
        Log.d("確認", "requestPermissionLauncherCam registerForActivityResult");
        // 許可リクエストの返却値
        Boolean permCamras = map.getOrDefault(Manifest.permission.CAMERA, false);

        // True after an earlier denial while the system still allows asking again; false when the
        // user chose not to be asked again, which leads to the last branch that only explains
        // where to enable it and then ends the app.
        boolean isAllow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

        if (permCamras != null && permCamras) {
            // カメラの権限がある場合
            camPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA); // 現権限
            // Camera granted, so the chain moves on to location permission.
            checkPermissionLoc();
        } else if (isAllow) {
            // 一度拒否された場合
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.need_permission_camera_title))
                    .setMessage(R.string.need_permission_camera)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                        // Restarts the chain at the camera check, which launches the request again
                        // because the permission is still missing.
                        checkPermissionCam();
                    })
                    .show();
        } else {
            // カメラの権限ない場合
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.set_permission_camera_title))
                    .setMessage(R.string.set_permission_camera)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                        // appFinish comes from BaseActivity; the dialog cannot be cancelled, so
                        // its only way out ends the app.
                        appFinish();
                    })
                    .show();
        }
    });

    // callbackからのRequestPermissionを登録
    ActivityResultLauncher<String[]> requestPermissionLauncherLoc = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map) -> {
        // Either fine or coarse location being granted is enough to continue; the retry dialog
        // needs the rationale flag for both permissions, otherwise the activity finishes.
        Log.d("確認", "requestPermissionLauncherLoc registerForActivityResult");
        // 許可リクエストの返却値
        Boolean permLocCore = map.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        Boolean permLoc = map.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);

        boolean isAllowCore = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isAllow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if ((permLoc != null && permLoc) || (permLocCore != null && permLocCore)) {
            // 現在位置情報の権限が許可された場合
            locPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION); // 現権限
            locPermCore = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION); // 現権限
            // Next step of the chain: the device location settings.
            locationCheck();
        } else if (isAllow && isAllowCore) {
            // 一度拒否された場合
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.need_permission_location_title))
                    .setMessage(R.string.need_permission_location)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                        checkPermissionLoc();
                    })
                    .show();
        } else {
            // 位置情報の権限がない場合
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.set_permission_location_title))
                    .setMessage(R.string.set_permission_location)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                        // Unlike the camera case this calls finish() directly rather than
                        // appFinish.
                        finish();
                    })
                    .show();
        }
    });

    // カメラアプリからのactivity_resultを受け取る
    ActivityResultLauncher<Intent> resultCameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        // Only RESULT_OK keeps the photo; any other result code treats the shot as lost and resets
        // the preview.
        if (result.getResultCode() == RESULT_OK) {
            Log.d("カメラ", "camera OK");

            // 撮影時間取得
            picDate = df.format(new Date());

            try {
                // Blocks the main thread for 200 ms before the location lookup; an interrupt is
                // only logged and the lookup still runs.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                Log.d("sleep", "sleep失敗");
            }

            // Reference time for judging how fresh the last known fix is.
            long getTime = System.currentTimeMillis();
            Task<Location> task = fusedLocationClient.getLastLocation();
            task.addOnSuccessListener(this, location -> {
                boolean isLast = false;
                if (location != null) {
                    long timeDiff = Math.abs(getTime - location.getTime());
                    // The last fix is reused only if both coordinates read through
                    // MyUtil.getLatLon are non-zero and it is younger than LOCATION_VALID_TIME;
                    // otherwise getCurrentPhotoLocation makes a fresh request and shows a loading
                    // image meanwhile.
                    if (MyUtil.getLatLon(location, MyUtil.LAT) != 0 && MyUtil.getLatLon(location, MyUtil.LON) != 0 && timeDiff < LOCATION_VALID_TIME) {
                        isLast = true;
                    }
                }
                if (isLast) {
                    dispPhotoLonLat(location);
                } else {
                    getCurrentPhotoLocation();
                }
            });

            // A failed last-location lookup falls back to the same fresh request.
            task.addOnFailureListener(this, e -> {
                getCurrentPhotoLocation();
            });
        } else {
            Log.d("カメラ", "camera NG");
            // 失敗したらプレビューから消去
            picFile = null;
            pictureFailed();
        }

        // Logs the ID a new UnsentData starts with, the value SaveUnsentDataTask compares with 0.
        Log.d("UnsentData DEFAULT ID", "" + new UnsentData().getId());
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send);
        Log.d("確認", "onCreate");

        // Shared handle used by sendUnsentFiles and refreshUnsentMsg.
        db = Application.getDatabase();

        // The client exists from the start, so a camera result delivered to a recreated activity
        // before the location chain reaches locationStart can use it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Restores the photo file and its time when the activity was recreated while the camera
        // app was in front, so the camera result writes EXIF into, and previews, the right file.
        if (savedInstanceState != null) {
            // カメラ起動中に再生成された場合の撮影ファイル
            picFile = (File) savedInstanceState.getSerializable("picFile");
            picDate = savedInstanceState.getString("picDate", "");
        }

        // ログアウト
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = getString(R.string.confirm_logout);

                // Warns that the pending photo will be lost when one exists on disk.
                if (picFile != null && picFile.exists()) {
                    msg += getString(R.string.confirm_unsent);
                }

                new AlertDialog.Builder(SendActivity.this)
                        .setTitle(getString(R.string.confirm_logout_title))
                        .setMessage(msg)
                        .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                            // Logging out removes the stored auth token and deletes any pending
                            // photo before restartApp launches RestartActivity.
                            Preferences.removePreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN);

                            if (picFile != null && picFile.exists()) {
                                picFile.delete();
                            }

                            restartApp();
                        })
                        .setNegativeButton(getString(R.string.button_cancel), null)
                        .show();
            }
        });

        // 連携サービス
        findViewById(R.id.to_system_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the service address from the server_schema and server_host string
                // resources and hands it to whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse(getString(R.string.server_schema) + "://" + getString(R.string.server_host) );
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // 位置情報 メッセージ要素
        now_location_txt = findViewById(R.id.now_location_txt);
        photo_location_txt = findViewById(R.id.photo_location_txt);

        // 未送信データ メッセージ
        unsent_msg_txt = findViewById(R.id.unsent_msg_txt);

        Log.d("ﾃｷｽﾄサイズ", "" + photo_location_txt.getTextSize());

        // 写真プレビュー
        photo_preview = findViewById(R.id.photo_preview);
        // Allows pinch zoom up to ten times on the preview.
        photo_preview.setMaxZoom(10f);

        // 写真 撮影
        take_pic_btn = findViewById(R.id.take_pic_btn);
        take_pic_btn.setOnClickListener((view) -> {
            // Starting a new shot clears the preview, the previous photo position and any previous
            // photo file, since only one pending photo is kept.
            photo_preview.setImageDrawable(null);

            // 前回の撮影位置をクリア
            photoLocation = null;
            photo_location_txt.setText("");

            if (picFile != null && picFile.exists()) {
                picFile.delete();
            }

            // fileの生成
            String fileName = System.currentTimeMillis() + ".jpg";
            // The file is named by the current millisecond count, such as 123456789.jpg, so
            // successive shots get distinct names.
            picFile = new File(getExternalFilesDir(null).getPath(), fileName );

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // カメラアプリ起動パラメータ
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    SendActivity.this, getApplicationContext().getPackageName() + ".provider", picFile));
            // The camera app writes into this content URI; the authority is the package name plus
            // .provider, and getUriForFile throws if no FileProvider with that authority covers
            // the file's directory. The flags let the camera app read and write it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The outcome arrives in resultCameraLauncher.
            resultCameraLauncher.launch(intent);
        });

        // 写真 送信
        send_pic_btn = findViewById(R.id.send_pic_btn);
        send_pic_btn.setOnClickListener((view) -> {
            // Nothing can be sent until a photo file exists on disk.
            if (picFile == null || !picFile.exists()) {
                Toast.makeText(this, getString(R.string.notice_no_photo), Toast.LENGTH_SHORT).show();
                return;
            }

            // The row's ID is not set here; SaveUnsentDataTask inserts when getId() is 0 and
            // updates otherwise.
            UnsentData newUnsentData = new UnsentData();
            newUnsentData.setFileName(picFile.getPath());
            newUnsentData.setDateTime(picDate);

            // Coordinates are stored as strings by concatenating the double with an empty string.
            newUnsentData.setLatitude(MyUtil.getLatLon(photoLocation, MyUtil.LAT) + "");
            newUnsentData.setLongitude(MyUtil.getLatLon(photoLocation, MyUtil.LON) + "");

            // MyUtil.checkNetwork decides between uploading now and saving locally; an uploaded
            // row goes to SendNewDataTask without the resend fields set below.
            if (MyUtil.checkNetwork(this)) {
                // ネットワークあり、送信処理
                (new SendNewDataTask(this, newUnsentData)).execute();
            } else {
                // ネットワークなし、保存のみ
                Toast.makeText(this, getString(R.string.notice_no_network), Toast.LENGTH_SHORT).show();

                // Offline rows get an update time, resend code "1" and error code "0" before
                // saving; SaveUnsentDataTask sets the update time again on its worker.
                newUnsentData.setUpdateTime(df.format(new Date()));
                newUnsentData.setResendCode("1");
                newUnsentData.setErrCode("0");
                (new SaveUnsentDataTask(this, newUnsentData)).execute();
            }
        });

        // 送信されてない未送信データがあれば送信する
        sendUnsentFiles();

        // ネットワーク用のコールバックを登録
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // onAvailable runs on a ConnectivityManager thread, so the resend is moved to the UI
        // thread where sendUnsentFiles sets its guard and touches views. Registering a
        // default-network callback also delivers onAvailable at once when a network is already up.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SendActivity.this.runOnUiThread(() -> {
                    sendUnsentFiles();
                });
            }
            @Override
            public void onLost(Network network) {
                Log.d("Network", "Lost!!!!!!!!!!!");
            }
        };
        // Unregistered again in onDestroy.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);

        // カメラ権限があるかどうか
        // 権限のチェック
        checkPermissionCam();
    }

    // 権限チェック（カメラ）
    protected void checkPermissionCam() {
        // First link of the permission chain; with the camera already granted it goes straight to
        // location, otherwise the launcher callback continues the chain.
        Log.d("確認", "checkPermissionCam");

        // カメラの権限があるかどうか
        camPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if(camPerm != PackageManager.PERMISSION_GRANTED ) {
            requestPermissionLauncherCam.launch(new String[]{Manifest.permission.CAMERA});
        } else {
            checkPermissionLoc();
        }
    }

    // 権限チェック（現在地）
    protected void checkPermissionLoc() {
        Log.d("確認", "checkPermissionLoc");
        // 現在位置の権限があるかどうか
        locPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        locPermCore = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Requests both only when neither is granted; coarse alone lets the chain go on.
        if(locPerm != PackageManager.PERMISSION_GRANTED && locPermCore != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncherLoc.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            locationCheck();
        }
    }

    // 位置情報更新準備
    protected void locationCheck() {
        // Builds the update callback and request, then asks the settings client whether the device
        // settings satisfy the request. Success leads to locationStart; a resolvable failure shows
        // the system dialog, whose answer arrives in onActivityResult.
        Log.d("確認", "locationCheck");
        // 位置情報変化検出処理（位置情報が変化すると一定時間後に呼び出される）
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One result can hold several locations, and each is shown only if newer than the
                // one displayed: after a shown fix at time 4, a result holding times 5 and 3 shows
                // 5 and then skips 3.
                for (Location location : locationResult.getLocations()) {
                    if( location != null ) {
                        if (nowLocation == null || nowLocation.getTime() < location.getTime()) {
                            dispNowLonLat(location);
                        }
                    }
                }
            }
        };

        // 位置情報リクエスト作成
        // 3秒毎位置情報更新
        locationRequest = new LocationRequest.Builder(3000)
                // 最短タスク更新
                .setMinUpdateIntervalMillis(2500)
                // バッテリーの使用量など考慮しない（最優先は精度）
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .build();

        // LocationRequest の設定に基づいて、必要な設定が準備ができているかのチェック（GPS がオンになっているかなど）
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                // このメソッドを追加すると GPS が無効だった場合にダイアログ表示
                .setAlwaysShow(true);

        // The listener is bound to the activity, so it is removed if the activity stops before the
        // check completes.
        LocationServices
                .getSettingsClient(this)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(this, new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            // getResult rethrows the failure as ApiException when the settings are
                            // not satisfied.
                            task.getResult(ApiException.class);
                            // GPS や 対応するネットワークなどが全て有効な場合
                            locationStart();
                        } catch (ApiException exception) {
                            try {
                                // An ApiException that is not resolvable fails this cast, and the
                                // ClassCastException is handled with the send-intent failure
                                // below.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(SendActivity.this, REQUEST_LOCATION_SERVICE_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // 位置情報サービス設定画面への遷移インテントの処理に失敗した場合
                                String msg = getString(R.string.location_intent_exeption);
                                // Adds an airplane mode notice when MyUtil.checkAirplaneMode
                                // reports it on; the dialog's only button ends the app.
                                if(MyUtil.checkAirplaneMode(SendActivity.this)) {
                                    msg += "\n\n\n※機内モードを解除してからご利用ください。";
                                }
                                new AlertDialog.Builder(SendActivity.this)
                                        .setTitle(getString(R.string.error_location_title))
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.button_ok), (dia, which) -> {
                                            appFinish();
                                        })
                                        .show();
                            }

                        }
                    }
                });
    }

    // 位置情報更新開始
    protected void locationStart() {
        // Reached from the settings check, or from onActivityResult after the user enables
        // location. A one-shot current fix fills the screen first, then updates every 3000 ms, no
        // faster than 2500 ms, keep it fresh on the main looper.
        Log.d("確認", "locationStart");
        // The client is created in onCreate; updates start only here.

        // まず現在地を取得しに行く
        getCurrentLocation();

        // 位置情報の監視開始
        isRequestingLocation = true;
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    // 位置情報更新終了
    protected void locationStop() {
        Log.d("確認", "locationStop");
        // 位置情報の更新を停止する
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    // 現在地取得
    protected void getCurrentLocation() {
        Log.d("確認", "getCurrentLocation");
        // Waits at most 3000 ms for a fix and accepts a cached one up to 3000 ms old, at the
        // accuracy the granted permission allows; no cancellation token is passed.
        CurrentLocationRequest req = new CurrentLocationRequest.Builder()
                // タイムアウト3秒
                .setDurationMillis(3000)
                // 3秒以内の過去情報は使用可能
                .setMaxUpdateAgeMillis(3000)
                // 権限に応じた精度
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();

        Task<Location> task = fusedLocationClient.getCurrentLocation(req, null);

        task.addOnSuccessListener(this, location -> {
            // A successful task can still yield a null location, which dispNowLonLat shows as a
            // failure.
            dispNowLonLat(location);
        });

        task.addOnFailureListener(this, e -> {
            // エラー発生時の処理
            Log.d("Result LOCATION NG", e.getLocalizedMessage());
            dispNowLonLat(null);
        });
    }

    // 現在地表示
    protected void dispNowLonLat(Location loc) {
        Log.d("確認", "dispNowLonLat");
        // Shows one of three texts: coordinates with the fix time, an unknown position with the
        // fix time when either coordinate reads as exactly 0, or a failure with the current time
        // when there is no fix.
        nowLocation = loc;

        if (nowLocation != null) {
            String dataTime = df.format(new Date(nowLocation.getTime()));

            Log.d("location", nowLocation.getLatitude() + " : " + nowLocation.getLongitude());
            double lat = MyUtil.getLatLon(nowLocation, MyUtil.LAT);
            double lon = MyUtil.getLatLon(nowLocation, MyUtil.LON);

            if (lat != 0 && lon != 0) {
                now_location_txt.setText(getString(R.string.notice_get_location_success) + lat + " , " + lon + "  (" + dataTime + ")");

            } else {
                now_location_txt.setText(getString(R.string.notice_get_location_success) + "不明" + "  (" + dataTime + ")");
            }
        } else {
            String nowTime = df.format(new Date());
            now_location_txt.setText(getString(R.string.notice_get_location_failed) + "  (" + nowTime + ")");
        }
    }

    // 写真取得位置取得（カメラが返ってきた後に呼ばれる）
    protected void getCurrentPhotoLocation() {
        // The loading drawable stays in the preview until dispPhotoLonLat replaces it with the
        // photo or the no-image picture.
        Glide.with(this).load(R.drawable.loading).into(photo_preview);

        CurrentLocationRequest req = new CurrentLocationRequest.Builder()
                // タイムアウト3秒
                .setDurationMillis(3000)
                // 3秒以内の過去情報は使用可能
                .setMaxUpdateAgeMillis(3000)
                // 権限に応じた精度
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();

        // Same request settings as getCurrentLocation, but the result is attached to the photo
        // instead of the current-position text.
        Task<Location> task = fusedLocationClient.getCurrentLocation(req, null);

        task.addOnSuccessListener(this, location -> {
            dispPhotoLonLat(location);
        });

        task.addOnFailureListener(this, e -> {
            // エラー発生時の処理
            Log.d("Result LOCATION NG", e.getLocalizedMessage());
            dispPhotoLonLat(null);
        });
    }

    // 写真取得位置表示
    protected void dispPhotoLonLat(Location loc) {
        // Records the photo position, writes it into the JPEG's EXIF GPS tags when both
        // coordinates are non-zero, updates the position text, and then shows the photo or resets
        // the screen if the file is missing or cannot be decoded.
        photoLocation = loc;

        long nowTime = System.currentTimeMillis();
        String nowStr = df.format(new Date(nowTime));
        Log.d("現在時間", "" + nowStr);

        if (photoLocation != null) {
            Log.d("位置時間", "" + df.format(new Date(photoLocation.getTime())));

            double lat = MyUtil.getLatLon(photoLocation, MyUtil.LAT);
            double lon = MyUtil.getLatLon(photoLocation, MyUtil.LON);

            if (lat != 0 && lon != 0) {
                String dataTime = df.format(new Date(photoLocation.getTime()));
                photo_location_txt.setText(getString(R.string.notice_photo_location_success) + lat + " , " + lon + " (" + dataTime + ")");

                // EXIF takes degrees, minutes and seconds as rationals. Location.convert with
                // FORMAT_SECONDS gives text such as 35:41:22.2; degrees and minutes become 35/1
                // and 41/1, and fractional seconds are scaled to an integer over a power of ten.
                String[] strLat = Location.convert(photoLocation.getLatitude(), Location.FORMAT_SECONDS).split(":");
                StringBuilder dmsString = new StringBuilder();
                dmsString.append(strLat[0]).append("/1,");
                dmsString.append(strLat[1]).append("/1,");
                int getIndex = strLat[2].indexOf('.');
                if (getIndex == -1) {
                    // 小数点なし
                    dmsString.append(strLat[2]).append("/1");
                } else {
                    // 小数点あり
                    String after = strLat[2].substring(getIndex + 1);
                    int digit = after.length();
                    double latSecDou = Double.parseDouble(strLat[2]);
                    // The numerator is the seconds times ten to the number of decimals, and zeros
                    // appended after the 1 form the denominator. For 22.2 there is one decimal, so
                    // 222 followed by /1 and one zero gives 222/10, making the whole value
                    // 35/1,41/1,222/10.
                    dmsString.append((int) (latSecDou * Math.pow(10, digit))).append("/1");
                    for (int i = 0; i < digit; i++) {
                        dmsString.append("0");
                    }
                }

                // Longitude goes through the same conversion into its own builder.
                String[] strLon = Location.convert(photoLocation.getLongitude(), Location.FORMAT_SECONDS).split(":");
                StringBuilder dmsString2 = new StringBuilder();
                dmsString2.append(strLon[0]).append("/1,");
                dmsString2.append(strLon[1]).append("/1,");
                getIndex = strLon[2].indexOf('.');
                if (getIndex == -1) {
                    dmsString2.append(strLon[2]).append("/1");
                } else {
                    String after = strLon[2].substring(getIndex + 1);
                    int digit = after.length();
                    double lonSecDou = Double.parseDouble(strLon[2]);
                    dmsString2.append((int) (lonSecDou * Math.pow(10, digit)));
                    dmsString2.append("/1");
                    for (int i = 0; i < digit; i++) {
                        dmsString2.append("0");
                    }
                }

                // EXIF is rewritten in place, and only when the file exists.
                try {
                    if (picFile.exists()) {
                        ExifInterface pictureExif = new ExifInterface(picFile.getAbsolutePath());
                        pictureExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dmsString.toString());
                        pictureExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                        pictureExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dmsString2.toString());
                        pictureExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                        pictureExif.saveAttributes();
                        Log.d("debug", "saveAttributes : " + dmsString + "、" + dmsString2);
                    }
                } catch (IOException e) {
                    // A write failure replaces the position text but still lets the photo be shown
                    // below.
                    photo_location_txt.setText(getString(R.string.notice_photo_location_save_failed));
                }
            } else {
                // Position unknown: the text uses the current time and no EXIF is written.
                photo_location_txt.setText(getString(R.string.notice_photo_location_success) + "不明" + "  (" + nowStr + ")");
            }
        } else {
            String photoTime = df.format(new Date());
            photo_location_txt.setText(getString(R.string.notice_photo_location_failed) + "  (" + photoTime + ")");
        }

        // 写真が正常に保存されていれば表示する
        if (picFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(picFile.getAbsolutePath());
            if (bmp != null) {
                photo_preview.setImageBitmap(bmp);
                take_pic_btn.setText(getString(R.string.btn_txt_retake_pic));
                take_pic_btn.setBackgroundColor(getColor(R.color.nomi_green));
                send_pic_btn.setVisibility(View.VISIBLE);
            } else {
                Log.d("debug", "no bitmap ?");
                pictureFailed();
            }
        } else {
            Log.d("debug", "no file ?");
            pictureFailed();
        }
    }

    // 写真撮影失敗や操作時に画面表示リセットする
    protected void pictureFailed() {
        // Resets the screen to the no-photo state and drops picFile and picDate without deleting
        // the file. Besides failed shots, the send and save tasks call it to clear the finished
        // photo.
        photo_preview.setImageDrawable(getDrawable(R.drawable.noimage));
        take_pic_btn.setText(getString(R.string.btn_txt_take_pic));
        take_pic_btn.setBackgroundColor(getColor(R.color.nomi_orange));
        send_pic_btn.setVisibility(View.GONE);
        photo_location_txt.setText(getString(R.string.notice_no_photo));
        picFile = null;
        picDate = "";
    }

    // 送信されてない未送信データを送信
    protected void sendUnsentFiles(){
        // Does nothing while a batch runs or when offline. Otherwise a worker reads the resend
        // rows; with none it clears the guard, and with some it posts to the main thread, which
        // shows the sending notice, records the IDs and hands the list to SendUnsentDataTask.
        Log.d("確認", "sendUnsentFiles");
        // 送信中であれば戻る
        if (isSendingUnsent) return;

        // 端末がオフラインなので戻る
        if( !MyUtil.checkNetwork(this) ) return;

        // Raised before the worker's query, so a second call (the network callback's onAvailable
        // right after onCreate) returns above instead of reading the same rows.
        isSendingUnsent = true;

        // ネット接続してそう（実際のサーバーアクセスが失敗することもあるが）なので未送信データを送る
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 再送対象の未送信データをDB取得
                db = Application.getDatabase();
                // The query runs on this worker; the same list is then passed to the main thread
                // and on to the upload task.
                List<UnsentData> udList = db.unsentDataDao().getAllResend();

                int size = udList.size();

                if(size == 0) {
                    isSendingUnsent = false;
                    return;
                }

                // DBで再送の未送信データがあれば送信する
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        unsent_msg_txt.setText(getString(R.string.notice_send_unsent));
                        Log.d("進捗", "開始");
                        unsentIdSet = new TreeSet<>();

                        // A TreeSet keeps the IDs sorted and ignores a repeated ID.
                        for( UnsentData ud : udList ){
                            unsentIdSet.add(ud.getId());
                            Log.d("進捗", "終了 : " + ud.getId());
                        }

                        // 未送信ファイル送信
                        (new SendUnsentDataTask(SendActivity.this, udList)).execute();
                    }
                });
            }
        });
        thread.start();
    }

    // 未送信メッセージ更新
    protected void refreshUnsentMsg(){
        // Counts the resend rows on a worker and posts the count text to the main thread; each
        // send, save and resend batch ends here, so the message follows the database.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("確認", "refreshUnsentMsg");
                List<UnsentData> udList = db.unsentDataDao().getAllResend();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(udList.size() == 0){
                            unsent_msg_txt.setText(getString(R.string.notice_no_unsent_files));
                        } else {
                            unsent_msg_txt.setText(getString(R.string.notice_sum_unsent_files_first) + udList.size() + getString(R.string.notice_sum_unsent_files_last));
                            udList.forEach(ud -> {
                                Log.d("unsentDatas", "Id : " + ud.getId() + ", ResendCode : " + ud.getResendCode() + ", ErrCode : " + ud.getErrCode() + ", FilePath : " + ud.getFileName());
                            });
                        }
                    }
                });
            }
        });
        thread.start();
    }

    // startActivityForResultのコールバック
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("確認", "onActivityResult requestCode : " + requestCode);

        // 位置情報サービス設定画面からの戻り
        if( requestCode == REQUEST_LOCATION_SERVICE_SETTINGS ){
            if( resultCode != RESULT_OK ) {
                // 設定ONしてない場合
                Log.d("Result\u3000LOCATION_SERVICE_SETTINGS", "NG");
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.error_location_title))
                        .setMessage(R.string.location_disabled)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                            locationCheck();
                        })
                        .show();
            } else {
                locationStart();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo across recreation; onCreate reads the same keys back.
        outState.putSerializable("picFile", picFile);
        outState.putString("picDate", picDate);
    }

    @Override
    protected void onStart() {
        Log.d("確認", "onStart");

        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d("確認", "onResume");

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("確認", "onPause");

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("確認", "onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("確認", "onDestroy");
        // Stop updates and network callbacks before the activity goes away, so neither holds it.
        locationStop();
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);

        // Only a photo that was never sent or saved is deleted, because both of those paths null
        // picFile. A recreation for a configuration change keeps it for the new instance.
        if (!isChangingConfigurations() && picFile != null && picFile.exists()) {
            picFile.delete();
        }

        super.onDestroy();
    }

    @Override
    protected String getFinishConfMsg(){
        // Extends the confirmation text BaseActivity shows on finish with the unsent-photo warning
        // when a photo file exists.
        String msg = getString(R.string.confirm_finish);

        if (picFile != null && picFile.exists()) {
            msg += getString(R.string.confirm_unsent);
        }

        return msg;
    }

    private void restartApp() {
        Log.d("確認", "restartApp");
        // Starts RestartActivity from the application context; this activity itself is not
        // finished here.
        final Context context = getApplicationContext();
        context.startActivity(RestartActivity.createIntent(context));
    }

    /**
     * Uploads a batch of stored rows one after another on its own single-thread executor and
     * reports back on the main looper. Each row is tried once, and one failure sets result to
     * false without stopping the rest.
     */
    private static class SendUnsentDataTask {
        SendActivity activity;

        List<UnsentData> relation;
        ExecutorService executorService;
        boolean result = true;
        String errMsg = "";

        public SendUnsentDataTask(SendActivity activity, List<UnsentData>relation) {
            this.activity = activity;
            this.relation = relation;
            this.executorService = Executors.newSingleThreadExecutor();
        }

        protected void onPreExecute() {
            Log.d("UNSENT COUNT Before", activity.unsentIdSet.size() + "件");
        }

        public void execute() {
            onPreExecute(); // UIスレッドの処理
            executorService.submit(new TaskRun());
            // shutdown only refuses new submissions; the task already submitted still runs, and
            // the executor's thread ends after it.
            executorService.shutdown();
        }

        protected void onPostExecute(boolean result) {
            Log.d("UNSENT COUNT After", activity.unsentIdSet.size() + "件");
            // Clearing the guard here lets the next network event start a new batch.
            activity.isSendingUnsent = false;
            activity.refreshUnsentMsg();
        }

        /**
         * Any exception from Sync.upload marks the batch as failed, and the ID leaves unsentIdSet
         * whether the upload succeeded or not.
         */
        private void _upload(UnsentData unsent) {
            Sync sync = new Sync();

            try {
                sync.upload(unsent);
            } catch (Exception e) {
                result = false;
            } finally {
                // 処理したら削除
                activity.unsentIdSet.remove(unsent.getId());
            }
        }

        private class TaskRun implements Runnable {
            @Override
            public void run() {
                // Runs on the executor thread; every upload finishes before the completion is
                // posted.
                relation.forEach(SendUnsentDataTask.this::_upload);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result); // UIスレッドの処理
                    }
                });
            }
        }
    }

    /**
     * Uploads one freshly taken photo while a non-cancellable progress dialog is shown, then
     * clears the screen and reports success or failure in a toast.
     */
    private static class SendNewDataTask {
        SendActivity activity;

        UnsentData unsentData;
        ProgressDialog progressDialog;
        ExecutorService executorService;
        /**
         * Starts true; only an exception from Sync.upload turns it false.
         */
        boolean result = true;

        public SendNewDataTask(SendActivity activity, UnsentData unsentData) {
            this.activity = activity;
            this.unsentData = unsentData;
            this.executorService = Executors.newSingleThreadExecutor();
        }

        protected void onPreExecute() {
            Log.d("SendNewData", "onPreExecute");
            // Shown through the activity's fragment manager under the tag Send and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.newInstance(activity.getString(R.string.progress_msg_send));
            progressDialog.setCancelable(false);
            progressDialog.show(activity.getSupportFragmentManager(), "Send");
        }

        public void execute() {
            onPreExecute(); // UIスレッドの処理
            executorService.submit(new TaskRun());
            executorService.shutdown();
        }

        protected void onPostExecute(boolean result) {
            Log.d("SendNewData", "onPostExecute");
            progressDialog.dismiss();

            // The unsent count is refreshed and the photo cleared whatever the result.
            activity.refreshUnsentMsg();
            // 画像は表示クリア
            activity.pictureFailed();

            if( result ) {
                Toast.makeText(activity, activity.getString(R.string.notice_send_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.notice_send_failed), Toast.LENGTH_SHORT).show();
            }
        }

        private void _upload(UnsentData unsent) {
            Sync sync = new Sync();

            try {
                sync.upload(unsent);
            } catch (Exception e) {
                result = false;
            }
        }

        private class TaskRun implements Runnable {
            @Override
            public void run() {
                _upload(unsentData);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result); // UIスレッドの処理
                    }
                });
            }
        }
    }

    /**
     * Stores a row in the local database on a single-thread executor, inserting when its ID is 0
     * and updating otherwise, while a progress dialog is shown.
     */
    private static class SaveUnsentDataTask {
        SendActivity activity;
        AppDatabase db;

        UnsentData unsentData;
        ProgressDialog progressDialog;
        ExecutorService executorService;
        /**
         * Starts false and becomes true only after the insert or update returns without an
         * exception.
         */
        boolean result = false;
        String errMsg = "";

        public SaveUnsentDataTask(SendActivity activity, UnsentData unsentData) {
            this.activity = activity;
            this.unsentData = unsentData;
            this.executorService = Executors.newSingleThreadExecutor();
            this.db = Application.getDatabase();
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.newInstance( activity.getString(R.string.progress_msg_save));
            progressDialog.setCancelable(false);
            progressDialog.show(activity.getSupportFragmentManager(), "Save");
        }

        public void execute() {
            onPreExecute(); // UIスレッドの処理
            executorService.submit(new TaskRun());
            executorService.shutdown();
        }

        protected void onPostExecute(boolean result) {
            // When the activity is already finishing, the whole completion is skipped, including
            // the toast and the dialog dismissal.
            if( activity != null && ! activity.isFinishing() ) {
                if (result) {
                    // 画像は表示クリア
                    activity.pictureFailed();
                    Toast.makeText(activity, activity.getString(R.string.notice_save_success), Toast.LENGTH_SHORT).show();
                } else {
                    // On failure picFile and the preview are kept, and the exception's localized
                    // message is appended to the longer toast.
                    Toast.makeText(activity, activity.getString(R.string.notice_save_failed) + errMsg, Toast.LENGTH_LONG).show();
                }
                activity.refreshUnsentMsg();
                progressDialog.dismiss();
            }
        }

        private void _insert(UnsentData unsent) {
            db.unsentDataDao().insert(unsent);
        }

        private void _update(UnsentData unsent) {
            db.unsentDataDao().update(unsent);
        }

        private class TaskRun implements Runnable {
            @Override
            public void run() {
                try {
                    // Waits 500 ms on the worker, then stamps the update time just before writing.
                    Thread.sleep(500);
                    unsentData.setUpdateTime( activity.df.format(new Date()) );

                    // ID 0 takes the insert path; any other ID updates the existing row.
                    if( unsentData.getId() == 0 ) {
                        Log.d("DB", "Insert");
                        _insert(unsentData);
                    } else {
                        Log.d("DB", "Update");
                        _update(unsentData);
                    }

                    result = true;
                } catch(Exception e) {
                    // Any exception, including an interrupted sleep, leaves result false and keeps
                    // its message for the toast.
                    errMsg = e.getLocalizedMessage();
                    Log.d("DB ERR", e.toString());
                } finally {
                    // Posting from finally makes the completion run on the main thread after
                    // success and failure alike.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result); // UIスレッドの処理
                        }
                    });
                }
            }
        }
    }
}
