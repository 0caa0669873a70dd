/*
 * Lets a user take a photo with the camera app, writes the device's last known location into the
 * JPEG's EXIF GPS tags, and uploads the file as multipart form data. onCreate asks for location
 * permission; once it is granted, locationStart picks a provider and registers this activity for
 * updates, which refresh the current-location label. The camera result, the send button, the
 * upload callbacks and resetPhoto all share picFile, the photo currently selected. Files that
 * cannot be sent are queued in reserveFiles and retried when a default network becomes available.
 */
package jp.co.selnenex.nomisendphoto;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own LocationListener, so location updates arrive in onLocationChanged, which
 * forwards them to dispLonLat.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    ImageView imageView1;
    Button button1;
    Button button3;

    TextView unsentMsgTxt;

    /**
     * Files waiting to be sent. Upload callbacks add to it from OkHttp threads while the network
     * callback iterates it, which is why initApp wraps it in a synchronized list.
     */
    List<File> reserveFiles;

    /**
     * Photo currently shown and selected for sending. It is set when the camera is launched,
     * restored after the activity is recreated, and set back to null by resetPhoto.
     */
    File picFile;

    /**
     * Both are filled lazily by locationStart; the camera result reads them to fetch the cached
     * fix.
     */
    LocationManager locationManager;
    String locProvider;
    /**
     * Last location passed to dispLonLat; the camera result also overwrites it with a fresh cached
     * fix.
     */
    Location nowLocation;
    TextView photoLocationTxt;
    TextView nowLocationTxt;

    EditText editText1;

    ConnectivityManager.NetworkCallback networkCallback;

    DateFormat df = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. The callback starts location updates if either fine or
     * coarse access was granted. If both were refused but a rationale may still be shown, it asks
     * again through checkPermission; otherwise the activity finishes.
     */
    ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        // getOrDefault yields false when a permission is missing from the result
                        // map, so an absent entry counts as denied.
                        Boolean coarseLocationGranted = result.getOrDefault(
                                Manifest.permission.ACCESS_COARSE_LOCATION, false);
                        Boolean fineLocationGranted = result.getOrDefault(
                                Manifest.permission.ACCESS_FINE_LOCATION,false);
                        if (fineLocationGranted != null && fineLocationGranted) {
                            locationStart();
                            // Precise location access granted.
                        } else if (coarseLocationGranted != null && coarseLocationGranted) {
                            locationStart();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            checkPermission();
                        } else {
                            // 拒否が確定したら再要求せず閉じる
                            finish();
                        }
                    });

    // 画像選択
    ActivityResultLauncher<Intent> picResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent resultData = result.getData();
                            Uri uri = resultData.getData();
                            Log.d("picResultLauncher result", uri.toString());
                            // Only URIs from the media documents provider carry an ID that maps to
                            // a MediaStore row; URIs with any other authority are not looked up.
                            if("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                String docId = DocumentsContract.getDocumentId(uri);
                                Log.d("docId", docId);
                                // A media document ID has the form type:id. The part after the
                                // colon is matched against the _id column of the external files
                                // table to read the file path.
                                String[] split = docId.split(":");
                                String type = split[0];
                                Uri contentUri = MediaStore.Files.getContentUri("external");
                                Log.d("contentUri", contentUri.toString());
                                String selection = "_id=?";
                                String[] selectionArgs = new String[]{split[1]};
                                String[] column = {
                                        MediaStore.Files.FileColumns.DATA,
                                };

                                Cursor cursor = null;
                                try {
                                    cursor = this.getContentResolver().query(contentUri,column, selection, selectionArgs,null);
                                    if(cursor != null && cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
                                        String imagePath = cursor.getString(columnIndex);
                                        Log.d("uri to path", imagePath + " ");
                                    } else {
                                        Log.d("uri to path","cursor is null");
                                    }
                                } catch (Exception e) {
                                    Log.d("uri to path","Exception : " + e.getMessage());
                                } finally {
                                    // The cursor is closed in finally, so it is released whether
                                    // the query succeeds, returns no row or throws.
                                    if(cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        } else {
                            Log.d("picResultLauncher result","ERROR : " + result.getResultCode());
                        }
                    });

    // オリジナルカメラ呼び出し
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        // The camera wrote into picFile through the FileProvider URI, so the
                        // result intent is not needed. The location is taken at the moment the
                        // camera returns. If the capture was cancelled, nothing here runs, and
                        // picFile still names this capture's file; the send button checks whether
                        // that file exists.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent resultData = result.getData();

                            // Reads the provider's cached fix instead of waiting for a new one. It
                            // can be null if the provider has no fix yet.
                            nowLocation = locationManager.getLastKnownLocation(locProvider);
                            long timeNow = System.currentTimeMillis();

                            // dispLonLat stores the same location in nowLocation and refreshes the
                            // current-location label before the photo label is set below.
                            dispLonLat(nowLocation);
                            try {
                                Thread.sleep(50);
                            } catch(InterruptedException e) {
                                Log.d("sleep","sleep失敗");
                            }

                            Log.d("now time", "" + timeNow);

                            if(nowLocation != null) {
                                Log.d("loc time", "" + nowLocation.getTime());
                                // Rounds to seven decimal places. For example, 35.123456789 × 10^7
                                // = 351234567.89, which rounds to 351234568 and divides back to
                                // 35.1234568.
                                double locLat = Math.round(nowLocation.getLatitude() * 10000000) /10000000.0;
                                double locLon = Math.round(nowLocation.getLongitude() * 10000000) /10000000.0;
                                // The difference is taken as an absolute value, so a fix
                                // timestamped 10 seconds or more on either side of now is
                                // rejected. For example, a fix from 12 seconds ago sets the
                                // unknown label, and no EXIF is written.
                                long timeRange = Math.abs(timeNow - nowLocation.getTime());
                                if(locLat == 0 || locLon == 0 || timeRange >= 10000) {
                                    //位置情報取得に失敗した場合10秒以上前の位置情報はだめにする
                                    // 位置情報取得失敗
                                    photoLocationTxt.setText("写真緯度経度　不明");
                                } else {
                                    String dateStr = df.format(new Date(nowLocation.getTime()));
                                    photoLocationTxt.setText("写真緯度経度　" + locLat + " 、 " + locLon + " (" + dateStr + ")" );
                                    // FORMAT_SECONDS produces degrees:minutes:seconds, which is
                                    // split into three parts. The EXIF GPS value is three
                                    // rationals written as numerator/denominator pairs separated
                                    // by commas, with degrees and minutes over 1.
                                    String[] dms = Location.convert(nowLocation.getLatitude(), Location.FORMAT_SECONDS).split(":");
                                    StringBuilder gpsLat = new StringBuilder();
                                    gpsLat.append(dms[0]);
                                    gpsLat.append("/1,");
                                    gpsLat.append(dms[1]);
                                    gpsLat.append("/1,");
                                    // Fractional seconds become an integer over a power of ten.
                                    // For seconds "52.5", the dot is at index 2 and one digit
                                    // follows, so the numerator is (int)(52.5 × 10) = 525. The
                                    // denominator is "1" followed by one "0", which gives 525/10.
                                    int gpsLatPp = dms[2].indexOf('.');
                                    if(gpsLatPp == -1) {
                                        gpsLat.append(dms[2]);
                                        gpsLat.append("/1");
                                    } else {
                                        int gpsLatPpLen = dms[2].substring(gpsLatPp + 1).length();
                                        gpsLat.append(String.valueOf((int)(Double.parseDouble(dms[2]) * Math.pow(10, gpsLatPpLen))));
                                        gpsLat.append("/1");
                                        for (int i = 0; i < gpsLatPpLen; i++) {
                                            gpsLat.append("0");
                                        }
                                    }
                                    // Same conversion for longitude; it reuses dms.
                                    dms = Location.convert(nowLocation.getLongitude(), Location.FORMAT_SECONDS).split(":");
                                    StringBuilder gpsLon = new StringBuilder();
                                    gpsLon.append(dms[0]);
                                    gpsLon.append("/1,");
                                    gpsLon.append(dms[1]);
                                    gpsLon.append("/1,");
                                    int gpsLonPp = dms[2].indexOf('.');
                                    if(gpsLonPp  == -1) {
                                        gpsLon.append(dms[2]);
                                        gpsLon.append("/1");
                                    } else {
                                        int gpsLonPpLen = dms[2].substring(gpsLonPp + 1).length();
                                        gpsLon.append(String.valueOf((int)(Double.parseDouble(dms[2]) * Math.pow(10, gpsLonPpLen))));
                                        gpsLon.append("/1");
                                        for (int i = 0; i < gpsLonPpLen; i++) {
                                            gpsLon.append("0");
                                        }
                                    }
                                    try {
                                        // EXIF is written only if the camera actually produced the
                                        // file; saveAttributes rewrites the JPEG in place.
                                        if(picFile.exists()) {
                                            ExifInterface exifInterface = new ExifInterface(picFile.getAbsolutePath());
                                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLat.toString());
                                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLon.toString());
                                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                                            exifInterface.saveAttributes();
                                            Log.d("debug", "saveAttributes");
                                        }
                                    } catch(IOException e) {
                                        photoLocationTxt.setText("写真緯度経度　保存失敗");
                                    }
                                }
                            } else {
                                // 位置情報取得失敗
                                photoLocationTxt.setText("写真緯度経度　取得失敗");
                            }

                            // Runs whether or not location tagging succeeded, so the preview
                            // appears even without a location. decodeFile returns null when the
                            // file cannot be decoded as an image.
                            if(picFile.exists()) {
                                Bitmap bmp = BitmapFactory.decodeFile(picFile.getAbsolutePath());
                                if(bmp != null) {
                                    imageView1.setImageBitmap(bmp);
                                } else {
                                    unsentMsgTxt.setText("no bitmap ?");
                                    Log.d("debug","no bitmap ?");
                                }
                            } else {
                                unsentMsgTxt.setText("no file ?");
                                Log.d("debug","no file ?");
                            }
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initApp must run before checkPermission, because the permission callback reaches
        // locationStart and dispLonLat, which write to views that initApp looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initApp();
        // File is Serializable, so the path of a capture in progress survives recreation and the
        // camera result can still find the image.
        if (savedInstanceState != null) {
            // カメラ起動中に再生成された場合の撮影ファイル
            picFile = (File) savedInstanceState.getSerializable("picFile");
        }
        checkPermission();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; a null picFile is saved and restored as null.
        outState.putSerializable("picFile", picFile);
    }

    protected void checkPermission() {
        Log.d("debug","checkPermission()");
        // Only fine location is checked. If it is missing, both fine and coarse are requested and
        // the launcher's callback decides what happens next. If fine is already granted, updates
        // start at once.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        } else {
            locationStart();
        }
    }

    protected void initApp() {
        Log.d("debug","initApp()");
        // Adds happen from OkHttp callback threads as well as the UI thread. Iterating still needs
        // an explicit lock on the list itself, as done in onAvailable.
        reserveFiles = Collections.synchronizedList(new ArrayList<File>());


        button1 = findViewById(R.id.btn1);
        button3 = findViewById(R.id.btn3);
        imageView1 = findViewById(R.id.imageView1);

        photoLocationTxt = findViewById(R.id.photoLocationTxt);
        unsentMsgTxt = findViewById(R.id.unsentMsgTxt);
        nowLocationTxt  = findViewById(R.id.nowLocationTxt);

        // Each press names a new JPEG after the current millisecond in the app's external files
        // directory. The press passes a content URI for that file, so the camera app writes the
        // full-size image there rather than returning a thumbnail.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageView1.setImageDrawable(null);
                String picFileName = System.currentTimeMillis() + ".jpg";
                picFile = new File(getExternalFilesDir(null).getPath(), picFileName);
                Log.d("picFile", picFile.getAbsolutePath());
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getUriForFile throws if no FileProvider with this authority covers the file's
                // directory.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this,getApplicationContext().getPackageName()+".provider",picFile));
                // These grants let the camera app write to and read from the content URI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                resultLauncher.launch(takePictureIntent);
            }
        });

        // When online, it uploads directly, and the upload callbacks clear the selection once the
        // file settles. When offline, it queues the file for onAvailable and clears the screen at
        // once, so the next capture starts fresh.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(picFile != null && picFile.exists()) {
                    // ネットワーク接続確認
                    if(MyUtil.checkNetwork(MainActivity.this)) {
                        unsentMsgTxt.setText("送信");
                        uploadPicture(picFile);
                    } else {
                        unsentMsgTxt.setText("ネットワークに接続されていません。接続されたら送信します。");
                        reserveFiles.add(picFile);
                        resetPhoto();
                    }
                } else {
                    unsentMsgTxt.setText("ファイルが有りません");
                }
            }
        });

        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // registerDefaultNetworkCallback calls onAvailable whenever a default network connects,
        // including right after registration if one is already up. The queue is retried at those
        // moments.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d("Network", "Available!!!!!!!!!!!");
                if(MyUtil.checkNetwork(MainActivity.this)) {
                    // 未送信があれば送信してみる
                    if(reserveFiles.size() > 0 && MyUtil.checkNetwork(MainActivity.this)) {
                        showResponseMessage("保留ファイルまとめて送信");
                        // Holds the list's own lock while iterating, as a synchronized list
                        // requires. Upload failures that add entries from other threads therefore
                        // wait until the loop ends. Each existing file is handed to the
                        // asynchronous upload and removed at once, while missing files stay
                        // listed. A failed retry adds the file back through onFailure.
                        synchronized (reserveFiles) {
                            for(Iterator<File> it = reserveFiles.iterator(); it.hasNext(); ){
                                File sndF = it.next();
                                if(sndF.exists()) {
                                    uploadPicture(sndF);
                                    it.remove();
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onLost(Network network) {
                Log.d("Network", "Lost!!!!!!!!!!!");
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
    * 画像をサーバーに送信します
     *
    **/
    protected void uploadPicture(File pFile) {
        // Builds a form with the JPEG in a part named file and posts it asynchronously with a new
        // OkHttpClient per call. Both outcomes clear the screen only when pFile is still the
        // selected picFile, so a finished retry does not wipe a newer photo.
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder("---------------------------");
        multipartBodyBuilder.setType(MultipartBody.FORM);
        // The file is read when the request body is written, not here, so it must still exist when
        // OkHttp sends it.
        multipartBodyBuilder.addFormDataPart("file", pFile.getName(), RequestBody.create(pFile, MEDIA_TYPE_JPG));

        // アップロード
        RequestBody requestBody = multipartBodyBuilder.build();
        Request request = new Request.Builder()
                .url("https://upload-server.example/photo-system/test/geopic-upload")
                .post(requestBody)
                .build();

        Log.d("requestBody", request.body().toString());
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so UI changes go through showResponseMessage and
                // resetPhoto, which post to the UI thread. The file returns to reserveFiles for
                // the next onAvailable.
                showResponseMessage("送信失敗!! あとで送信を試みます。" + e.getMessage());
                reserveFiles.add(pFile); // 送信失敗のファイルは保留リストへ
                // Compares absolute paths rather than File identity. picFile can already be null
                // if resetPhoto ran, hence the null check.
                if(picFile != null && pFile.getAbsolutePath().equals(picFile.getAbsolutePath())) {
                    // 選択中のファイルが送信失敗の場合のみリセット
                    resetPhoto();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a 2xx code. Any other reply is closed and rerouted to
                // onFailure with a message such as "500 Internal Server Error", so it is queued
                // like a network error.
                if(!response.isSuccessful()) {
                    // エラー応答は送信失敗として保留リストへ
                    response.close();
                    onFailure(call, new IOException(response.code() + " " + response.message()));
                    return;
                }
                // string() reads the whole reply body and closes it; the server's text becomes the
                // status message.
                showResponseMessage(response.body().string());
                if(picFile != null && pFile.getAbsolutePath().equals(picFile.getAbsolutePath())) {
                    // 選択中のファイルが送信成功の場合のみリセット
                    resetPhoto();
                }
            }
        });
    }

    /**
     * Callable from any thread: it logs immediately and posts the label update to the UI thread.
     */
    protected void showResponseMessage(String message) {
        Log.d("showResponseMessage", message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unsentMsgTxt.setText(message);
            }
        });
    }

    /**
     * picFile is cleared later on the UI thread, not during this call, so code that runs right
     * after resetPhoto on another thread can still see the old file.
     */
    protected void resetPhoto() {
        // 初期化
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView1.setImageDrawable(null);
                picFile = null;
            }
        });
    }

    /**
     * Creates the manager and picks a provider only on the first call; later calls, such as after
     * a repeated permission request, reuse them. Updates are requested only when the chosen
     * provider is enabled. Otherwise setLocProvider has already shown the dialog that closes the
     * activity.
     */
    protected void locationStart() {
        Log.d("debug","locationStart()");
        // LocationManager インスタンス生成
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locProvider == null) {
            setLocProvider();
        }

        // 呼び出し条件
        // locProvider : 位置情報プロバイダ
        // minTime : 通知のための最小時間間隔(ミリ秒)
        // minDistance : 通知のための最小距離間隔(メートル)
        // locationListener : LocationListener

        if(locationManager.isProviderEnabled(locProvider)) {
            // Asks for updates no more often than about every 3 seconds, and only after a move of
            // at least 1 metre. Callbacks arrive on this thread's looper, the main thread.
            locationManager.requestLocationUpdates(locProvider, 3000, 1, this);
            Log.d("locationManager", "request start");
        }
    }

    /**
     * Prefers fused, then GPS, then network, and falls back to passive. The final check fails when
     * passive is also disabled; the user then gets a dialog whose OK button closes the activity.
     */
    protected void setLocProvider() {
        Log.d("debug", "setLocProvider()");
        if(locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
            locProvider = LocationManager.FUSED_PROVIDER;
        } else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locProvider = LocationManager.GPS_PROVIDER;
        } else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            locProvider = LocationManager.PASSIVE_PROVIDER;
        }
        if(locationManager.isProviderEnabled(locProvider)) {
            Log.d("locProvider", locProvider);
            // Shows the cached fix right away, so the label is filled before the first update
            // arrives.
            dispLonLat(locationManager.getLastKnownLocation(locProvider));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("位置情報が利用できません")
                    .setMessage("端末の位置情報設定をONにしてからご利用ください。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            Log.d("locProvider", "failed !!!!!!!!!!!");
        }
    }

    /**
     * Stores the location in nowLocation and writes the current-location label, where null means
     * no fix. A coordinate that rounds to exactly 0 at seven decimals is shown as unknown, but the
     * fix time is still printed.
     */
    protected void dispLonLat(Location location) {
        Log.d("debug","dispLonLat()");
        nowLocation = location;
        if(nowLocation != null) {
            String dateStr = df.format(new Date(nowLocation.getTime()));
            Log.d("location", nowLocation.getLatitude() + " : " + nowLocation.getLongitude());
            double locLat = Math.round(nowLocation.getLatitude() * 1e7) / 1e7;
            double locLon = Math.round(nowLocation.getLongitude() * 1e7) / 1e7;
            if(locLat == 0 || locLon == 0) {
                // 位置情報取得失敗
                nowLocationTxt.setText("直近の緯度経度　不明 (" + dateStr + ")");
            } else {
                nowLocationTxt.setText("直近の緯度経度　" + locLat + " , " + locLon + " (" + dateStr + ")");
            }
        } else {
            nowLocationTxt.setText("直近の緯度経度　取得失敗");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("debug","onLocationChanged()");
        // Each update only refreshes the label and nowLocation; photos are tagged from
        // getLastKnownLocation when the camera returns.
        dispLonLat(location);
    }

    @Override
    public void onDestroy() {
        // update を止める
        if (locationManager != null) {
            // Stops the updates requested in locationStart and unregisters the network callback
            // registered in initApp, so the destroyed activity no longer receives either.
            locationManager.removeUpdates(this);
        }
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

}
