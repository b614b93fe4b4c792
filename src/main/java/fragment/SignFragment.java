/*
 * Shows a store's consumption records that are waiting for a member's signature in a list, the
 * selected record's header and item rows in a detail pane, and a signature pad whose drawing is
 * uploaded for that record. signList fetches the list for the brand and store of the first stored
 * StoreInfo. Each OkHttp callback parses the JSON on its own thread and passes the result, tagged
 * with a numeric what-code, to one of several Handler fields, and those handlers update the views
 * on the main thread. Loading a list auto-selects row 0 and calls signatureDetail, which posts
 * that record's item rows and its Info header as separate messages. Confirming saves the pad to
 * the file at path and uploads it under the shared consumeId; a successful upload clears the pad
 * and reloads the list, as does a sticky EventBus event with password tabbrSign.
 */
package fragment;

import formal.fragment.DrividerItemDecoration;
import android.Manifest;
import android.app.ProgressDialog;
import android.os.Build;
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

import formal.bean.MessageEvent;
import formal.bean.Signature;
import formal.bean.SignatureDetail;
import formal.bean.StoreInfo;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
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

/**
 * Fragment that hosts both panes. It keeps the loaded records, the selected consumeId and the
 * inflated layout in fields so that the network callbacks and handlers below can reach them.
 */
public class SignFragment extends Fragment{

    /**
     * Rows read from the local LitePal store in onCreateView. Only the first entry is used, and it
     * supplies the brand and store ids for every request.
     */
    private List<StoreInfo> storeInfoList;
    private String brandId;
    private String storeId;
    /**
     * Id of the record shown in the detail pane. A row click sets it, and so does myHandler after
     * a list load. Both the detail URL and the upload form read this field, so it must be set
     * before either call.
     */
    private String consumeId;

    private Handler myhandler=new Handler();

    /**
     * Backing list of HomeAdapter. It is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    private List<Signature> mDatas;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;

    /**
     * Backing list of HomeDetailAdapter. projectHandler replaces its contents in place and
     * noRightHandler empties it.
     */
    private List<SignatureDetail> mDetailDatas;
    private RecyclerView mDetailRecyclerView;
    private HomeDetailAdapter mDetailAdapter;

    /**
     * Inflated once and kept across onCreateView calls, so the views found through it remain the
     * same objects.
     */
    private View newsLayout;

    private TextView signatureNo,time,memberName,memberLevel,memberNo,tel,beauties,saler,signatureBeau;
    private ImageView userIcon;

    private ScrollView scrollView;
    private Button confirm,cancel,fresh;

    private LinePathView mPathView;

    private RelativeLayout topLayout,imageLyout,imageRightLyout;

    private TextView navTtitle,navDetailTtitle;

    private static final String TAG = "SignFragment";

/**
 * The single file on the external storage root that the pad is saved to and then read back for
 * upload. Each confirm overwrites it, and writing it is why WRITE_EXTERNAL_STORAGE is requested on
 * Android 6.0 and later.
 */
public static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"possignature.png";
    private ImageView back,deleteText;
    private EditText search;

    private RelativeLayout refresh;
    /*
    * 列表中当前选中的item
    * */
    private int defItem=0;

   /**
    * Progress dialog shown while an upload is in flight. Either upload callback dismisses it on
    * the UI thread.
    */
   private ProgressDialog imageDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A retained layout may still be attached to the previous container. Android refuses to
        // add a view that already has a parent, so the layout is detached before it is returned
        // again.
        if(newsLayout!=null){
            ViewGroup parent=(ViewGroup)newsLayout.getParent();
            if(parent!=null){
                parent.removeView(newsLayout);
            }
        }else{
            newsLayout = inflater.inflate(R.layout.activity_signature, container, false);
        }

        /*
        *
        * 初始化数据
        * */
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        // Requires at least one stored StoreInfo, because get(0) on an empty list throws.
        // Concatenating with an empty string turns the ids into strings for the URL and the form.
        brandId=""+storeInfoList.get(0).getBrandId();
        storeId=""+storeInfoList.get(0).getStoreId();

