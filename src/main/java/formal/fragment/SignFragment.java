/*
 * Lists a store's signature orders and, for the chosen order, shows its header and item list next
 * to a drawing pad, then uploads the drawn signature. signList loads the orders from the server,
 * and the parsed result reaches the views through Handlers, which select the first row and call
 * signatureDetail to fill the detail side. Tapping a row sets consumeId and reloads the detail.
 * Confirm saves the pad to a file, on Android 6.0 and later only after storage permission is
 * granted, and signatureImg posts it with brandId, storeId and consumeId. A successful upload
 * clears the pad and reloads the list, and a sticky EventBus event whose password is "tabbrSign"
 * reloads it as well.
 */
package formal.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.bean.MessageEvent;
import formal.bean.Signature;
import formal.bean.SignatureDetail;
import formal.bean.StoreInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.DensityUtils;
import utils.LinePathView;
import utils.OkHttpUtils;
import utils.PictureUtil;
import utils.SpaceItemDecoration;

public class SignFragment extends Fragment{
    private static final String TAG = "SignFragment";
    /**
     * Root view inflated once and kept across onCreateView calls, so the same widgets are reused
     * when the fragment's view is rebuilt.
     */
    private View newsLayout;
    private ImageView back;
    private TextView navTtitle,navDetailTtitle;
    private Button fresh;
    private RecyclerView mRecyclerView,mDetailRecyclerView;
    private TextView signatureNo,time,
            memberName,memberLevel,
            memberNo,tel,beauties,saler,signatureBeau;
    private ImageView userIcon,deleteText;
    private Button confirm,cancel;
    private EditText search;
    private ProgressDialog imageDialog;
    /**
     * imageLyout and imageRightLyout are shown in place of the order list and the detail when
     * either has nothing to show; topLayout is hidden whenever the order list is empty or
     * rejected.
     */
    private RelativeLayout imageLyout,imageRightLyout,refresh,topLayout;
    private LinePathView mPathView;
    private ScrollView scrollView;

