/*
 * Login screen that restores the last user name and stored password MD5 from the "ftpFileUrl"
 * preferences, checks the two fields on each tap and passes them to the inherited login(), which
 * posts them to the server and opens the next screen. On Android 6.0 and later it also asks for
 * external storage write permission at start. AndPermission reports the answer, through
 * onRequestPermissionsResult, to the methods tagged with request code 102.
 */
package com.example.administrator.twocodedemo;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

public class LoginActivity extends ValidatyLoginActivity {
    private static final String TAG = "LoginActivity";
    private SharedPreferences sp;
    private Button login;
    EditText password;
    EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This is the same preferences file that the parent's saveLoginInfo writes, so the fields
        // below show the last successful login.
        sp = getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        userName = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        userName.setText(sp.getString("loginLastUserName", ""));
        // The last login's password MD5, which login() sends as it is while it stays unchanged.
        password.setText(sp.getString("loginLastUserPwdMd5", ""));
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces in a password are sent
                // and hashed as typed.
                String userNameStr = userName.getText().toString().trim();
                String passwordStr = password.getText().toString();
                if (!userNameStr.equals("") && !userNameStr.equals(null)) {
                    // An empty password with a filled-in name does nothing and shows no message;
                    // only an empty name shows a toast.
                    if (!(passwordStr.equals("") || passwordStr.equals(null))) {
                        //登录表单请求
                        login(userNameStr, passwordStr);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "请输入账号", 2000).show();
                }

            }
        });

        // Runtime permission prompts exist only from API 23 (M); earlier versions grant
        // permissions at install time.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.M) {
            getReadPhoneCardePremission();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    //内存卡读写权限
    public void getReadPhoneCardePremission() {
        // Request code 102 ties this request to the two annotated callbacks below; the camera
        // request uses 103.
        AndPermission.with(this).requestCode(102).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
    }

    @PermissionYes(102)
    private void getReadPhoneCardeYes() {
    }

    @PermissionNo(102)
    private void getReadPhoneCardeNo() {
    }

    //摄像头读取权限
    public void getCAMERAPremission() {
        AndPermission.with(this).requestCode(103).permission(Manifest.permission.CAMERA).send();
    }

    @PermissionYes(103)
    private void getCAMERAYes() {
    }

    @PermissionNo(103)
    private void getReadCAMERANo() {
    }

    //判断六0以上操作权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AndPermission needs this forwarding to find and call the @PermissionYes or @PermissionNo
        // method that matches the request code.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                Toast.makeText(LoginActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };


}
