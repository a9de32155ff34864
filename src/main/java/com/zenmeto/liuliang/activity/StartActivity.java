/*
 * Shows a start screen, then after half a second asks a server, through OkHttp, which screen to
 * open next. The callback runs off the main thread, so it turns each outcome into a Message code
 * and posts it to the activity's Handler, created on the main thread, which shows a toast or
 * starts the chosen activity and finishes. Network failures retry every 3.5 seconds while the
 * activity is not finishing, and any server reply leads to a screen change.
 */
package com.zenmeto.liuliang.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenmeto.liuliang.bean.BaseBean;
import com.zenmeto.liuliang.bean.ResultBean;
import com.google.gson.Gson;
import com.wowtrip.ititv.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartActivity extends Activity {

    private OkHttpClient mOkHttpClient;
    private static final String MY_APPID = "com.three.d1709284.b.agdianzi";
    private static final String URL_PATH = "http://app-server.example/api/app?appkey=YOUR_APP_KEY&appid=com.three.d1709284.b.agdianzi";
    private static final String APP_PACKAGE = "com.three.d1709284.b.agdianzi";
    private static final String APP_MAIN_PATH = "com.wowtrip.activitys.MainTwoActivity";
    private static final String MY_WEB_PATH = "com.zenmeto.liuliang.activity.WebActivity";
    private Request request;
    private MyCallBack callBack;

    /**
     * Builds a new client and request on every call, so each retry from onFailure starts fresh.
     * enqueue runs the call in the background and reports to a new MyCallBack.
     */
    private void requestServer(){
        mOkHttpClient = new OkHttpClient();
        request = new Request.Builder().url(URL_PATH).build();
        Call call = mOkHttpClient.newCall(request);
        callBack = new MyCallBack();
        call.enqueue(callBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_start);

        // The delay keeps the start layout on screen for at least 500 ms before the request
        // begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestServer();
            }
        }, 500L);

    }

    /**
     * Its methods run on an OkHttp worker thread, so they touch no views and send every result
     * through handler instead.
     */
    class MyCallBack implements okhttp3.Callback{

        @Override
        public void onFailure(Call call, IOException e) {
            // Ask again later while open, and tell the user the network failed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) requestServer();
                }
            }, 3500L);

            // Sent at once while the retry is still pending, so one toast appears for each failed
            // attempt.
            Message message = new Message();
            message.what = 1;
            message.obj = "无法获取数据，请检查网络...";
            handler.sendMessage(message);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body can be read only once, so the same string is parsed twice: first as
            // BaseBean to check the code, then as ResultBean for the data.
            String result = response.body().string();
            Log.e("cyw", "请求结果："+result);
            BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
            // Only a code of exactly "200" counts as success. A null parse or any other code goes
            // to case 3 and opens the main screen.
            if (baseBean != null && "200".equals(baseBean.getCode())){
                ResultBean resultBean = new Gson().fromJson(result, ResultBean.class);
                ResultBean.Data data = resultBean.getData();
                // The web page is chosen only when iswap is "1" and wapurl is not empty. For
                // example, iswap "0" or an empty url opens the main screen.
                if (data == null || !"1".equals(data.getIswap()) || TextUtils.isEmpty(data.getWapurl())){
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.what = 2;
                    message.obj = data.getWapurl();
                    handler.sendMessage(message);
                }
            }else{
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }
    }

    // 1: show error toast, 2: open the web page, 3: open the main screen
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(StartActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Intent intent = new Intent();
                    // Both targets are named by package and class name under APP_PACKAGE. The
                    // finish call after each start removes this screen from the back stack.
                    intent.setComponent(new ComponentName(APP_PACKAGE, MY_WEB_PATH));
                    intent.putExtra("url", (String)msg.obj);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    Intent intent2 = new Intent();
                    intent2.setComponent(new ComponentName(APP_PACKAGE, APP_MAIN_PATH));
                    startActivity(intent2);
                    finish();
                    break;
            }

        }
    };
}
