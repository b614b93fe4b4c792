/*
 * Base activity holding the login round trip used by the login and main screens. login() hashes
 * the password unless it is already the stored MD5 and posts the form with OkHttp. In the response
 * callback it parses the JSON: a failure shows the server message, a new version opens the update
 * dialog, and otherwise saveLoginInfo stores the store and user data and the user goes to
 * Main2Activity (gray release) or FormalMainActivity. UI work goes through runOnUiThread or two
 * main-thread Handlers, while instance fields, chiefly loginJson, carry the response to
 * saveLoginInfo and the dialog button.
 */
package com.example.administrator.twocodedemo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import formal.bean.StoreInfo;

import formal.twocodedemo.FormalMainActivity;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.BaseDialog;
import utils.OkHttpUtils;

public class ValidatyLoginActivity extends FragmentActivity {
    private String userName;
    private String password;
    private int version;
    private String brandName;
    private String storeId;
    private String storeName;
    private String loginUserId;
    private String brandId;
    private boolean isGray;
    private String versionNmae;
    private String versionContent;
    private Boolean isMust;
    private Button confirm;
    private TextView updateVersion;
    private TextView updateContent;
    private SharedPreferences sp;
    /**
     * Holds the parsed body of the latest login response; saveLoginInfo reads it, so it must be
     * set before that method runs.
     */
    private JSONObject loginJson;

