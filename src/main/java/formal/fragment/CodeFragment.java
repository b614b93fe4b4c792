/*
 * Shows a store's collection QR code and takes payments for an amount the cashier enters.
 * onCreateView loads the Person and StoreInfo tables, binds the views and calls getCode with an
 * amount of 0. getCode fetches a page text on a worker thread and passes the encoded bitmap to
 * codeHandler, which sets it on the main thread. Tapping clearMoney opens a bottom dialog with two
 * buttons: one requests the code again for the typed amount, the other saves that amount as the
 * single Person row and launches the scanner. The scanned result arrives in onActivityResult, and
 * postCode submits it with the saved amount and the first store's ids.
 */
package formal.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.MipcaActivityCapture;
import com.example.administrator.twocodedemo.R;

import formal.bean.Person;
import formal.bean.StoreInfo;
import formal.twocodedemo.ZXingUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.DensityUtils;
import utils.OkHttpUtils;

public class CodeFragment extends Fragment {
    /**
     * Rows of the Person table; postCode reads the amount from the first row, which the scan
     * button wrote just before launching the scanner.
     */
    private List<Person> personList;
    /**
     * Reloaded on each view creation; every request takes brand and store ids from its first
     * element only.
     */
    private List<StoreInfo> storeInfoList;
    /**
     * Application context, used for the toasts that background callbacks post through codeHandler.
     */
    private Context context;
    private TextView clearMoney;
    private ImageView payCode;
    /**
     * The what-code for a finished QR bitmap; it must stay equal to case 1 in codeHandler, or the
     * image is never set.
     */
    int IV_CODE_IMAGEVIEW_BITMAP = 1;
    private Button scanCustomer;
    private TextView customerPayMoney;
    private EditText customerWaitMoney;
    private Dialog dialog;
    private Button customerScan;
    private TextView payMoney;

