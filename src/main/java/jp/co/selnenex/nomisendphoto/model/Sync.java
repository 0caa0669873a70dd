/*
 * Uploads one JPEG, named by an UnsentData record, as a multipart form to the attachment API,
 * using the bearer token held by Auth. A failed attempt is recorded in the app database through
 * dbRefresh before an exception reaches the caller. After a successful upload the local file is
 * deleted, and a record that was already stored is marked with resend code "0". _getRequest and
 * _getUrl build each request and URL from string resources.
 */
package jp.co.selnenex.nomisendphoto.model;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jp.co.selnenex.nomisendphoto.AppDatabase;
import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.tables.UnsentData;
import jp.co.selnenex.nomisendphoto.tables.UnsentDataDao;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {

    /**
     * Method selectors for _getRequest; only POST and PUT attach a body, and any other value
     * leaves the builder at its default GET.
     */
    private static final int HTTP_GET = 1;
    private static final int HTTP_POST = 2;
    private static final int HTTP_PUT = 3;
    private static final int HTTP_DELETE = 4;

    private AppDatabase database = Application.getDatabase();
    /**
     * Formats the update times written by dbRefresh.
     */
    DateFormat df = new SimpleDateFormat(Application.DATE_FORMAT);

    public void upload(UnsentData d) throws JSONException, IOException {
        // An id above zero means the record is already stored and this is a resend; otherwise it
        // is a first attempt that dbRefresh inserts on failure.
        long id = d.getId();
        OkHttpClient client;
        RequestBody requestBody;
        Request request;
        Response response;
        UnsentDataDao dao;
        HttpUrl url;
        MediaType multipartMediaType = MediaType.parse("multipart/form-data; charset=utf-8");
        MediaType imageMediaType = MediaType.parse("image/jpeg");
        int code;

        client = new OkHttpClient();
        File file = new File(d.getFileName());
        // A missing file returns quietly, with no database record and no exception.
        if(!file.exists()) return;


        // MultipartBody.Builder でリクエストボディを作成
        MultipartBody.Builder builder = new MultipartBody.Builder("---------------------------");
        // FORM gives the multipart/form-data content type, and the fixed boundary passed to the
        // constructor replaces the random one OkHttp would generate.
        builder.setType(MultipartBody.FORM);


        // 画像をリクエストボディに追加
        requestBody = RequestBody.create(file, imageMediaType);
        // The image goes in the form part named "file", under the file's own name.
        builder.addFormDataPart("file", file.getName(), requestBody);

        requestBody = builder.build();
        // No path parameters, so the URL ends at the attachment resource segment.
        url = _getUrl(R.string.server_api_attachment);
        Log.d("URL", url.toString());
        request = _getRequest(url, HTTP_POST, requestBody);
        Log.d("request", request.toString());
        try {
            // An IOException means no HTTP reply came, so the attempt is recorded with code 0
            // before it is rethrown.
            response = client.newCall(request).execute();
        } catch(IOException e) {
            // 通信できなかった場合も記録する（HTTPコードなしは 0）
            dbRefresh(id, d, 0);
            throw e;
        }
        code = response.code();
        Log.d("response code", "" + code);
        // Every failure path records the attempt first and then throws: a failed connection
        // rethrows its IOException, every other failure throws JSONException.
        if(code < 200 || code >= 300) {
            // The body is never read on this path, so closing the response releases its
            // connection.
            response.close();
            dbRefresh(id, d, code);
            throw new JSONException("サーバへのデータ送信に失敗しました");

        }
        if(response.body() == null) {
            Log.d("responce", "No responce body");
            dbRefresh(id, d, code);
            throw new JSONException("サーバへのデータ送信に失敗しました");
        }
        // string() reads the whole body and closes the response.
        String resultString = response.body().string();
        JSONObject jsonObject = new JSONObject(resultString);


        if(!jsonObject.getString("status").equals("success")) {
            dbRefresh(id, d, code);
            throw new JSONException("サーバへのデータ送信に失敗しました");
        }
        // Only a stored record needs updating; a first-attempt upload that succeeds is never
        // written to the database.
        if(id > 0) {
            dao = database.unsentDataDao();
            d.setResendCode("0");
            dao.update(d);
            Log.d("responce","再送　送信成功");
        } else {
            Log.d("responce","新規送信成功");
        }

        // The file is deleted only after success; on every failure path above it stays on disk.
        file.delete();
    }

    /**
     * Resend code "2" updates an existing row and code "1" inserts a new one. errCode holds the
     * HTTP status, e.g. "500", "200" when the status field was not success, or "0" when no answer
     * came.
     */
    private void dbRefresh(long id, UnsentData d, int code) {
        UnsentDataDao dao = database.unsentDataDao();

        if(id > 0) {
            d.setResendCode("2");
            // The update time is the current time in Application.DATE_FORMAT.
            d.setUpdateTime(df.format(new Date()));
            d.setErrCode(""+code);
            dao.update(d);

        } else {
            d.setUpdateTime(df.format(new Date()));
            d.setResendCode("1");
            d.setErrCode(""+code);
            dao.insert(d);

        }
    }

    /**
     * The token is read from Auth when the request is built, so authentication or setToken must
     * have run first. JSON is asked for in the Accept header, and cache-control is set to
     * no-cache.
     */
    private Request _getRequest(HttpUrl url, int method, RequestBody rb) {
        Request request;
        Auth auth = Auth.getInstance();
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        if (method == HTTP_POST) {
            builder.post(rb);
        } else if (method == HTTP_PUT) {
            builder.put(rb);
        }
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Authorization", "Bearer " + auth.getToken());
        builder.addHeader("cache-control", "no-cache");
        request = builder.build();
        return request;
    }

    /**
     * The path is the server_path_api segments, then the resource's segment, then one segment per
     * parameter. addPathSegment percent-encodes any "/" in a parameter, so each parameter stays a
     * single segment. For example, attachment params {"12","1"} end the path with "12/true".
     */
    private HttpUrl _getUrl(int api_resource_id, String[] params) {
        Context context = Application.getContext();
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme(context.getString(R.string.server_schema))
                .host(context.getString(R.string.server_host))
                .addPathSegments(context.getString(R.string.server_path_api))
                .addPathSegment(context.getString(api_resource_id));
        if(params != null) {
            int i=0;
            for(String param: params) {
                // 添付APIの2番目のパラメータは "0"/"1" を false/true に変換
                i++;
                if(api_resource_id == R.string.server_api_attachment && i == 2){
                    if(param.equals("0")) {
                        urlBuilder.addPathSegment("false");
                    } else if(param.equals("1")) {
                        urlBuilder.addPathSegment("true");
                    } else {
                        urlBuilder.addPathSegment(param);
                    }
                }else{
                    urlBuilder.addPathSegment(param);
                }
            }
        }
        return urlBuilder.build();
    }

    private HttpUrl _getUrl(int api_resource_id) {
        return _getUrl(api_resource_id, null);
    }

    /**
     * The single int becomes the first parameter, so the attachment "0"/"1" conversion never
     * applies to it.
     */
    private HttpUrl _getUrl(int api_resource_id, int param) {
        return _getUrl(api_resource_id, new String[] {String.valueOf(param)});
    }

}
