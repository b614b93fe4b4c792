/*
 * Shows a two-pane product screen: a left menu of product types fetched for the brand of the first
 * stored StoreInfo, a right list of that type's products, and a swipeable image pager for one
 * product's items. The three request methods (productList, productRightList,
 * productRightListDetail) run their OkHttp callbacks off the main thread. Each parses the JSON
 * answer into a new list and posts it as a Message to one of the Handler fields. That handler
 * swaps the list into the shared fields, notifies the adapter and chooses which of the right list,
 * the pager and imageRightLayout is visible. A menu answer in turn requests its first entry's
 * products, and a sticky EventBus event received between onStart and onStop reloads the whole
 * screen.
 */
package formal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.twocodedemo.Constants;
import com.example.administrator.twocodedemo.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import formal.bean.MessageEvent;
import formal.bean.Product;
import formal.bean.RightProduct;
import formal.bean.RightProductItem;
import formal.bean.StoreInfo;
import formal.twocodedemo.DensityUtil;
import formal.twocodedemo.ViewPagerActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.OkHttpUtils;
import utils.ViewPager.MyTransformation;

/**
 * After onCreateView creates the list fields, only the handlers refill them. Each refill is
 * followed by a notify call on the adapter that reads that list, so the adapters never see a list
 * that changed without a notify.
 */
public class ProductFragment extends Fragment {

    private static final String TAG = "ProductFragment";

    /**
     * Inflated once and kept for the fragment's life, so a second onCreateView returns the same
     * view tree with its adapters' data still in it.
     */
    private View newsLayout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private RecyclerView mRightRecyclerView;
    private HomeRightAdapter mRightAdapter;

    /**
     * Left menu entries, read by HomeAdapter by row index and by the click handlers by the index
     * they are given.
     */
    private List<Product> mProductList;
    /**
     * Products of the current menu entry, each carrying its own item list. HomeRightAdapter shows
     * at most three items per product.
     */
    private List<RightProduct> mRightProductList;
    /**
     * Items of the product whose detail is open; the pager has one page per item and photoBrowse
     * builds its URL list from it.
     */
    private List<RightProductItem> mRightSelectProductList;
    /**
     * Scratch list, reassigned during JSON parsing on the OkHttp thread; after productRightList's
     * loop it refers to the last product's items.
     */
    private List<RightProductItem> mRightItems;
    /**
     * Prefix joined in front of every ImagePath to form an image address. It is read from the
     * "ftpFileUrl" preferences and is an empty string when that key is missing.
     */
    private String url;
    private List<ImageView> imageList;
    private int pagerWidth;
    /**
     * Index of the menu entry last tapped, reset to 0 on each menu load. The back arrow uses it to
     * refetch that entry's products.
     */
    private int leftCurrentPosition;
    /**
     * Every request reads the brand id of element 0, so at least one StoreInfo row must exist
     * before productList runs; get(0) on an empty list throws.
     */
    private List<StoreInfo> storeInfoList;
    private MyPagerAdapter mPagerAdapter;
    private RelativeLayout imageRightLayout;
    private ViewPager viewPager;//多图浏览列表
    private LinearLayout viewPagerLi;

