/*
 * Runs a cashier screen that takes payments in two ways, both tied to the first stored StoreInfo
 * record. When the view is created, it fetches a payment page for amount "0" on a background
 * thread and draws the response text as a QR code in payCode. Tapping clearMoney opens a bottom
 * dialog for an amount. One button fetches a new QR code for that amount. The other saves the
 * amount as a Person record and starts the scanner; when the scanner returns OK, onActivityResult
 * passes the scanned code to postCode, which sends it with the saved amount. Background work
 * touches views only through codeHandler.
 */
package fragment;

import android.annotation.SuppressLint;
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

import formal.bean.Person;
import formal.bean.StoreInfo;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.MipcaActivityCapture;
import com.example.administrator.twocodedemo.R;
import formal.twocodedemo.ZXingUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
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

public class CodeFragment extends Fragment{

    /**
     * Loaded in onCreateView and loaded again in postCode, where element 0 is the amount saved
     * just before scanning.
     */
    private List<Person> personList;
    private List<StoreInfo> storeInfoList;
    /**
     * Tags the scanner launch so onActivityResult can tell its result apart.
     */
    private static final int SCANNIN_GREQUEST_CODE = 2;
    private Dialog dialog;
    /**
     * Belong to the amount dialog and are replaced each time dialog() builds a new one.
     */
    private Button customerScan,scanCustomer;
    private TextView customerPayMoney;
    private EditText customerWaitMoney;
    /**
     * Kept across onCreateView calls, so the view is inflated once and then reused.
     */
    private View newsLayout;
    /**
     * Application context used by the toasts posted back from network threads.
     */
    private Context context;
    private ImageView payCode;
    private TextView clearMoney,payMoney;

    /**
     * The message "what" value that case 1 in codeHandler handles; the two must stay equal.
     */
    int IV_CODE_IMAGEVIEW_BITMAP = 1;

    @SuppressLint("HandlerLeak")
    private Handler codeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // May be null when the server answered with an error; then the shown code is
                    // cleared.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    payCode.setImageBitmap(bitmap);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On a later call, the kept view may still sit in its old parent. It is detached first,
        // because a view that already has a parent cannot be added to another.
        if (newsLayout != null) {
            ViewGroup parent = (ViewGroup) newsLayout.getParent();
            if (parent != null) {
                parent.removeView(newsLayout);
            }
        } else
            newsLayout = inflater.inflate(R.layout.activity_code, container, false);

        // Both lists are read again on every view creation, so edits saved since the last creation
        // are picked up.
        personList = DataSupport.findAll(Person.class);
        storeInfoList = DataSupport.findAll(StoreInfo.class);