        // Both setup methods look up views in newsLayout and create fresh lists and adapters each
        // time onCreateView runs. No data is requested here: the refresh button or reloadData
        // fetches the list.
        sign();
        signDetailUI();

        fresh=(Button)newsLayout.findViewById(R.id.refresh);
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches the whole list. The reply replaces the rows and reloads the first
                // record's detail.
                signList();
            }
        });
        return newsLayout;
    }


    /**
     * Sets up the title bar and the record list, and wires row clicks to load that record's
     * detail.
     */
    public void sign() {

        mDatas = new ArrayList<>();
        back = (ImageView) newsLayout.findViewById(R.id.back);
        back.setVisibility(View.GONE);

        navTtitle = (TextView) newsLayout.findViewById(R.id.textview_title);
        navTtitle.setText("签名列表");

        navDetailTtitle = (TextView) newsLayout.findViewById(R.id.navtitle);
        navDetailTtitle.setText("消耗护理单");

        imageLyout= (RelativeLayout) newsLayout.findViewById(R.id.imageLayout);
        imageRightLyout= (RelativeLayout) newsLayout.findViewById(R.id.imageRightLayout);
        topLayout = (RelativeLayout) newsLayout.findViewById(R.id.top);

        mRecyclerView = (RecyclerView) newsLayout.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is assigned to mAdapter inside the call so that the click listener below is
        // attached to the same instance.
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());
        //添加分割线
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        //间距
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 5)));
        //单项点击事件
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // consumeId is stored first because signatureDetail and a later upload both read
                // the field rather than taking an argument. The pad is cleared so that a signature
                // drawn for another record is not sent for this one.
                consumeId=mDatas.get(position).getConsumeId();
                mPathView.clear();
                signatureDetail();
                // The confirm and clear buttons are made visible once a record has been picked.
                confirm.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }



    /**
     * Finds the detail pane views and the signature pad, and wires the confirm button, the clear
     * button and the pad's touch handling.
     */
    public void signDetailUI()
    {
        mDetailDatas = new ArrayList<>();
        mDetailRecyclerView = (RecyclerView) newsLayout.findViewById(R.id.detaillist);
        mDetailRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDetailRecyclerView.setAdapter(mDetailAdapter = new HomeDetailAdapter());

        signatureNo=(TextView)newsLayout.findViewById(R.id.signatureno);
        time=(TextView)newsLayout.findViewById(R.id.date);
        userIcon=(ImageView)newsLayout.findViewById(R.id.image);
        memberName=(TextView)newsLayout.findViewById(R.id.nickname);
        memberLevel=(TextView)newsLayout.findViewById(R.id.memberstate);
        memberNo=(TextView)newsLayout.findViewById(R.id.memberno);
        tel=(TextView)newsLayout.findViewById(R.id.tel);
        beauties=(TextView)newsLayout.findViewById(R.id.beautician);
        saler=(TextView)newsLayout.findViewById(R.id.consultant);

        mPathView = (LinePathView) newsLayout.findViewById(R.id.pathview);

        confirm=(Button)newsLayout.findViewById(R.id.confirm);
        cancel =(Button)newsLayout.findViewById(R.id.clear);
        signatureBeau=(TextView)newsLayout.findViewById(R.id.signture_beau);
        scrollView=(ScrollView)newsLayout.findViewById(R.id.scrollview);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An untouched pad produces a toast and no upload. Below API 23 (Android 6.0) the
                // upload starts directly. From 23 on, storage permission is requested first, and
                // getReadPhoneCardeYes starts the upload once it is granted.
                if(mPathView.getTouched()){
                    //判断是否为android6.0系统版本，如果是，需要动态添加权限
                    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.M) {
                        postSignature();

                    } else {
                        getReadPhoneCardePremission();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "您没有签名~", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPathView.clear();

            }
        });

        // The pad sits inside the scroll view. While a finger is down or moving, the scroll view
        // is told not to intercept, so strokes draw instead of scrolling; on ACTION_UP
        // interception is allowed again. Returning false lets the pad still receive and handle the
        // event itself.
        mPathView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    scrollView.requestDisallowInterceptTouchEvent(false);

                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

    }


    /**
     * Requests the pending records for the brand and store of the first StoreInfo, then routes the
     * outcome to myHandler, noOrderHandler or toastHandler.
     */
    public void signList()
    {
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        String url=String.format(Constants.baseUrl+"/api/pad/Signature/getlist?brandid=%s&storeId=%s",""+storeInfoList.get(0).getBrandId()
                ,""+storeInfoList.get(0).getStoreId());

        // The callback runs off the main thread, so it only parses JSON and builds Message
        // objects. The view work is done by the Handler fields, which are bound to the looper of
        // the thread that created the fragment.
        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the list and both panes stay as they were.
                Log.d("",e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject unSignJson = new JSONObject(result);
                    if (unSignJson.getBoolean("IsSuccess")) {
                        // The rows are handed to myHandler, which puts them in the shown list on
                        // the main thread. A failed call, or an empty list (555555 hides the list),
                        // leaves the previous rows in place.
                        List<Signature> signatures = new ArrayList<>();
                        // A missing ListSignature key, or a missing field below, throws
                        // JSONException. That exception is only printed, so no message reaches any
                        // handler.
                        JSONArray jsonArray = unSignJson.getJSONArray("ListSignature");
                        if (jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // opt(i) returns the element as an Object; the cast expects every
                                // element to be a JSON object.
                                JSONObject jsonObject =(JSONObject)jsonArray.opt(i);
                                Signature signature = new Signature();
                                signature.setConsumeId(jsonObject.getString("ConsumeId"));
                                signature.setSno(jsonObject.getString("NO"));
                                signature.setTime(jsonObject.getString("Time"));
                                signature.setFaceImage(jsonObject.getString("MemFaceImage"));
                                signature.setMemberName(jsonObject.getString("MemberName"));
                                signature.setMemberLevel(jsonObject.getString("MemberLevel"));
                                signature.setMemberNo(jsonObject.getString("MemberNO"));
                                String tel=jsonObject.getString("MemberTel");
                                String maskedTel="";
                                // A JSON null comes back from getString as the text null and
                                // becomes an empty phone; numbers shorter than seven characters
                                // are shown empty too. Otherwise every occurrence of the first
                                // seven characters is replaced by seven asterisks: 13812345678 has
                                // the prefix 1381234 and becomes *******5678.
                                if(!tel.equals("null")&&tel.length()>=7){

                                    String telPrefix=tel.substring(0,7);
                                    maskedTel=tel.replace(telPrefix,"*******");
                                }
                                signature.setMemberTel(maskedTel);
                                signature.setBeauties(jsonObject.getString("Beauties"));
                                signature.setSaler(jsonObject.getString("Saler"));
                                signatures.add(signature);

                            }
                            // The what-code must match the check in myHandler's handleMessage,
                            // otherwise the message is ignored.
                            Message msg=new Message();
                            msg.what=11111;
                            msg.obj=signatures;
                            myHandler.sendMessage(msg);

                        } else {

                            Message msg=new Message();
                            msg.what=555555;
                            noOrderHandler.sendMessage(msg);
                        }
                    }
                    else{

                        // When a reply has IsSuccess false, toastHandler shows its Msg text.
                        Message msg=new Message();
                        msg.what=222222;
                        msg.obj=unSignJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the pad drawing to path, turns that file into a string with PictureUtil, starts the
     * upload, then shows a progress dialog.
     */
    public void postSignature()
    {
        try {
            // Any exception here or in the following steps is swallowed. If it happens before the
            // upload is enqueued, no upload is sent and no dialog appears, so the user sees no
            // change.
            mPathView.save(path, true, 10);
            String base64Str=PictureUtil.bitmapToString(path);
            signatureImg(base64Str);
            // The dialog is created after the request is enqueued. This code runs on the main
            // thread, and the callbacks dismiss the dialog through runOnUiThread, whose work waits
            // until the current main-thread work ends, so imageDialog is set by then. The back key
            // can close the dialog (cancelable is true), but touching outside cannot.
            imageDialog = ProgressDialog.show(getActivity(), "", "正在提交签名", false, true);
            imageDialog.setCanceledOnTouchOutside(false);
        }catch (Exception e)
        {

        }
    }

    //获取外部存储读写权限
    public void getReadPhoneCardePremission() {
        // Request code 102 ties this request to the methods annotated @PermissionYes(102) and
        // @PermissionNo(102). AndPermission calls one of them from onRequestPermissionsResult.
        AndPermission.with(this)
                .requestCode(102)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }

    /**
     * Permission granted: runs the upload that confirm deferred.
     */
    @PermissionYes(102)
    private void getReadPhoneCardeYes() {
        postSignature();
    }

    /**
     * Permission denied: nothing happens and the signature stays on the pad. Pressing confirm
     * again requests the permission again.
     */
    @PermissionNo(102)
    private void getReadPhoneCardeNo() {
    }

    // 把申请权限的回调交由框架处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the result here is required for the annotated callbacks above to fire.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Posts the signature string as form field img, together with brandId, storeId and the current
     * consumeId. A success goes to buttonHandler and a refused upload to toastDetailHandler.
     */
    public void signatureImg(String img)
    {
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        RequestBody formBody = new FormBody.Builder()
                .add("brandId",brandId)
                .add("storeId",storeId)
                .add("consumeId",consumeId)
                .add("img",img)
                .build();
        String url = String.format(Constants.baseUrl+"/api/pad/Signature/PostSignature");
        okHttpUtils.postEnqueue(url, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                // The screen may be gone by now: then there is nothing left to update.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers the case where no dialog was ever created.
                        if (imageDialog != null) {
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
                // The dialog is dismissed as soon as any reply arrives, before its body is read.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageDialog != null) {
                            imageDialog.dismiss();
                        }
                    }
                });
                try {
                    String result = response.body().string();
                    JSONObject sigJson = new JSONObject(result);
                    // A malformed body throws JSONException, which is only printed. The dialog is
                    // already gone, so the user gets no message.
                    if (sigJson.getBoolean("IsSuccess"))
                    {
                        Message msg=new Message();
                        msg.what=333333;
                        buttonHandler.sendMessage(msg);
                    } else {
                        Message msg=new Message();
                        msg.what=666666;
                        msg.obj=sigJson.getString("Msg").toString();
                        toastDetailHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },formBody);
    }

    /**
     * Handles code 11111 from signList. It shows the list header and hides the empty-state image,
     * and hides the detail scroll view until the new detail arrives.
     */
    private Handler myHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==11111){
                imageLyout.setVisibility(View.GONE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                // Code 11111 is sent only when the array was non-empty, so index 0 exists. The
                // first record's detail is loaded automatically, and the first row is highlighted.
                mDatas.clear();
                mDatas.addAll((List<Signature>) msg.obj);
                // The highlight resets to row 0 to match the record whose detail is about to load.
                defItem=0;
                mAdapter.notifyDataSetChanged();
                consumeId=mDatas.get(0).getConsumeId();
                signatureDetail();
            }
        }
    };

    /**
     * Handles code 222222. It hides the list header, shows both empty-state images and toasts the
     * server's Msg.
     */
    private Handler toastHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what==222222){
                imageLyout.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Handles code 777777 from signatureDetail. It hides the detail pane behind its empty-state
     * image and toasts the server's Msg.
     */
    private Handler toastRightHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what==777777){
                imageRightLyout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Handles code 888888, which signatureDetail sends when a record has no Nursings entries.
     */
    private Handler noRightHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what==888888){
                // a record without items shows none of the previous record's
                mDetailDatas.clear();
                mDetailAdapter.notifyDataSetChanged();
                imageRightLyout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Handles code 555555, sent when the list is empty. It shows the empty-state images and hides
     * the list header; rows already in mDatas are not cleared.
     */
    private Handler noOrderHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==555555){
                imageLyout.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles code 123321: parses the Info object passed as a string and fills in the detail
     * header.
     */
    private Handler infoHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The screen may be gone by now: then there is no header to fill.
            if (getActivity() == null) {
                return;
            }
            try{
                if( msg.what==123321) {

                    // msg.obj is the JSON text of Info, parsed again here on the main thread. A
                    // missing key throws JSONException and leaves the header partly filled.
                    JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));

                    signatureNo.setText(jsonObject.getString("NO"));
                    time.setText(jsonObject.getString("Time"));
                    memberName.setText(jsonObject.getString("MemberName"));
                    memberLevel.setText(jsonObject.getString("MemberLevel"));
                    memberNo.setText(jsonObject.getString("CustomerNO"));
                    beauties.setText("美容师："+jsonObject.getString("Beauties"));
                    saler.setText("顾问："+jsonObject.getString("Saler"));
                    String telPrefix="";
                    String telTail="";
                    String maskedTel="";
                    String formatTel=jsonObject.getString("MemberTel");
                    if(!formatTel.equals("null")&&formatTel.length()>=7){
                        telTail=formatTel.substring(formatTel.length()-4,formatTel.length());
                        telPrefix=formatTel.substring(0,7);
                        maskedTel=formatTel.replace(telPrefix,"*******");
                    }
                    tel.setText("/"+maskedTel);
                    signatureBeau.setText(jsonObject.getString("MemberName")+"/"+telTail);

                    if(jsonObject.getString("MemFaceImage")==null){
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
                    }else if(jsonObject.getString("MemFaceImage").contains("https")){
                        Picasso.with(getActivity().getApplicationContext()).load(jsonObject.getString("MemFaceImage")).into(userIcon);
                    }
                    else{
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
                    }

                    // Showing the header reveals the detail pane even when the item list was
                    // empty.
                    scrollView.setVisibility(View.VISIBLE);
                    imageRightLyout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles code 666666: toasts the Msg of a refused upload, unless the fragment has no
     * activity.
     */
    private Handler toastDetailHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if(msg.what==666666){
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles code 333333 after a successful upload. It clears the pad, thanks the signer and
     * reloads the list, which reselects row 0 and reloads that record's detail.
     */
    private Handler buttonHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if(msg.what==333333){
                mPathView.clear();
                Toast.makeText(getActivity(), "亲，谢谢您的签名", Toast.LENGTH_SHORT).show();
                signList();
            }
        }
    };

    /**
     * Handles code 444444: replaces the item rows and shows the detail pane.
     */
    private Handler projectHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==444444){
                mDetailDatas.clear();
                mDetailDatas.addAll((List<SignatureDetail>) msg.obj);
                mDetailAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                imageRightLyout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Requests the items and header of the record in consumeId for the current brandId. On success
     * it posts the items, or code 888888 when there are none, and then the Info header, as two
     * messages. Both handlers use the main looper, so the rows are updated before the header.
     */
    public void signatureDetail()
    {
        OkHttpUtils okHttpUtils=new OkHttpUtils(20);
        String url=String.format(Constants.baseUrl+"/api/pad/Signature/GetDetail?brandid=%s&consumeId=%s",brandId,consumeId);

        okHttpUtils.getEnqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject detailJson = new JSONObject(result);
                    if (detailJson.getBoolean("IsSuccess"))
                    {
                        List<SignatureDetail> details = new ArrayList<>();
                        JSONArray productArray = detailJson.getJSONArray("Nursings");
                        if (productArray.length() > 0)
                        {
                            for (int i = 0; i < productArray.length(); i++)
                            {
                                JSONObject jsonObject =(JSONObject)productArray.opt(i);

                                SignatureDetail detail = new SignatureDetail();
                                detail.setsNo(jsonObject.getString("NO"));
                                detail.setName(jsonObject.getString("Name"));
                                detail.setUnit(jsonObject.getString("Unit"));
                                detail.setWorth(jsonObject.getString("Worth"));
                                detail.setBeauticianName(jsonObject.getString("BeauticianName"));
                                details.add(detail);
                            }
                            Message msg=new Message();
                            msg.what=444444;
                            msg.obj=details;
                            projectHandler.sendMessage(msg);

                        }
                        else {
                            Message msg=new Message();
                            msg.what=888888;
                            noRightHandler.sendMessage(msg);
                        }

                        // get throws JSONException when Info is missing; in that case the item
                        // rows are updated but the header is not.
                        JSONObject  infoObject = (JSONObject)detailJson.get("Info");
                        Message msg=new Message();
                        msg.what=123321;
                        msg.obj=infoObject.toString();
                        infoHandler.sendMessage(msg);

                    }else {
                        Message msg=new Message();
                        msg.what=777777;
                        msg.obj=detailJson.getString("Msg").toString();
                        toastRightHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                        e.printStackTrace();
                        }
            }
        });
    }

    /**
     * List adapter over mDatas. It highlights row defItem and reports clicks to the listener set
     * by sign().
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
    {
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder=new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_signature_item,parent,false));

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
            String beaName=mDatas.get(position).getBeauties();
            if(beaName.isEmpty())
            {
                beaName="";
            }
            holder.beauties.setText("美容师："+beaName);
            String advName=mDatas.get(position).getSaler();
            if(advName.isEmpty())
            {
                advName="";
            }
            holder.saler.setText("顾问："+advName);
            // Uses the same icon rule as infoHandler: only a URL containing https is loaded.
            if(mDatas.get(position).getFaceImage()==null){
                holder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
            }else if(mDatas.get(position).getFaceImage().contains("https")){
                Picasso.with(getActivity().getApplicationContext()).load(mDatas.get(position).getFaceImage()).into(holder.userIcon);
            }
            else{
                holder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.usericon));
            }

            // Both the selected state and the background follow defItem, so a recycled view never
            // keeps another row's highlight.
            holder.itemView.setSelected(defItem==position);
            //是否选择判断
            if(defItem != RecyclerView.NO_POSITION){
                if(defItem == position){
                    holder.signItemRL.setBackgroundResource(R.drawable.clear);
                }else {
                    holder.signItemRL.setBackgroundResource(R.color.white);
                }
            }

            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previously highlighted row and the clicked row are both rebound, so
                        // exactly one row shows the highlight background.
                        int pos = holder.getLayoutPosition();
                        notifyItemChanged(defItem);
                        defItem=position;
                        notifyItemChanged(defItem);
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                // The long press is passed on and the method returns false, leaving the event
                // unconsumed; sign() gives it no action.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        return false;
                    }
                });
            }
        }
        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView signatureNo,time,memberName,memberLevel,memberNo,tel,beauties,saler;
            ImageView userIcon;
            RelativeLayout signItemRL;
            public MyViewHolder(View view)
            {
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
     * Callback that a row click reports to; sign() supplies the one implementation shown.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Adapter over mDetailDatas that shows each consumed item's number, name, amount with unit,
     * and beautician.
     */
    class HomeDetailAdapter extends RecyclerView.Adapter<HomeDetailAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder=new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_signature_detail_item,parent,false));

            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.signatureNo.setText(mDetailDatas.get(position).getsNo());
            holder.signatureName.setText(mDetailDatas.get(position).getName());
            // Worth and unit are joined with no space, so 2 and times are shown as 2times.
            holder.signatureWorth.setText(mDetailDatas.get(position).getWorth()+mDetailDatas.get(position).getUnit());
            holder.signatureBea.setText(mDetailDatas.get(position).getBeauticianName());
        }

        @Override
        public int getItemCount() {
            return mDetailDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView signatureNo, signatureName, signatureWorth, signatureBea;
            public MyViewHolder(View view)
            {
                super(view);
                signatureNo = (TextView) view.findViewById(R.id.sno);
                signatureName = (TextView) view.findViewById(R.id.sname);
                signatureWorth = (TextView) view.findViewById(R.id.sworth);
                signatureBea = (TextView) view.findViewById(R.id.sbea);
            }
        }
    }

    /**
     * Registration lasts only from onStart to onStop, so reloadData runs only while the fragment
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // removeAllStickyEvents clears every sticky event on the default bus, not only
        // MessageEvent. A reload request is therefore consumed once and is not delivered again on
        // the next onStart.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * Because the subscription is sticky, a MessageEvent posted before onStart is still delivered
     * when the fragment registers. Delivery happens on the main thread, so the method can touch
     * views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void reloadData(MessageEvent message) {
        // Only the password tabbrSign triggers a list reload and a cleared pad; other values are
        // ignored.
        if (message.password.equals("tabbrSign")) {
            signList();
            // mPathView is null until onCreateView has run.
            if(mPathView!=null){
                mPathView.clear();
            }

        }
    }
}