    /**
     * Kept across view recreations so the inflated layout is reused instead of inflated again.
     */
    private View newsLayout;
    /**
     * Request code that onActivityResult matches to recognise the scanner's answer.
     */
    private static final int SCANNIN_GREQUEST_CODE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused layout may still be attached to its former parent; Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (newsLayout != null) {
            ViewGroup parent = (ViewGroup) newsLayout.getParent();
            if (parent != null) {
                parent.removeView(newsLayout);
            }
        } else {
            newsLayout = inflater.inflate(R.layout.activity_code, container, false);
        }
        // Both tables are read again on each view creation, so getCode and the dialog see the
        // current rows.
        personList = DataSupport.findAll(Person.class);
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        context = getActivity().getApplicationContext();
        payCode = (ImageView) newsLayout.findViewById(R.id.paycode);
        clearMoney = (TextView) newsLayout.findViewById(R.id.clearmoney);
        clearMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        payMoney = (TextView) newsLayout.findViewById(R.id.paymoney);
        // Requests a code for the amount "0" once the view exists; payCode must already be bound,
        // because the handler writes into it.
        getCode("0");
        return newsLayout;
    }

    /**
     * Built with the no-argument constructor, the handler binds to the looper of the thread that
     * creates the fragment, and every message or runnable sent to it runs there.
     */
    private Handler codeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; a null obj, sent after an error status, clears the image.
            switch (msg.what) {
                case 1:
                    Bitmap bt = (Bitmap) msg.obj;
                    payCode.setImageBitmap(bt);
                    break;
            }
        }
    };

    /**
     * 获取收款二维码
     */
    public void getCode(final String money) {
        // execute() blocks and Android rejects network calls on the main thread, so the request
        // runs here and the bitmap is handed back through codeHandler. An error status clears
        // the image; any other failure, including an empty store list, clears it too and tells
        // the user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.format("%s/api/Pad/Collection/GetPageUrl?brandId=%s&storeId=%s&money=%s",
                            Constants.baseUrl, storeInfoList.get(0).getBrandId(), storeInfoList.get(0).getStoreId(),
                            money);
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    // The response body text itself is encoded as a 360x360 QR image, when the
                    // server answered the page; an error's body is no page to pay on.
                    Bitmap bitmap = response.isSuccessful() ? ZXingUtils.createQRImage(response.body().string(), 360, 360) : null;
                    Message message = new Message();
                    message.what = IV_CODE_IMAGEVIEW_BITMAP;
                    message.obj = bitmap;
                    codeHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The code shown is for the earlier amount: it is taken away, and the user told.
                    codeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            payCode.setImageDrawable(null);
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a new dialog on each call and rebinds the four dialog fields to its new views, so the
     * listeners below always act on the latest dialog.
     */
    protected void dialog() {
        dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载资源
        View convertView = inflater.inflate(R.layout.pay_money, null);//引入自己写的布局
        scanCustomer = (Button) convertView.findViewById(R.id.scancustomer);
        customerScan = (Button) convertView.findViewById(R.id.customerscan);
        customerPayMoney = (TextView) convertView.findViewById(R.id.paymoney);
        customerWaitMoney = (EditText) convertView.findViewById(R.id.waitmoney);
        // Moves the cursor to the end of any text the layout preset in the input.
        final Editable editable = customerWaitMoney.getText();
        int len = editable.length();
        Selection.setSelection(editable, len);
        customerWaitMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the typed amount into the dialog's own label with a ¥ prefix; the
                // fragment's payMoney label changes only when a code is requested.
                customerPayMoney.setText("￥" + customerWaitMoney.getText().toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        customerScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input is refused with a toast; otherwise the text goes unchanged into
                // the label and into the code request.
                if (customerWaitMoney.getText().length() <= 0) {
                    Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_SHORT).show();
                } else {
                    payMoney.setText("￥" + customerWaitMoney.getText().toString());
                    getCode(customerWaitMoney.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        scanCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes all Person rows before the check, so even a refused click leaves the
                // table empty; after a save it holds exactly one row, which postCode reads as row
                // 0.
                DataSupport.deleteAll(Person.class);
                if (customerWaitMoney.getText().length() <= 0) {
                    Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_SHORT).show();
                } else {
                    Person person = new Person();
                    person.setBrandId(storeInfoList.get(0).getBrandId());
                    person.setStoreId(storeInfoList.get(0).getStoreId());
                    person.setMoney(customerWaitMoney.getText().toString());
                    person.save();     //保存到数据库
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Because the fragment starts the activity, the result returns to this
                    // fragment's onActivityResult under SCANNIN_GREQUEST_CODE.
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        // Docks the dialog at the bottom edge and lifts it 215dp, converted to pixels for the
        // screen density.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = DensityUtils.dp2px(getActivity(), 215);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Sends the scanned customer code and the stored amount to the MicroPay endpoint without
     * blocking. The amount comes from the saved Person row, not from the dialog input. A network
     * failure or a refused payment is reported to the cashier; success shows nothing.
     */
    public void postCode(String code) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // 重新读取刚保存的金额
        personList = DataSupport.findAll(Person.class);
        String money = personList.get(0).getMoney();
        Log.d("", "postCode: " + money);
        RequestBody requestBody = new FormBody.Builder()
                .add("brandId", storeInfoList.get(0).getBrandId() + "")
                .add("storeId", storeInfoList.get(0).getStoreId() + "")
                .add("money", money)
                .add("payCode", code)
                .build();
        String url = String.format(Constants.baseUrl + "/api/Pad/Collection/MicroPay");
        okHttpUtils.postEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs enqueued callbacks off the UI thread, so the toast is posted to
                // codeHandler.
                codeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // A body that is not JSON, or one without IsSuccess, throws JSONException and
                    // is only logged.
                    final JSONObject json = new JSONObject(result);
                    Log.d("", "onResponse: " + json);
                    // a refused payment is told to the cashier with the server's message
                    if (!json.getBoolean("IsSuccess")) {
                        codeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, requestBody);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan sends nothing; the saved Person row stays until the scan button
                // clears it on its next click.
                if (getActivity().RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    // The scanner's text arrives in the "result" extra and is forwarded as the
                    // payCode field.
                    String result = bundle.getString("result");
                    //调用支付接口
                    postCode(result);

                }
                break;
            default:
                break;
        }
    }


}