    /**
     * Sent with every request. consumeId names the order whose detail is shown and to which a
     * signature is posted; a row tap sets it, and so does myHandler with the first row after a
     * list load.
     */
    private String brandId,storeId,consumeId;
    private List<StoreInfo> storeInfoList;
    private HomeAdapter mAdapter;
    /**
     * Rows of the order list, bound by HomeAdapter; sign() creates the list and the Handlers below
     * replace its contents.
     */
    private List<Signature> mDatas;
    private HomeDetailAdapter mDetailAdapter;
    /**
     * Items of the chosen order, bound by HomeDetailAdapter.
     */
    private List<SignatureDetail> mDetailDatas;
    private Handler myhandler=new Handler();
    /**
     * Index of the highlighted order row; myHandler resets it to 0 and a row tap sets it.
     */
    private int defItem = 0;
    /**
     * Lets HomeAdapter report row taps back to the fragment, which supplies the listener in
     * sign().
     */
    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    /**
     * One fixed file at the root of external storage, so each submission overwrites the image
     * saved by the one before.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "possignature.png";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // A view can have only one parent, so a kept view is detached from its old container
        // before it is returned again; otherwise it is inflated for the first time.
        if(newsLayout!=null){
            ViewGroup parent=(ViewGroup)newsLayout.getParent();
            if(parent!=null){
                parent.removeView(newsLayout);
            }
        }else {
            newsLayout=inflater.inflate(R.layout.activity_signature,container, false);
        }
        // Expects at least one stored StoreInfo row, because get(0) throws on an empty list. Only
        // the first row's brand and store are used.
        storeInfoList= DataSupport.findAll(StoreInfo.class);
        brandId=""+storeInfoList.get(0).getBrandId();
        storeId=""+storeInfoList.get(0).getStoreId();

        // Both rebuild their lists and adapters on every call, so the order list stays empty until
        // the refresh button or reloadData calls signList.
        sign();
        signDetailUI();

        fresh=(Button)newsLayout.findViewById(R.id.refresh);
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signList();
            }
        });
        return newsLayout;
    }
    //签名列表
    public void sign(){
        mDatas=new ArrayList<>();
        back=(ImageView)newsLayout.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        navTtitle=(TextView)newsLayout.findViewById(R.id.textview_title);
        navTtitle.setText("签名列表");
        navDetailTtitle=(TextView)newsLayout.findViewById(R.id.navtitle);
        navDetailTtitle.setText("消耗护理单");
        imageLyout=(RelativeLayout)newsLayout.findViewById(R.id.imageLayout);
        imageRightLyout=(RelativeLayout)newsLayout.findViewById(R.id.imageRightLayout);
        topLayout=(RelativeLayout)newsLayout.findViewById(R.id.top);

        mRecyclerView=(RecyclerView)newsLayout.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter=new HomeAdapter());
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(),5)));
        // A tap makes that row's order the current one, clears strokes drawn for the previous
        // order so they are not posted with the new one, fetches its detail and makes the confirm
        // and clear buttons visible.
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                consumeId=mDatas.get(position).getConsumeId();
                mPathView.clear();
                signatureDetail();
                confirm.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
    //签名详情
    public void signDetailUI(){
        // Wires the detail side: the item list, the header fields that infoHandler fills, the pad
        // and its two buttons.
        mDetailDatas=new ArrayList<>();
        mDetailRecyclerView=(RecyclerView)newsLayout.findViewById(R.id.detaillist);
        mDetailRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDetailRecyclerView.setAdapter(mDetailAdapter=new HomeDetailAdapter());

        signatureNo=(TextView)newsLayout.findViewById(R.id.signatureno);
        time=(TextView)newsLayout.findViewById(R.id.date);
        userIcon=(ImageView)newsLayout.findViewById(R.id.image);
        memberName=(TextView)newsLayout.findViewById(R.id.nickname);
        memberLevel=(TextView)newsLayout.findViewById(R.id.memberstate);
        memberNo=(TextView)newsLayout.findViewById(R.id.memberno);
        tel=(TextView)newsLayout.findViewById(R.id.tel);
        beauties=(TextView)newsLayout.findViewById(R.id.beautician);
        saler=(TextView)newsLayout.findViewById(R.id.consultant);
        mPathView=(LinePathView)newsLayout.findViewById(R.id.pathview);
        confirm=(Button)newsLayout.findViewById(R.id.confirm);
        cancel=(Button)newsLayout.findViewById(R.id.clear);
        signatureBeau=(TextView)newsLayout.findViewById(R.id.signture_beau);
        scrollView=(ScrollView)newsLayout.findViewById(R.id.scrollview);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An untouched pad is never saved or posted; the user only gets a toast.
                if(mPathView.getTouched()){
                    // Below Android 6.0 (API 23) storage access is granted at install time, so the
                    // upload starts at once. From 6.0 on it waits for the runtime permission, and
                    // getReadPhoneCardeYes starts it.
                    if (Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.M) {
                        postSignature();

                    } else {
                        getReadPhoneCardePremission();
                    }
                }else {
                    Toast.makeText(getActivity(),"您没有签名~",Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPathView.clear();
            }
        });
        mPathView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // While a finger is down or moving on the pad, the scroll view is told not to take
                // the gesture, so a stroke draws instead of scrolling. Lifting the finger hands
                // scrolling back.
                if(action == MotionEvent.ACTION_UP ){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else{
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the pad's own touch handling, so strokes are
                // still drawn.
                return false;
            }
        });
    }
    /**
     * Fetches the orders for the first stored brand and store and routes each outcome to a Handler
     * by its what code: 11111 with the parsed rows, 555555 when there are none, and 222222 with
     * the server's Msg.
     */
    public void signList(){
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        String url= String.format(Constants.baseUrl+"/api/pad/Signature/getlist?brandid=%s&storeId=%s",
                ""+storeInfoList.get(0).getBrandId(),""+storeInfoList.get(0).getStoreId());
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the screen keeps what it showed.
                Log.d("",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON, or that lacks any key read below, ends in the catch
                    // with no message sent, so the screen does not change.
                    String result = response.body().string();
                    JSONObject unSignJson = new JSONObject(result);
                    boolean isSuccess = unSignJson.getBoolean("IsSuccess");
                    if (isSuccess) {
                        // parsed into a list of its own, which myHandler puts in place of the
                        // shown one
                        List<Signature> signatures = new ArrayList<>();
                        JSONArray jsonArray = unSignJson.getJSONArray("ListSignature");
                        if(jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                Signature signature = new Signature();
                                signature.setConsumeId(jsonObject.getString("ConsumeId"));
                                signature.setSno(jsonObject.getString("NO"));
                                signature.setTime(jsonObject.getString("Time"));
                                signature.setFaceImage(jsonObject.getString("MemFaceImage"));
                                signature.setMemberName(jsonObject.getString("MemberName"));
                                signature.setMemberLevel(jsonObject.getString("MemberLevel"));
                                signature.setMemberNo(jsonObject.getString("MemberNO"));
                                String tel=jsonObject.getString("MemberTel");
                                String maskedTel,telPrefix="";
                                // Only the first 7 characters are masked. For example,
                                // "13812345678" has prefix "1381234" and becomes "*******5678".
                                // The literal text "null", or fewer than 7 characters, gives an
                                // empty number.
                                if(tel.equals("null")||tel.length()<7){
                                    maskedTel="";
                                }else {
                                    telPrefix=tel.substring(0,7);
                                    maskedTel=tel.replace(telPrefix,"*******");
                                }
                                signature.setMemberTel(maskedTel);
                                signature.setBeauties(jsonObject.getString("Beauties"));
                                signature.setSaler(jsonObject.getString("Saler"));
                                signatures.add(signature);
                            }
                            // Sent only when at least one row was parsed. myHandler relies on this
                            // when it reads row 0.
                            Message msg=new Message();
                            msg.what=11111;
                            msg.obj=signatures;
                            myHandler.sendMessage(msg);
                        }else {
                            Message msg=new Message();
                            msg.what=555555;
                            noOrderHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg=new Message();
                        msg.what=222222;
                        msg.obj=unSignJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11111) {
                // The order list is shown, and the detail stays hidden behind its placeholder
                // until signatureDetail's answer reveals it.
                imageLyout.setVisibility(View.GONE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                // the first row is highlighted, as its detail is the one fetched
                defItem = 0;
                mDatas.clear();
                mDatas.addAll((List<Signature>) msg.obj);
                mAdapter.notifyDataSetChanged();
                // Reading row 0 is safe because 11111 is sent only for a non-empty list.
                consumeId=mDatas.get(0).getConsumeId();
                signatureDetail();
            }
        }
    };
    private Handler toastHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                // The server rejected the list request: both placeholders show, the top bar hides,
                // and the server's Msg appears as a toast.
                imageLyout.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler toastRightHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The server rejected the detail request: the placeholder replaces the detail area,
            // and the server's Msg appears as a toast.
            if (msg.what == 777777) {
                imageRightLyout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler noRightHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 888888) {
                // the order has no items: none of the last order's stay listed
                mDetailDatas.clear();
                mDetailAdapter.notifyDataSetChanged();
                // All these Handlers share the looper of the thread that created the fragment, and
                // signatureDetail sends its Info message after this one. So infoHandler runs next
                // and shows the scroll view again, and the header stays visible with an empty item
                // list.
                imageRightLyout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * The list came back empty. This empties the shown list, shows the placeholders and hides the
     * top bar, with no toast.
     */
    private Handler noOrderHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 555555) {
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                imageLyout.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
    };
    private Handler infoHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen may be gone by now: then there is no header to fill.
            if (getActivity() == null) {
                return;
            }
            try {
                if (msg.what == 123321) {
                    // msg.obj holds the Info object as JSON text, so it is parsed again here.
                    JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                    signatureNo.setText(jsonObject.getString("NO"));
                    time.setText(jsonObject.getString("Time"));
                    memberName.setText(jsonObject.getString("MemberName"));
                    memberLevel.setText(jsonObject.getString("MemberLevel"));
                    memberNo.setText(jsonObject.getString("CustomerNO"));
                    beauties.setText("美容师：" + jsonObject.getString("Beauties"));
                    saler.setText("顾问：" + jsonObject.getString("Saler"));
                    String memberTel, telTail, maskedTel;
                    memberTel = jsonObject.getString("MemberTel");
                    if (memberTel.equals("null")||memberTel.length()<7) {
                        telTail = "";
                        maskedTel = "";
                    } else {
                        telTail = memberTel.substring(memberTel.length() - 4, memberTel.length());
                        maskedTel = memberTel.replace(memberTel.substring(0, 7), "*******");
                    }
                    tel.setText("/" + maskedTel);
                    signatureBeau.setText(jsonObject.getString("MemberName") + "/" + telTail);
                    // The face image is loaded by Picasso only when its text contains "https"; any
                    // other value gets the bundled usericon.
                    if (jsonObject.getString("MemFaceImage") == null) {
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
                    } else {
                        if (!jsonObject.getString("MemFaceImage").contains("https")) {
                            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
                        } else {
                            Picasso.with(getActivity().getApplicationContext()).load(jsonObject.getString("MemFaceImage")).into(userIcon);
                        }
                    }
                    // Once the header is filled, the detail area replaces the placeholder.
                    scrollView.setVisibility(View.VISIBLE);
                    imageRightLyout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private Handler toastDetailHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The upload was rejected: only the server's Msg is shown, and the pad keeps its
            // strokes so the user can confirm again.
            if (msg.what == 666666) {

                Toast.makeText(getActivity(), String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler buttonHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The upload was accepted: the pad is cleared, a thank-you toast shows, and signList
            // reloads, which selects the first row again and fetches its detail.
            if (msg.what == 333333) {
                mPathView.clear();
                Toast.makeText(getActivity(),"亲，谢谢您的签名",Toast.LENGTH_SHORT).show();
                signList();
            }
        }
    };
    public void postSignature( ) {
        try {
            // The pad is written to path first. PictureUtil then reads that file back into the
            // string posted as img.
            mPathView.save(path, true, 10);
            String base64Str= PictureUtil.bitmapToString(path);
            signatureImg(base64Str);
            // The dialog appears after the request is queued and is closed by either callback of
            // signatureImg. setCanceledOnTouchOutside(false) stops a stray tap from closing it,
            // while the back key still can, since it is created cancelable.
            imageDialog = ProgressDialog.show(getActivity(), "", "正在提交签名", false, true);
            imageDialog.setCanceledOnTouchOutside(false);

        }catch (Exception e){

        }
    }
    public void getReadPhoneCardePremission() {
        // 申请权限。
        AndPermission.with(this).requestCode(102).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
    }

    // 成功回调的方法，用注解即可，里面的数字是请求时的requestCode。
    @PermissionYes(102)
    private void getReadPhoneCardeYes() {
        // Permission was granted, so the upload that confirm held back starts now.
        postSignature();
    }

    // 失败回调的方法，用注解即可，里面的数字是请求时的requestCode。
    @PermissionNo(102)
    private void getReadPhoneCardeNo() {
    }
    // 只需要调用这一句，剩下的AndPermission自动搞定。
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }
    /**
     * Posts the image as a form together with brandId, storeId and consumeId, so it is stored
     * against whichever order consumeId names at the time of the call.
     */
    public void signatureImg(String img){
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        RequestBody formBody = new FormBody.Builder()
                .add("brandId", brandId)
                .add("storeId", storeId)
                .add("consumeId", consumeId)
                .add("img", img)
                .build();
        String url= String.format(Constants.baseUrl+"/api/pad/Signature/PostSignature");
        okHttpUtils.postEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // the screen may be gone by the time the answer comes
                if (getActivity() == null) {
                    return;
                }
                // The dialog is closed through runOnUiThread. A network failure only closes it and
                // shows no message.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(imageDialog!=null){
                            imageDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) {
                    return;
                }
                // The dialog is closed before the body is read, so it closes whatever the answer
                // holds, including a body that fails to parse.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(imageDialog!=null){
                            imageDialog.dismiss();
                        }
                    }
                });
                try {
                    String result = response.body().string();
                    JSONObject sigJson = new JSONObject(result);
                    boolean isSuccess = sigJson.getBoolean("IsSuccess");
                    // Success goes to buttonHandler (333333); a rejection carries the server's Msg
                    // to toastDetailHandler (666666).
                    if (isSuccess) {
                        Message msg=new Message();
                        msg.what=333333;
                        buttonHandler.sendMessage(msg);
                    }else{
                        Message msg=new Message();
                        msg.what=666666;
                        msg.obj=sigJson.getString("Msg").toString();
                        toastDetailHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, formBody);

    }
    /**
     * Fetches the items and header of the order in consumeId and hands them to Handlers by what
     * code.
     */
    public void signatureDetail(){
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        String url= String.format(Constants.baseUrl+"/api/pad/Signature/GetDetail?brandid=%s&consumeId=%s",brandId,consumeId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject detailJson = new JSONObject(result);
                    boolean isSuccess = detailJson.getBoolean("IsSuccess");
                    if (isSuccess) {
                        // parsed into a list of its own, which projectHandler puts in place of
                        // the shown one
                        List<SignatureDetail> details = new ArrayList<>();
                        JSONArray projectArray = detailJson.getJSONArray("Nursings");
                        // A non-empty item list goes to projectHandler (444444) and an empty one
                        // to noRightHandler (888888).
                        if(projectArray.length()>0) {
                            for (int i = 0; i < projectArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) projectArray.opt(i);
                                SignatureDetail projectBean = new SignatureDetail();
                                projectBean.setsNo(jsonObject.getString("NO"));
                                projectBean.setName(jsonObject.getString("Name"));
                                projectBean.setUnit(jsonObject.getString("Unit"));
                                projectBean.setWorth(jsonObject.getString("Worth"));
                                projectBean.setBeauticianName(jsonObject.getString("BeauticianName"));
                                details.add(projectBean);
                            }
                            Message msg= new Message();
                            msg.what=444444;
                            msg.obj=details;
                            projectHandler.sendMessage(msg);
                        }else {
                            Message msg=new Message();
                            msg.what=888888;
                            noRightHandler.sendMessage(msg);
                        }
                        // Sent in both cases and after the item message, so the header is filled
                        // after the items are replaced. A missing Info key throws after the item
                        // message has already gone.
                        JSONObject infoObject = (JSONObject) detailJson.get("Info");
                        Message msg=new Message();
                        msg.what=123321;
                        msg.obj=infoObject.toString();
                        infoHandler.sendMessage(msg);
                    }else {
                        // IsSuccess is false, so the server's Msg goes to toastRightHandler
                        // (777777).
                        Message msg=new Message();
                        msg.what=777777;
                        msg.obj=detailJson.getString("Msg").toString();
                        toastRightHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private Handler projectHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 444444) {
                // Swaps in the new items and shows the detail area in place of its placeholder.
                mDetailDatas.clear();
                mDetailDatas.addAll((List<SignatureDetail>) msg.obj);
                mDetailAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.GONE);
            }
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky MessageEvent posted while the fragment was stopped,
        // so reloadData runs at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // This clears every sticky event on the default bus, not only the ones this fragment
        // takes, so an event already handled is not delivered again on the next start.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }
    /**
     * Runs on the main thread. Only the password text "tabbrSign" triggers a reload; any other
     * value is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void reloadData(MessageEvent message){
        if(message.password.equals("tabbrSign")){
            signList();
            if(mPathView!=null){
                mPathView.clear();
            }
        }
    }
    /**
     * Binds mDatas rows and keeps the highlight on the row at defItem.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>{
        private OnItemClickLitener mOnItemClickLitener;
        /**
         * Must be set before rows are bound, because onBindViewHolder attaches tap listeners only
         * when a listener is present.
         */
        public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener){
            this.mOnItemClickLitener=OnItemClickLitener;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater=LayoutInflater.from(getActivity());
            MyViewHolder holder=new MyViewHolder(inflater.inflate(R.layout.activity_signature_item,parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.signatureNo.setText(mDatas.get(position).getSno());
            holder.time.setText(mDatas.get(position).getTime());
            holder.memberName.setText(mDatas.get(position).getMemberName());
            holder.memberLevel.setText(mDatas.get(position).getMemberLevel());
            holder.memberNo.setText(mDatas.get(position).getMemberNo());
            holder.tel.setText("/"+mDatas.get(position).getMemberTel());
            // An empty name prints just the label; the name is kept as it is either way.
            String beaName=mDatas.get(position).getBeauties();
            if(beaName.isEmpty()){
                beaName="";
            }else {
                beaName=mDatas.get(position).getBeauties();
            }
            holder.beauties.setText("美容师：" + beaName);
            String advName=mDatas.get(position).getSaler();
            if(advName.isEmpty()){
                advName="";
            }else {
                advName=mDatas.get(position).getSaler();
            }
            holder.saler.setText("顾问：" + advName);
            // The same rule as in infoHandler applies: only text containing "https" is loaded by
            // Picasso, and anything else gets usericon.
            if (mDatas.get(position).getFaceImage()==null) {
                holder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
            } else {
                if (!mDatas.get(position).getFaceImage().contains("https")) {
                    holder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
                } else {
                    Picasso.with(getActivity().getApplicationContext()).load(mDatas.get(position).getFaceImage()).into(holder.userIcon);
                }
            }
            // The row at defItem is marked selected and gets the clear background, and every other
            // row gets white, so a recycled view never keeps an old highlight.
            holder.itemView.setSelected(defItem == position);
            if (defItem != RecyclerView.NO_POSITION) {
                if (defItem == position) {
                    holder.signItemRL.setBackgroundResource(R.drawable.clear);
                } else {
                    holder.signItemRL.setBackgroundResource(R.color.white);
                }
            }
            if(mOnItemClickLitener!=null){
                // Tapping row 3 while defItem is 0 rebinds row 0 as white, sets defItem to 3 and
                // rebinds row 3 highlighted, then tells the fragment, which fetches that order's
                // detail.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos=holder.getLayoutPosition();
                        notifyItemChanged(defItem);
                        defItem=position;
                        notifyItemChanged(defItem);
                        mOnItemClickLitener.onItemClick(holder.itemView,pos);
                    }

                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos=holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView,pos);
                        // Returning false leaves the long press unconsumed, so lifting the finger
                        // still fires the tap listener.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
        /**
         * Holds one order row's views so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView signatureNo,time,
                     memberName,memberLevel,
                     memberNo,tel,beauties,saler;
            ImageView userIcon;
            RelativeLayout signItemRL;
            public MyViewHolder(View view) {
                super(view);
                signatureNo=(TextView)view.findViewById(R.id.signatureno);
                time=(TextView)view.findViewById(R.id.date);
                userIcon=(ImageView)view.findViewById(R.id.image);
                memberName=(TextView)view.findViewById(R.id.nickname);
                memberLevel=(TextView)view.findViewById(R.id.memberstate);
                memberNo=(TextView)view.findViewById(R.id.memberno);
                tel=(TextView)view.findViewById(R.id.tel);
                beauties=(TextView)view.findViewById(R.id.beautician);
                saler=(TextView)view.findViewById(R.id.consultant);
                signItemRL=(RelativeLayout)view.findViewById(R.id.signitemrl);
            }
        }
    }
    /**
     * Binds mDetailDatas to the item rows of the detail list.
     */
    class HomeDetailAdapter extends RecyclerView.Adapter<HomeDetailAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater=LayoutInflater.from(getActivity());
            MyViewHolder holder=new MyViewHolder(inflater.inflate(R.layout.activity_signature_detail_item,
                    parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.signatureNo.setText(mDetailDatas.get(position).getsNo());
            holder.signatureName.setText(mDetailDatas.get(position).getName());
            // Worth and Unit are joined with no space: Worth "2" and Unit "x" show as "2x".
            holder.signatureWorth.setText(mDetailDatas.get(position).getWorth()+mDetailDatas.get(position).getUnit());
            holder.signatureBea.setText(mDetailDatas.get(position).getBeauticianName());

        }

        @Override
        public int getItemCount() {
            return mDetailDatas.size();
        }
        /**
         * Caches the four text views of an item row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView signatureNo,signatureName,signatureWorth,signatureBea;
            public MyViewHolder(View view) {
                super(view);
                signatureNo=(TextView)view.findViewById(R.id.sno);
                signatureName=(TextView)view.findViewById(R.id.sname);
                signatureWorth=(TextView)view.findViewById(R.id.sworth);
                signatureBea=(TextView)view.findViewById(R.id.sbea);
            }
        }
    }

}