    private TextView navTtitle;
    private ImageView back;
    private TextView navDetailTtitle;
    /**
     * Row of the left menu drawn as selected. It starts at 0 and returns to 0 on each menu load
     * and on each reload event.
     */
    private int defItem;
    /**
     * Full image addresses of the open detail, one per pager page, in the same order; a page tap
     * hands this list to ViewPagerActivity.
     */
    private List<String> imageUrlList;
    private Button refresh;
    private HashSet<Integer> map = new HashSet<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept layout still attached to the container of an earlier call must be detached first,
        // since a View can have only one parent.
        if (newsLayout != null) {
            ViewGroup parent = (ViewGroup) newsLayout.getParent();
            if (parent != null) {
                parent.removeView(newsLayout);
            }
        } else {
            newsLayout = inflater.inflate(R.layout.activity_product, container, false);
        }
        viewPager = (ViewPager) newsLayout.findViewById(R.id.viewPager);
        viewPagerLi = (LinearLayout) newsLayout.findViewById(R.id.activity_main);
        back = (ImageView) newsLayout.findViewById(R.id.back);
        // The back arrow stays hidden until a detail answer opens the pager; myRightSelectHandler
        // shows it and its click hides it again.
        back.setVisibility(View.GONE);
        navDetailTtitle = (TextView) newsLayout.findViewById(R.id.textview_title);
        navDetailTtitle.setText("套餐组合");
        imageRightLayout = (RelativeLayout) newsLayout.findViewById(R.id.imageRightLayout);
        refresh = (Button) newsLayout.findViewById(R.id.refresh);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productList();
            }
        });
        // Read again on each onCreateView, so a change to the stored StoreInfo rows takes effect
        // the next time the view is created.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        // Fresh lists on each onCreateView. The adapters and handlers read these fields at call
        // time, so they always see the current lists.
        mProductList = new ArrayList<Product>();
        mRightProductList = new ArrayList<RightProduct>();
        mRightSelectProductList = new ArrayList<RightProductItem>();


        mRecyclerView = (android.support.v7.widget.RecyclerView) newsLayout.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        // Read before the first request is sent, so url is set before any answer is bound into a
        // row or a page.
        SharedPreferences preferences = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        url = preferences.getString("ftpFileUrl", "");
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A menu tap loads that entry's products into the right list, shows its name as
                // the title and records its index for the back arrow.
                productRightList(mProductList.get(position).getProductId());
                mAdapter.notifyDataSetChanged();
                navDetailTtitle.setText(mProductList.get(position).getProductName());
                leftCurrentPosition = position;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mRightRecyclerView = (android.support.v7.widget.RecyclerView) newsLayout.findViewById(R.id.rightlist);
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRightRecyclerView.setAdapter(mRightAdapter = new HomeRightAdapter());
        mRightRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));
        mRightAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The detail request uses the first item's PadinfoId; a row without items has no
                // detail to show.
                if (!mRightProductList.get(position).getItem().isEmpty()) {
                    productRightListDetail(mRightProductList.get(position).getItem().get(0).getPadinfoId());
                }
                mRightAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        productList();
        // These lists are created after the request is sent. The answers reach the handlers on the
        // main thread only after onCreateView has returned, so the lists exist by then.
        imageList = new ArrayList<ImageView>();// 定义一个imageview列表
        imageUrlList = new ArrayList();
        return newsLayout;
    }


    public void productList() {

        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The local url hides the image-prefix field here. With a stored brand id of 7 the address
        // ends in "/api/pad/Product/GetLeftMenu?BrandId=7".
        String url = String.format(Constants.baseUrl+ "/api/pad/Product/GetLeftMenu?BrandId=%s", storeInfoList.get(0).getBrandId()+"");
        okHttpUtils.getEnqueue(url, new Callback() {
            // A network failure posts nothing, so the screen stays as it was and no message is
            // shown.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read and parsed on OkHttp's thread; views are touched only
                    // through the handlers, which run on the main thread.
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    if (productJson.getBoolean("IsSuccess")) {
                        // The menu is parsed into a list of its own; myHandler puts it in place of
                        // the shown one on the main thread. A JSONException partway through
                        // leaves the shown menu as it was.
                        List<Product> products = new ArrayList<Product>();
                        JSONArray jsonArray = productJson.getJSONArray("LeftMenu");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                Product product = new Product();
                                // "Value" becomes the id sent as TypeId for the product request,
                                // and "Text" becomes the name shown in the menu and the title.
                                product.setProductId(jsonObject.getString("Value"));
                                product.setProductName(jsonObject.getString("Text"));
                                products.add(product);
                            }
                            // The message is sent only when the menu is non-empty. myHandler
                            // relies on this when it reads entry 0. An empty menu leaves the
                            // shown menu as it was.
                            Message msg = new Message();
                            msg.what = 11111;
                            msg.obj = products;
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        // When IsSuccess is false, the server's "Msg" text is shown as a toast and
                        // the menu keeps its current entries.
                        Message msg = new Message();
                        msg.what = 222222;
                        msg.obj = productJson.getString("Msg").toString();
                        toastHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void productRightList(String typeId) {

        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // TypeId is the menu entry's "Value". For brand 7 and type "3" the address ends in
        // "GetPruductListByType?BrandId=7&TypeId=3".
        String url = String.format(Constants.baseUrl+ "/api/pad/Product/GetPruductListByType?BrandId=%s&TypeId=%s", storeInfoList.get(0).getBrandId()+"", typeId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    if (productJson.getBoolean("IsSuccess")) {
                        // parsed into a list of its own, which myRightHandler shows
                        List<RightProduct> products = new ArrayList<RightProduct>();
                        JSONArray jsonArray = productJson.getJSONArray("ProductList");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                RightProduct product = new RightProduct();
                                product.setTitle(jsonObject.getString("Title"));
                                // Each product's items come from its own "wm_product_padinfo_item"
                                // array, read in order, so item 0 is the one whose PadinfoId a row
                                // tap or "more" uses.
                                JSONArray itemArray = jsonObject.getJSONArray("wm_product_padinfo_item");
                                // A new list for each product keeps every product's items apart;
                                // reusing one list would give all products the last product's
                                // items.
                                mRightItems = new ArrayList<RightProductItem>();
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject itemJsonObject = (JSONObject) itemArray.opt(j);
                                    RightProductItem item = new RightProductItem();
                                    item.setPadinfoId(itemJsonObject.getString("PadinfoId"));
                                    item.setImagePath(itemJsonObject.getString("ImagePath"));
                                    item.setDesc(itemJsonObject.getString("Description"));
                                    mRightItems.add(item);
                                }
                                product.setItem(mRightItems);
                                products.add(product);
                            }
                            Message msg = new Message();
                            msg.what = 333333;
                            msg.obj = products;
                            myRightHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 555555;
                            noProductHandler.sendMessage(msg);
                        }
                    } else {
                        // When IsSuccess is false, toastRightHandler shows imageRightLayout in
                        // place of the list and pager and toasts the server's "Msg".
                        Message msg = new Message();
                        msg.what = 444444;
                        msg.obj = productJson.getString("Msg").toString();
                        toastRightHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void productRightListDetail(String padinfoId) {

        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // For brand 7 and PadinfoId "12" the address ends in
        // "GetProductDetail?BrandId=7&PadinfoId=12".
        String url = String.format(Constants.baseUrl+ "/api/pad/Product/GetProductDetail?BrandId=%s&PadinfoId=%s", storeInfoList.get(0).getBrandId()+"", padinfoId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    if (productJson.getBoolean("IsSuccess")) {
                        // parsed into a list of its own, which myRightSelectHandler shows
                        List<RightProductItem> items = new ArrayList<RightProductItem>();
                        JSONObject jsonObject = productJson.getJSONObject("ProductDetail");
                        // length() counts the object's keys, so an empty ProductDetail object "{}"
                        // takes the 555555 branch instead of opening the pager.
                        if (jsonObject.length() > 0) {
                            JSONArray itemArray = jsonObject.getJSONArray("wm_product_padinfo_item");
                            mRightItems = new ArrayList<RightProductItem>();
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject itemJsonObject = (JSONObject) itemArray.opt(j);
                                RightProductItem item = new RightProductItem();
                                item.setPadinfoId(itemJsonObject.getString("PadinfoId"));
                                item.setImagePath(itemJsonObject.getString("ImagePath"));
                                item.setDesc(itemJsonObject.getString("Description"));
                                // The items are collected in the order of the array, which becomes
                                // the page order of the pager.
                                items.add(item);
                            }
                            Message msg = new Message();
                            msg.what = 666666;
                            msg.obj = items;
                            myRightSelectHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 555555;
                            noProductHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 444444;
                        msg.obj = productJson.getString("Msg").toString();
                        toastRightHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like the other handler fields, it is built with the no-argument Handler constructor. It
     * therefore runs on the looper of the thread that constructs the fragment, and it acts only on
     * the code its sender uses.
     */
    private Handler noProductHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 555555) {
                // imageRightLayout replaces both other right-side views, so exactly one of the
                // three is visible after this.
                imageRightLayout.setVisibility(View.VISIBLE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.GONE);
            }
        }
    };

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only productList sends 11111, and only with a non-empty List<Product>, so the
            // unchecked cast and get(0) below hold.
            if (msg.what == 11111) {
                // the highlight and the back arrow follow the entry shown
                defItem = 0;
                leftCurrentPosition = 0;
                mProductList.clear();
                mProductList.addAll((List<Product>) msg.obj);
                // mAdapter is notified before the next request, so the new menu is drawn while the
                // products are still loading.
                mAdapter.notifyDataSetChanged();
                productRightList(mProductList.get(0).getProductId());
                navDetailTtitle.setText(mProductList.get(0).getProductName());
            }
        }
    };

    private Handler myRightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                // A product answer always brings the right list back and hides imageRightLayout
                // and the pager, whichever was showing before.
                imageRightLayout.setVisibility(View.GONE);
                mRightRecyclerView.setVisibility(View.VISIBLE);
                mRightProductList.clear();
                mRightProductList.addAll((List<RightProduct>) msg.obj);
                mRightAdapter.notifyDataSetChanged();
                viewPagerLi.setVisibility(View.GONE);
            }
        }
    };
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222222) {
                // msg.obj + "" turns the server text into the toast string; a null obj would show
                // as "null".
                Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler toastRightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the screen may be gone by the time the answer comes
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 444444) {
                // The right side switches to imageRightLayout before the toast, so a failed
                // product or detail request never leaves the old list or pager showing.
                imageRightLayout.setVisibility(View.VISIBLE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.GONE);
                Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Handler myRightSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the screen may be gone by the time the answer comes
            if (getActivity() == null) {
                return;
            }
            // Only productRightListDetail sends 666666, always with a List<RightProductItem>,
            // which replaces the items the pager reads.
            if (msg.what == 666666) {
                mRightSelectProductList.clear();
                mRightSelectProductList.addAll((List<RightProductItem>) msg.obj);
                imageRightLayout.setVisibility(View.GONE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                // Each detail answer sets a new listener that replaces the old one. It restores
                // the list view and refetches the products of leftCurrentPosition from the server.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageRightLayout.setVisibility(View.GONE);
                        mRightRecyclerView.setVisibility(View.VISIBLE);
                        viewPagerLi.setVisibility(View.GONE);
                        back.setVisibility(View.GONE);
                        productRightList(mProductList.get(leftCurrentPosition).getProductId());
                        mAdapter.notifyDataSetChanged();
                        navDetailTtitle.setText(mProductList.get(leftCurrentPosition).getProductName());
                    }
                });
                // Called last, after the pager's container is visible and mRightSelectProductList
                // has been refilled, since photoBrowse builds its pages from that list.
                photoBrowse();
            }
        }
    };

    /**
     * Rebuilds the pager for the open detail: it fills imageUrlList, attaches a fresh
     * MyPagerAdapter, sizes the pager from the screen width, and wires touch forwarding and the
     * page transformer.
     */
    public void photoBrowse() {
        imageUrlList.clear();
        for (int i = 0; i < mRightSelectProductList.size(); i++) {
            // The prefix and path are joined with no separator added. A prefix "P" and a path
            // "a.jpg" give "Pa.jpg", so any slash must come from one of the two.
            imageUrlList.add(String.format("%s%s", url, mRightSelectProductList.get(i).getImagePath()));
        }
        mPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        // The adapter keeps the same list object as mRightSelectProductList, which the next
        // detail answer refills on the main thread.
        mPagerAdapter.setItems(mRightSelectProductList);
        viewPager.setOffscreenPageLimit(imageList.size() / 2);
        mPagerAdapter.notifyDataSetChanged();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is in pixels. A screen 1280 pixels wide gives 1280 / 2 - 161 = 479.
        pagerWidth = (dm.widthPixels / 2) - 161;// 获取viewpager的实际大小

        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // When the pager has no layout params yet, new ones are made with the computed width and
        // full parent height; otherwise only the width changes.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = pagerWidth;
        }
        viewPager.setLayoutParams(lp);// 设置viewpager的实际宽度
        // A negative page margin makes neighbouring pages overlap by 50 pixels, so the edges of
        // the pages beside the current one show within the narrow pager.
        viewPager.setPageMargin(-50);// 设置page间间距，自行根据需求设置
        viewPagerLi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                /**传递触屏事件给viewpager
                 * 让viewpager拦截触屏事件来进行滑动
                 * 这样传递过来的触屏事件都能被viewpager处理，从而进行滑动（可进一步解决某些控件的
                 * 屏蔽效果，如listview）
                 */
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
        viewPager.setPageTransformer(true, new MyTransformation());// 自定义切换动画
    }

    /**
     * Binds mProductList to the left menu rows. Each row is drawn in the selected or unselected
     * colors according to defItem, and its taps go to the listener set from onCreateView.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    getActivity()).inflate(R.layout.activity_product_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The row text always comes from the list's current content, so it is correct for any
            // recycled holder.
            holder.productTile.setText(mProductList.get(position).getProductName());
            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                // A View keeps only one click listener, so the one set further down replaces this
                // one; the long-click listener below stays in place.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        return false;
                    }
                });
                // Drives any state-based drawables of the row, next to the explicit colors and
                // image set just after.
                holder.itemView.setSelected(defItem == position);

                // NO_POSITION is -1. defItem is only ever 0 or a tapped row index, so this branch
                // always runs in the code shown.
                if (defItem != RecyclerView.NO_POSITION) {
                    if (defItem == position) {
                        holder.productLayout.setBackgroundColor(getResources().getColor(R.color.save));
                        holder.productImage.setImageResource(R.drawable.product_left_select);
                        holder.productTile.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        holder.productLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.productImage.setImageResource(R.drawable.product_normal);
                        holder.productTile.setTextColor(getResources().getColor(R.color.brand_color));
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item that is selected will be shown in it's own color.
                        // and "unselected" all other items.
                        notifyItemChanged(defItem);
                        // The old row is repainted first, then defItem moves, then the new row is
                        // repainted. Tapping row 3 while row 0 is selected rebinds only rows 0 and
                        // 3, before the callback's full notifyDataSetChanged.
                        defItem = position;
                        notifyItemChanged(defItem);
                        // The index passed on is the position captured when the row was bound, not
                        // getLayoutPosition as in the replaced listener.
                        mOnItemClickLitener.onItemClick(v, defItem);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mProductList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView productTile;
            LinearLayout productLayout;
            ImageView productImage;

            public MyViewHolder(View view) {
                super(view);
                productTile = (TextView) view.findViewById(R.id.producttitle);
                productLayout = (LinearLayout) view.findViewById(R.id.productli);
                productImage = (ImageView) view.findViewById(R.id.productimage);
            }
        }
    }

    /**
     * Binds mRightProductList to the right list rows. Each row shows a product title, up to three
     * item descriptions with images loaded by Picasso, and a "more" link that opens the detail
     * pager.
     */
    class HomeRightAdapter extends RecyclerView.Adapter<HomeRightAdapter.MyViewHolder> {
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    getActivity()).inflate(R.layout.activity_product_detail, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The four size checks below are exclusive, so exactly one of them fills the three
            // slots for any item count.
            holder.productTotalTile.setText(mRightProductList.get(position).getTitle());
            // At most three items are shown. Sizes 2, 1 and 0 blank the unused slots, which a
            // recycled row may still show from the product it last bound.
            if (mRightProductList.get(position).getItem().size() >= 3) {
                holder.firstTitle.setText(mRightProductList.get(position).getItem().get(0).getDesc());
                // Picasso fetches url + ImagePath without blocking and places the image into the
                // slot when it arrives.
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(0).getImagePath())).into(holder.firstImage);
                holder.secondTitle.setText(mRightProductList.get(position).getItem().get(1).getDesc());
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(1).getImagePath())).into(holder.secondImage);
                holder.thirdTitle.setText(mRightProductList.get(position).getItem().get(2).getDesc());
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(2).getImagePath())).into(holder.thirdImage);
            }
            if (mRightProductList.get(position).getItem().size() == 2) {
                holder.firstTitle.setText(mRightProductList.get(position).getItem().get(0).getDesc());
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(0).getImagePath())).into(holder.firstImage);
                holder.secondTitle.setText(mRightProductList.get(position).getItem().get(1).getDesc());
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(1).getImagePath())).into(holder.secondImage);
                holder.thirdTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("111").into(holder.thirdImage);
            }
            if (mRightProductList.get(position).getItem().size() == 1) {
                holder.firstTitle.setText(mRightProductList.get(position).getItem().get(0).getDesc());
                Picasso.with(getActivity().getApplicationContext()).load(String.format("%s%s", url, mRightProductList.get(position).getItem().get(0).getImagePath())).into(holder.firstImage);
                holder.secondTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("1111").into(holder.secondImage);
                holder.thirdTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("1111").into(holder.thirdImage);
            }
            if (mRightProductList.get(position).getItem().size() == 0) {
                holder.firstTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("1111").into(holder.firstImage);
                holder.secondTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("1111").into(holder.secondImage);
                holder.thirdTitle.setText("");
                Picasso.with(getActivity().getApplicationContext()).load("1111").into(holder.thirdImage);
            }
            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        return false;
                    }
                });
            }

            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;

            ViewGroup.LayoutParams lpfirst = holder.firstLayout.getLayoutParams();
            // The height is in pixels and uses the full screen width. For 1280 it gives (1280 -
            // 161 - 54) / 3 = 355, then 355 * 202 / 270 = 265 with integer division.
            lpfirst.height = (((width - 161) - 54) / 3) * 202 / 270;
            holder.firstLayout.setLayoutParams(lpfirst);

            // getLayoutParams returns the same object as lpfirst, so the three slots share one
            // params object and one height.
            ViewGroup.LayoutParams lpSecond = holder.firstLayout.getLayoutParams();
            lpSecond.height = lpfirst.height;
            // setPadding takes pixels, so the middle slot's 8-pixel side gaps do not scale with
            // screen density.
            holder.secondLayout.setPadding(8, 0, 8, 0);
            holder.secondLayout.setLayoutParams(lpSecond);

            ViewGroup.LayoutParams lpThird = holder.firstLayout.getLayoutParams();
            lpThird.height = lpfirst.height;
            holder.thirdLayout.setLayoutParams(lpThird);
            // "more" uses the position captured at bind time, while a row tap uses
            // getLayoutPosition. Both ask for the detail of the product's first item, and both
            // skip a product with no items.
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mRightProductList.get(position).getItem().isEmpty()) {
                        productRightListDetail(mRightProductList.get(position).getItem().get(0).getPadinfoId());
                    }
                    mRightAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRightProductList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView productTotalTile;
            TextView firstTitle;
            ImageView firstImage;
            TextView secondTitle;
            ImageView secondImage;
            TextView thirdTitle;
            ImageView thirdImage;
            LinearLayout firstLayout;
            LinearLayout secondLayout;
            LinearLayout thirdLayout;
            TextView more;

            public MyViewHolder(View view) {
                super(view);
                productTotalTile = (TextView) view.findViewById(R.id.totaltitle);
                firstTitle = (TextView) view.findViewById(R.id.firsttitle);
                firstImage = (ImageView) view.findViewById(R.id.firstimage);
                secondTitle = (TextView) view.findViewById(R.id.secondtitle);
                secondImage = (ImageView) view.findViewById(R.id.secondimage);
                thirdTitle = (TextView) view.findViewById(R.id.thirdtitle);
                thirdImage = (ImageView) view.findViewById(R.id.thirdimage);
                firstLayout = (LinearLayout) view.findViewById(R.id.one);
                secondLayout = (LinearLayout) view.findViewById(R.id.two);
                thirdLayout = (LinearLayout) view.findViewById(R.id.three);
                more = (TextView) view.findViewById(R.id.more);
            }
        }
    }

    /**
     * Position is the adapter row tapped. Both adapters call onItemLongClick but return false from
     * their long-click listener, so the long press is not consumed.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any stored sticky MessageEvent at once, so a reload posted while
        // the fragment was stopped runs on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // This clears every sticky event on the default bus, not only MessageEvent, so a reload
        // already handled is not delivered again at the next onStart.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    /**
     * MainThread mode lets this handler touch the adapters and views directly, as the Handler
     * fields do.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void reloadData(MessageEvent message) {

        // Events whose password is anything else are ignored. A null password would throw here,
        // because equals is called on it.
        if (message.password.equals("tabbrProduct")) {
            defItem = 0;
            // The menu is redrawn with row 0 highlighted at once, before the new menu arrives.
            mAdapter.notifyDataSetChanged();
            productList();
            mRightAdapter.notifyDataSetChanged();
            // This reads the first entry of the menu as it is now: productList() only enqueues a
            // request. Before the first menu has arrived there is none, and the menu's own answer
            // loads its first entry's products.
            if (!mProductList.isEmpty()) {
                productRightList(mProductList.get(0).getProductId());
            }

        }
    }

    /**
     * Supplies the detail pager's pages, one per item in the list given to setItems; each page
     * holds a single image that opens a full-screen viewer when tapped.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<RightProductItem> items;

        public List<RightProductItem> getItems() {
            return items;
        }

        public void setItems(List<RightProductItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null or empty item list gives zero pages, so the pager is empty before setItems is
            // called.
            return items != null && !items.isEmpty() ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the LinearLayout added in instantiateItem, so removing it drops the whole
            // page.
            container.removeView((View) object);// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //根据不同position返回不同的View。。。
            LinearLayout ll = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(params);
            ll.setGravity(Gravity.CENTER);
            final ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager's current page is read at tap time. It is sent as a string
                    // together with every image address, so the viewer can open at that image;
                    // page 2 sends "2".
                    int currentItem = viewPager.getCurrentItem();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
                    // imageUrlList is an ArrayList, which is Serializable, so the cast holds and
                    // the whole list goes into the Intent.
                    bundle.putSerializable("mList", (Serializable) imageUrlList);
                    bundle.putString("currentItem", "" + currentItem);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(), 500),
                    DensityUtil.dip2px(getContext(), 375));
            params.gravity = Gravity.CENTER;
            iv.setLayoutParams(iv_params);

            ll.addView(iv);
            // The image starts loading before the wrapper is added to the container; Picasso fills
            // it in whenever the download finishes.
            showImage(position, iv);
            container.addView(ll);

            return ll;
        }

        private void showImage(int position, ImageView iv) {
            // mRightSelectProductList is the same list object given to setItems, so page n shows
            // item n's image with the same url prefix used in imageUrlList.
            Picasso.with(getActivity()).load(String.format("%s%s", url, mRightSelectProductList.get(position).getImagePath())).into(iv);
        }
    }
}