    private ProgressDialog imageDialog;
    private BaseDialog updateDialog;//更新提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before login(), because login() and saveLoginInfo
        // read this preferences object.
        sp = getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
    }

    //md5加密
    public static String md5(String string) {
        // Empty or null input returns the empty string, not the digest of an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform charset, which is UTF-8 on Android, so a non-ASCII
            // password is hashed from its UTF-8 bytes.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0 to 255, and a single hex digit
                // gets a leading zero, so the 16 digest bytes always give 32 characters. For
                // example, 0x0a gives "a", which is padded to "0a", and (byte)0xf3 gives "f3"
                // rather than the sign-extended "fffffff3".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取栈顶Activity的类名
     */
    private String getRunningActivityName() {
        // Reads the class name of the top activity in the front task; login() and the routing
        // below compare it with full class names, so moving or renaming those activities changes
        // these checks.
        String runingActivity = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1)
                .get(0).topActivity.getClassName();
        return runingActivity;
    }

    public void login(String name, String pwd) {
        //点击登录时弹出提示框
        if (getRunningActivityName().equals("com.example.administrator.twocodedemo.LoginActivity")) {
            // The progress dialog appears only on the login screen; when login() runs from another
            // screen, the request goes out without a dialog and the callbacks' null checks handle
            // that.
            imageDialog = ProgressDialog.show(this, "", "正在进行登录", false, true);
            imageDialog.setCanceledOnTouchOutside(false);//强制加载框show完毕，无法点击外部消失
        }
        userName = name;
        // Only the MD5 the server takes is kept (saveLoginInfo), never the password itself; the
        // login screen fills in that MD5 for the last user, and it is sent as it is.
        password = pwd.equals(sp.getString("loginLastUserPwdMd5", "")) ? pwd : md5(pwd);
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        String encryptionPassword = password;
        //获取当前版本号
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the lookup fails, version keeps its previous value, which is 0 on the first call.
            version = info.versionCode;
        } catch (Exception e) {
        }
        RequestBody formBody = new FormBody.Builder()
                .add("LoginName", userName)
                .add("Password", encryptionPassword)
                .add("VersionId", String.valueOf(version))
                .add("SoftNO", "android.store")
                .build();
        String url = String.format(Constants.loginbaseUrl + "/api/Pad/Login/PostLogin1");
        // UI work in both callbacks is posted with runOnUiThread or a Handler, so it runs on the
        // main thread whichever thread calls them.
        okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //关闭弹框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageDialog != null) {
                            imageDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //关闭弹框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageDialog != null) {
                            imageDialog.dismiss();
                        }
                    }
                });

                try {
                    // string() consumes the response body, so it is read only once, here.
                    String result = response.body().string();
                    loginJson = new JSONObject(result);
                    if (loginJson.getBoolean("IsSuccess")) {
                        // These static fields are replaced on every successful login, so later
                        // requests use the server addresses this response returns.
                        Constants.baseUrl = loginJson.getString("YUrl");
                        Constants.ygbaseUrl = loginJson.getString("YGUrl");

                        if (loginJson.getBoolean("IsGray")) {
                            isGray = true;
                        } else {
                            isGray = false;
                        }
                        // When an update is pending, saving and routing wait for the dialog's
                        // button; the fields set next are what the dialog shows and checks.
                        if (loginJson.getBoolean("IsNewVersion")) {  //更新
                            JSONObject versionJSONObject = loginJson.getJSONObject("VersionInfo");
                            versionNmae = versionJSONObject.getString("VersionNO");
                            versionContent = versionJSONObject.getString("Remark");  //更新内容
                            isMust = versionJSONObject.getBoolean("IsMust");    //是否强制升级
                            //弹出提示框
                            Message msg = new Message();
                            msg.what = 333333;
                            // Handing the work to updateHandler moves the dialog onto the main
                            // thread.
                            updateHandler.sendMessage(msg);
                        } else {    //不更新  保存登录信息，进入首页
                            saveLoginInfo();
                            if (isGray) {   //灰度更新
                                //判断栈顶是否为Main2Activity,不是则跳转
                                if (!getRunningActivityName().equals("com.example.administrator.twocodedemo.Main2Activity")) {
                                    Intent intent = new Intent(ValidatyLoginActivity.this, Main2Activity.class);
                                    startActivity(intent);
                                }
                            } else {        //正式版本
                                Intent intent = new Intent(ValidatyLoginActivity.this, FormalMainActivity.class);
                                startActivity(intent);
                                // Closes an open gray-release main screen, so the user cannot go
                                // back to it from the formal one.
                                if (Main2Activity.instance != null) {
                                    Main2Activity.instance.finish();
                                }
                            }
                        }
                    } else {
                        //提示错误信息
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = loginJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);

    }


    /**
     * 退出App
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exitApp() {
        // Finishes and removes each task of this app, which closes all of its activities;
        // getAppTasks needs API 21.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }

    //保存登录信息
    public void saveLoginInfo() {
        try {
            // Clearing first leaves a single StoreInfo row, the one Main2Activity reads at index
            // 0.
            DataSupport.deleteAll(StoreInfo.class);
            brandId = loginJson.getString("BrandId");
            brandName = loginJson.getString("BrandName");
            storeId = loginJson.getString("StoreId");
            storeName = loginJson.getString("StoreName");
            StoreInfo dao = new StoreInfo();
            dao.setBrandId(brandId);
            dao.setBrandName(brandName);
            dao.setStoreId(storeId);
            dao.setStoreName(storeName);
            dao.save();
            loginUserId = loginJson.getString("LoginUserId");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ftpFileUrl", loginJson.getString("ftpFileUrl"));  //保存ftp端登录地址
            editor.putString("loginUserId", loginUserId);
            editor.putString("loginUserName", userName);
            editor.putString("loginUserPwd", password);    //密码只存MD5
            editor.putString("loginLastUserName", userName);    //保存上一次登录的账号密码
            editor.putString("loginLastUserPwdMd5", password);
            editor.remove("loginLastUserPwd");    //早先存下的明文密码
            // commit() writes synchronously, so the values are stored before the caller starts the
            // next activity.
            editor.commit();
        } catch (Exception e) {
        }
    }

    //验证更新提示
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                // Runs on the main thread and builds the update dialog from the fields that the
                // response callback set before it sent message 333333.
                updateDialog = BaseDialog.showLoginDialog(ValidatyLoginActivity.this, R.layout.activity2_main_update_dialog, Gravity.CENTER);
                updateVersion = (TextView) updateDialog.getView(R.id.updateversion);
                updateVersion.setText(String.format("最新的软件版本号为:" + versionNmae));
                updateContent = (TextView) updateDialog.getView(R.id.updatecontent);
                // Turns the remark's literal backslash-n pairs into line breaks, so "fix A\nfix B"
                // sent as plain text shows on two lines.
                updateContent.setText(versionContent.replace("\\n", "\n"));
                confirm = (Button) updateDialog.getView(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    // A forced update exits without saving the login; otherwise this repeats the
                    // save and routing of the no-update branch in login().
                    @Override
                    public void onClick(View v) {
                        //判断是否强制更新
                        if (isMust) {
                            //退出应用
                            exitApp();
                        } else {
                            //保存登录信息
                            saveLoginInfo();
                            //判断是否灰度版本
                            if (isGray) {   //灰度更新
                                //判断栈顶是否为Main2Activity,不是则跳转
                                if (!getRunningActivityName().equals("com.example.administrator.twocodedemo.Main2Activity")) {
                                    Intent intent = new Intent(ValidatyLoginActivity.this, Main2Activity.class);
                                    startActivity(intent);
                                }
                            } else {        //正式版本
                                Intent intent = new Intent(ValidatyLoginActivity.this, FormalMainActivity.class);
                                startActivity(intent);
                                if (Main2Activity.instance != null) {
                                    Main2Activity.instance.finish();
                                }
                            }
                        }
                        // Runs after either branch, so the dialog is dismissed even after exitApp
                        // was called.
                        updateDialog.dismiss();
                    }
                });
            }
        }
    };


    //验证登录提示
    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj holds the server's Msg text for a failed login, which login() reads from the
            // response.
            if (msg.what == 222222) {
                Toast.makeText(ValidatyLoginActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