        context = getActivity().getApplicationContext();
        payCode = (ImageView)newsLayout.findViewById(R.id.paycode);
        clearMoney = (TextView)newsLayout.findViewById(R.id.clearmoney);
        clearMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });

        payMoney = (TextView)newsLayout.findViewById(R.id.paymoney);

        // Shows a code for amount "0" until the cashier enters an amount.
        getCode("0");

        return newsLayout;
    }

    /**
     * Builds a GET URL from the first StoreInfo's brand and store ids and the money text as given.
     * For example, money "12.5" ends the query with "&money=12.5". The request runs on a new
     * thread because execute() blocks. Any exception, including an empty storeInfoList, ends in
     * the catch, which clears the image and shows a toast.
     */
    public void getCode(final String money) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.format("%s/api/Pad/Collection/GetPageUrl?brandId=%s&storeId=%s&money=%s"
                            ,Constants.baseUrl,storeInfoList.get(0).getBrandId(),storeInfoList.get(0).getStoreId(),money);
                    OkHttpClient okHttpClient = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    // The response body text itself becomes the QR content, drawn at 360×360
                    // pixels, when the server answered the page; an error's body is no page to
                    // pay on, and the earlier amount's code is taken away.
                    Bitmap bitmap = response.isSuccessful() ? ZXingUtils.createQRImage(response.body().string(),360,360) : null;


                    // The bitmap is handed to codeHandler because this worker thread must not set
                    // the ImageView itself.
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
     * Each call creates a new Dialog and new listeners and overwrites the dialog and widget
     * fields, so only the latest dialog is dismissed by its buttons.
     */
    protected void dialog() {
        dialog = new Dialog(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());

        // Android requires window features to be requested before setContentView, which comes
        // later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View convertView = null;

        convertView = layoutInflater.inflate(R.layout.pay_money,null);

        scanCustomer = (Button) convertView.findViewById(R.id.scancustomer);
        customerScan = (Button) convertView.findViewById(R.id.customerscan);
        customerPayMoney = (TextView)convertView.findViewById(R.id.paymoney);
        customerWaitMoney = (EditText)convertView.findViewById(R.id.waitmoney);

        // Puts the cursor after any existing text in the amount field.
        Editable editable = customerWaitMoney.getText();
        int len = editable.length();
        Selection.setSelection(editable,len);
        customerWaitMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the amount field, prefixed with ￥, on every change.
                customerPayMoney.setText("￥"+customerWaitMoney.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //生成收款二维码供客户扫描
        customerScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is refused; any other text is sent on as the amount.
                if(customerWaitMoney.getText().length() <= 0 )
                {
                    Toast.makeText(getActivity(),"请输入金额",Toast.LENGTH_SHORT).show();
                }
                else
                {
                   // The label changes before the request, so it shows the new amount even if the
                   // code fetch fails.
                   payMoney.setText("￥"+customerWaitMoney.getText().toString());
                    getCode(customerWaitMoney.getText().toString());
                    dialog.dismiss();
                }

            }
        });

        //扫描客户二维码
        scanCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the empty check, so even a refused attempt removes the saved amount.
                // After a save, the new Person is the only one, which is what postCode's get(0)
                // reads.
                DataSupport.deleteAll(Person.class);
                if(customerWaitMoney.getText().length() <= 0 )
                {
                    Toast.makeText(getActivity(),"请输入金额",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Person person = new Person();
                    person.setBrandId(storeInfoList.get(0).getBrandId());
                    person.setStoreId(storeInfoList.get(0).getStoreId());
                    // The amount is stored, not passed in the Intent; postCode reads it back after
                    // the scanner returns.
                    person.setMoney(customerWaitMoney.getText().toString());
                    person.save();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(),MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    dialog.dismiss();
                }

            }
        });


        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With bottom gravity, y lifts the dialog by 215 dp from the bottom edge, converted to
        // pixels for this screen.
        wlp.y = DensityUtils.dp2px(getActivity(),215);
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Sends the saved amount, store identifiers and scanned payment code as form fields. The reply
     * is logged; a refusal or a lost request is told.
     */
    public void postCode(String code){

        OkHttpUtils httpUtils = new OkHttpUtils(20);
        // 重新读取扫码前保存的金额
        personList = DataSupport.findAll(Person.class);
        // Throws if no Person is saved, for example when the scanner result arrives without a save
        // from scanCustomer first.
        String money_s = personList.get(0).getMoney();
        Log.d("", "postCode: "+money_s);
        // The empty-string prefix turns the ids into text whatever their type.
        RequestBody requestBody = new FormBody.Builder()
                .add("brandId", ""+storeInfoList.get(0).getBrandId())
                .add("storeId",""+storeInfoList.get(0).getStoreId())
                .add("money",money_s)
                .add("payCode",code)
                .build();

        String url = String.format(Constants.baseUrl+"/api/Pad/Collection/MicroPay");
        httpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure off the main thread, so the toast is posted to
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
                    // The body can be read only once, so its text is kept here for parsing and
                    // logging.
                    String json_value = response.body().string();
                    final JSONObject json = new JSONObject(json_value);
                    Log.d("", "onResponse: "+json);
                    // a refused payment is told to the cashier with the server's message
                    if (!json.getBoolean("IsSuccess")) {
                        codeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Msg falls back to an empty string when missing, so the toast may
                                // be blank.
                                Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },requestBody);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scanner's request code is handled; other results are ignored.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanned payment code arrives in the "result" extra and is sent by
                    // postCode.
                    String code = bundle.getString("result");
                   postCode(code);
                }
                break;
        }

    }
}
