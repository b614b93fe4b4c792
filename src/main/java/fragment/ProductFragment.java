/*
 * Shows a two-pane product browser: a left list of menu entries, a right list of product groups
 * with up to three images each, and an image pager for the items of one group. Three GET requests
 * feed it in a chain. productList loads the menu, myHandler stores it and asks productRightList
 * for the first entry's groups, and a click on a group asks productRightListDetail for its items,
 * which myRightSelectHandler shows in the pager through photoBrowse. Network callbacks only parse
 * JSON and post a Message with a fixed what code; the Handlers check that code and are where the
 * lists and views are changed. Every request uses the brand id of the first stored StoreInfo row,
 * and an EventBus sticky event received between onStart and onStop reloads the menu.
 */
package fragment;

import formal.fragment.DrividerItemDecoration;
import android.content.Context;
import android.content.Intent;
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

import formal.bean.MessageEvent;
import formal.bean.Product;
import formal.bean.RightProduct;
import formal.bean.RightProductItem;
import formal.bean.StoreInfo;

import com.example.administrator.twocodedemo.Constants;
import formal.twocodedemo.DensityUtil;
import com.example.administrator.twocodedemo.R;
import formal.twocodedemo.ViewPagerActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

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
 * 产品展示模块
 */
public class ProductFragment extends Fragment {
    private static final String TAG = "ProductFragment";
    /**
     * Root view kept in the fragment; it is inflated on the first onCreateView and the same view
     * is returned on later calls.
     */
    private View newsLayout;
    private TextView navDetailTtitle;
    private RecyclerView mRecyclerView;
    private RecyclerView mRightRecyclerView;
    private HomeAdapter mAdapter;
    /**
     * Loaded from LitePal in onCreateView; all three requests read the brand id from its first
     * row, so at least one StoreInfo row must be stored or get(0) throws.
     */
    private List<StoreInfo> storeInfoList;
    /**
     * Left menu entries, replaced as a whole by myHandler and read by position in HomeAdapter, the
     * left click listener and the back button.
     */
    private List<Product> mProductList;
    /**
     * Product groups shown in the right list; myRightHandler clears and refills it, and
     * HomeRightAdapter reads it by row position.
     */
    private List<RightProduct> mRightProductList;
    /**
     * Scratch list reassigned inside the response callbacks; each RightProduct keeps the list that
     * was current when it was parsed.
     */
    private List<RightProductItem> mRightItems;
    /**
     * Items of the selected group. photoBrowse hands this same list object to the pager adapter,
     * so clearing and refilling it in myRightSelectHandler changes what the pager reads.
     */
    private List<RightProductItem> mRightSelectProductList;
    private HomeRightAdapter mRightAdapter;
    /**
     * Index of the highlighted left row; it starts at 0 and is set back to 0 whenever a new menu
     * arrives or a reload event is handled.
     */
    private int defItem;
    private RelativeLayout imageRightLayout;
    /**
     * Image address prefix read from the ftpFileUrl preference, empty when unset; an image address
     * is this string followed by an item's ImagePath.
     */
    private String url;
    private int pagerWidth;
    /**
     * Left row whose groups are on screen; the back arrow uses it to request those groups again
     * and to restore the title.
     */
    private int leftCurrentPosition;
    private HashSet<Integer> map = new HashSet<Integer>();

    private ImageView back;
    private TextView navTtitle;
    private Button refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root may still be attached to the container it was returned into before, and
        // Android throws when a view that already has a parent is added again, so it is detached
        // here instead of being inflated a second time.
        if (newsLayout != null) {
            ViewGroup parent = (ViewGroup) newsLayout.getParent();
            if (parent != null) {
                parent.removeView(newsLayout);
            }
        } else {
            newsLayout = inflater.inflate(R.layout.activity_product, container, false);
        }
        // Views are looked up on every call, including when the root is reused, so the view fields
        // refer to the root returned below.
        viewPager = (ViewPager) newsLayout.findViewById(R.id.viewPager);
        viewPagerLi = (LinearLayout) newsLayout.findViewById(R.id.activity_main);
        back = (ImageView) newsLayout.findViewById(R.id.back);
        // The back arrow stays hidden until a group's detail is on screen.
        back.setVisibility(View.GONE);
        navDetailTtitle = (TextView) newsLayout.findViewById(R.id.textview_title);
        navDetailTtitle.setText("套餐组合");
        imageRightLayout = (RelativeLayout) newsLayout.findViewById(R.id.imageRightLayout);
        refresh = (Button) newsLayout.findViewById(R.id.refresh);

        // Refresh restarts the whole chain from the menu request; the right list and pager follow
        // from its answer.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productList();
            }
        });

        // Lists and adapters are rebuilt on each call, so a reused root shows empty lists until
        // the menu request answers.
        storeInfoList = DataSupport.findAll(StoreInfo.class);
        mProductList = new ArrayList<Product>();
        mRightProductList = new ArrayList<RightProduct>();
        mRightSelectProductList = new ArrayList<RightProductItem>();

        mRecyclerView = (RecyclerView) newsLayout.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter = new HomeAdapter());
        mRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));

        url = getActivity().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE).getString("ftpFileUrl", "");

        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Requests the groups of the clicked entry. The adapter's own listener has already
                // moved defItem, and the full refresh repaints the highlight. The position is
                // stored for the back arrow.
                productRightList(mProductList.get(position).getProductId());
                mAdapter.notifyDataSetChanged();
                navDetailTtitle.setText(mProductList.get(position).getProductName());
                leftCurrentPosition = position;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mRightRecyclerView = (RecyclerView) newsLayout.findViewById(R.id.rightlist);
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRightRecyclerView.setAdapter(mRightAdapter = new HomeRightAdapter());
        mRightRecyclerView.addItemDecoration(new DrividerItemDecoration(getActivity(), 0));

        // Both the row click here and the more link inside a row ask for the detail of the group's
        // first item.
        mRightAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                //查询套餐详情 (a group without items has none)
                if (mRightProductList.get(position).getItem().size() > 0) {
                    productRightListDetail(mRightProductList.get(position).getItem().get(0).getPadinfoId());
                }
                mRightAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Starts the request chain; everything after it in the chain happens in the handlers once
        // answers arrive.
        productList();

        // These two lists are first used by photoBrowse, which runs only after a detail answer has
        // been handled.
        imageList = new ArrayList<ImageView>();
        imageUrlList = new ArrayList<String>();

        return newsLayout;
    }

    /**
     * 抓取产品数据
     */
    public void productList() {
        // Each request builds its own OkHttpUtils, passing 20 to its constructor.
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // The local url is the request address and shadows the image prefix field. The base URL is
        // joined first and then used as the format pattern, so a brand id of 7 gives a query
        // ending in BrandId=7.
        String url = String.format(Constants.baseUrl + "/api/pad/Product/GetLeftMenu?BrandId=%s","" + storeInfoList.get(0).getBrandId());
        // onFailure does nothing, so a network error leaves both lists and every view as they
        // were, with no message to the user.
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON or lacks a key makes the parser throw JSONException,
                    // which is only printed; no message is sent and the screen keeps its current
                    // state.
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    boolean issucess = productJson.getBoolean("IsSuccess");
                    if (issucess) {
                        // The entries are handed to myHandler, which puts them in the shown list
                        // on the main thread.
                        List<Product> products = new ArrayList<Product>();
                        JSONArray jsonArray = productJson.getJSONArray("LeftMenu");
                        // An empty menu sends no message, so the left list keeps its entries and
                        // no right list is requested.
                        if (jsonArray.length() > 0) {
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
                                Product product = new Product();
                                // Value becomes the id later sent as TypeId to productRightList,
                                // and Text the name shown in the row and in the title bar.
                                product.setProductId(jsonObject.getString("Value"));
                                product.setProductName(jsonObject.getString("Text"));
                                products.add(product);
                            }
                            Message msg = new Message();
                            // The what code is checked by the receiving handler, which ignores any
                            // other code.
                            msg.what = 11111;
                            msg.obj = products;
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        // A false IsSuccess shows the server's Msg as a toast and leaves the lists
                        // untouched.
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
        // TypeId is the Value of a menu entry; with brand 7 and type 3 the query ends in
        // BrandId=7&TypeId=3.
        String url = String.format(Constants.baseUrl + "/api/pad/Product/GetPruductListByType?BrandId=%s&TypeId=%s", "" + storeInfoList.get(0).getBrandId(), typeId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    boolean issucess = productJson.getBoolean("IsSuccess");
                    if (issucess) {
                        List<RightProduct> products = new ArrayList<RightProduct>();
                        JSONArray jsonArray = productJson.getJSONArray("ProductList");
                        if (jsonArray.length() > 0) {
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
                                RightProduct product = new RightProduct();
                                product.setTitle(jsonObject.getString("Title"));
                                // Each group must carry the wm_product_padinfo_item array and each
                                // item its three keys; a single missing key aborts the parse of
                                // the whole answer through the catch below, so no group is shown.
                                JSONArray jsonItemArray = jsonObject.getJSONArray("wm_product_padinfo_item");
                                // A new list per group keeps groups from sharing items, since
                                // setItem stores this list object in the group.
                                mRightItems = new ArrayList<RightProductItem>();
                                for (int j=0;j<jsonItemArray.length();j++) {
                                    JSONObject itemJsonObject = (JSONObject)jsonItemArray.opt(j);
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
                        // A false IsSuccess goes to toastRightHandler, which hides the right list
                        // and pager before showing Msg.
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
     * 产品数据详情
     * @param padinfoId
     */
    public void productRightListDetail(String padinfoId) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(20);
        // PadinfoId is that of the first item of a clicked group; with brand 7 and id 12 the query
        // ends in BrandId=7&PadinfoId=12.
        String url = String.format(Constants.baseUrl + "/api/pad/Product/GetProductDetail?BrandId=%s&PadinfoId=%s", "" + storeInfoList.get(0).getBrandId(), padinfoId);
        okHttpUtils.getEnqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject productJson = new JSONObject(result);
                    boolean issucess = productJson.getBoolean("IsSuccess");
                    if (issucess) {
                        // Items go into this local list, which is what the message carries to
                        // myRightSelectHandler.
                        List<RightProductItem> items = new ArrayList<RightProductItem>();
                        JSONObject jsonSelectObject = productJson.getJSONObject("ProductDetail");
                        // JSONObject.length counts keys, so a ProductDetail object with no keys
                        // goes to noProductHandler instead of the pager.
                        if (jsonSelectObject.length() > 0) {
                            JSONArray jsonItemArray = jsonSelectObject.getJSONArray("wm_product_padinfo_item");
                            mRightItems = new ArrayList<RightProductItem>();
                            for (int j=0;j<jsonItemArray.length();j++) {
                                JSONObject itemJsonObject = (JSONObject)jsonItemArray.opt(j);
                                RightProductItem item = new RightProductItem();
                                item.setPadinfoId(itemJsonObject.getString("PadinfoId"));
                                item.setImagePath(itemJsonObject.getString("ImagePath"));
                                item.setDesc(itemJsonObject.getString("Description"));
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
     * Handlers built with the no-argument constructor deliver on the looper of the thread that
     * created the fragment. The response callbacks post to them so that lists and views are
     * changed on that thread and not in the callback.
     */
    private Handler noProductHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 555555) {
                // The empty-state layout takes the place of both the right list and the pager.
                imageRightLayout.setVisibility(View.VISIBLE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives the parsed menu, replaces the left list and then chains the group request for entry
     * 0, which exists because an empty menu is not sent here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 11111) {
                mProductList.clear();
                mProductList.addAll((List<Product>) msg.obj);
                // the highlight and the back arrow follow the entry shown
                defItem = 0;
                leftCurrentPosition = 0;
                mAdapter.notifyDataSetChanged();
                productRightList(mProductList.get(0).getProductId());
                navDetailTtitle.setText(mProductList.get(0).getProductName());
            }
        }
    };

    /**
     * Receives parsed groups: it hides the empty-state layout and the pager and shows the refilled
     * right list.
     */
    private Handler myRightHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 333333) {
                imageRightLayout.setVisibility(View.GONE);
                mRightRecyclerView.setVisibility(View.VISIBLE);
                mRightProductList.clear();
                mRightProductList.addAll((List<RightProduct>) msg.obj);
                mRightAdapter.notifyDataSetChanged();
                // Hiding the pager also returns from a group detail view to the list, though the
                // back arrow keeps its visibility.
                viewPagerLi.setVisibility(View.GONE);
            }
        }
    };

    /**
     * getActivity returns null once the fragment is detached, and a toast needs a context, so
     * messages arriving after that are dropped.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 222222) {
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same detach check as toastHandler; a failed group or detail request also switches the right
     * pane to the empty state.
     */
    private Handler toastRightHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 444444) {
                imageRightLayout.setVisibility(View.VISIBLE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.GONE);
                Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Receives a group's items and switches the right pane from the list to the pager, showing the
     * back arrow.
     */
    private Handler myRightSelectHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 666666) {
                mRightSelectProductList.clear();
                mRightSelectProductList.addAll((List<RightProductItem>) msg.obj);
                imageRightLayout.setVisibility(View.GONE);
                mRightRecyclerView.setVisibility(View.GONE);
                viewPagerLi.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                // The listener is set again on each detail load. It returns to the right list at
                // once, then requests the groups of leftCurrentPosition again so the list is
                // refilled from the server.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageRightLayout.setVisibility(View.GONE);
                        mRightRecyclerView.setVisibility(View.VISIBLE);
                        viewPagerLi.setVisibility(View.GONE);
                        back.setVisibility(View.GONE);
                        productRightList(mProductList.get(leftCurrentPosition).getProductId());
                        mAdapter.notifyDataSetChanged();
                        navDetailTtitle.setText(mProductList.get(leftCurrentPosition).getProductName());
                    }
                });
                // photoBrowse builds the pager and the URL list from mRightSelectProductList, so
                // it must run after the list is refilled above.
                photoBrowse();
            }
        }
    };

    /**
     * 左边套餐
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        /**
         * Set once from onCreateView; rows get click listeners only when it is non-null.
         */
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_product_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each row shows the name of the menu entry at its position.
            holder.productTile.setText(mProductList.get(position).getProductName());
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's current place rather than the place it
                        // was bound at.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        return false;
                    }
                });

                // Selection state and colors both follow defItem: the highlighted row gets the
                // save background, the selected icon and white text, the other rows a white
                // background, the normal icon and brand-colored text.
                holder.itemView.setSelected(defItem == position);
                // RecyclerView.NO_POSITION is -1; with that value no row's colors are set, so rows
                // would keep the colors they last had.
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
                // A View keeps one click listener, so this one replaces the listener set above for
                // clicks. It redraws the old and the new highlighted rows before reporting the
                // click: with defItem 2 and a click on row 5, rows 2 and 5 rebind and onItemClick
                // receives 5.
                holder.itemView.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemChanged(defItem);
                        defItem = position;
                        notifyItemChanged(defItem);
                        mOnItemClickLitener.onItemClick(v, defItem);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the left list, which is empty until the menu arrives.
            return mProductList.size();
        }

        /**
         * Holds the title, background layout and icon that onBindViewHolder recolors for the
         * highlight.
         */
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
     * 右边产品
     */
    class HomeRightAdapter extends RecyclerView.Adapter<HomeRightAdapter.MyViewHolder> {

        /**
         * Set once from onCreateView; without it rows get no click or long-press listeners, though
         * the more link is wired regardless.
         */
        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public HomeRightAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_product_detail, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The group title heads the row; the item slots below are filled by item count.
            holder.productTotalTile.setText(mRightProductList.get(position).getTitle());
            // A row shows at most three items. With two, one or no items, the unused slots get an
            // empty title, or a recycled row would still show the product it last bound.
            if (mRightProductList.get(position).getItem().size() >= 3) {
                holder.firstTitle.setText(mRightProductList.get(position).getItem().get(0).getDesc());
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

            // Row click and long press report the row's current layout position through the shared
            // listener.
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

            // The slot height is computed from the screen width with integer math, left to right:
            // a 1280-pixel display gives 1280-161-54 = 1065, then 1065/3 = 355, 355*202 = 71710
            // and 71710/270 = 265 pixels.
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            final int width = metric.widthPixels;
            ViewGroup.LayoutParams lpfirst = holder.firstLayout.getLayoutParams();
            lpfirst.height = (width-161-54)/3*202/270;
            holder.firstLayout.setLayoutParams(lpfirst);
            // getLayoutParams on firstLayout returns the same params object again, so all three
            // slots share one params object and end with the same height.
            ViewGroup.LayoutParams lpSecond = holder.firstLayout.getLayoutParams();
            lpSecond.height = lpfirst.height;
            // The middle slot gets 8 pixels of padding on each side.
            holder.secondLayout.setPadding(8, 0, 8, 0);
            holder.secondLayout.setLayoutParams(lpSecond);
            ViewGroup.LayoutParams lpThird = holder.firstLayout.getLayoutParams();
            lpThird.height = lpfirst.height;
            holder.thirdLayout.setLayoutParams(lpThird);

            // This uses the position captured at bind time, unlike the row click. It too requests
            // details for the group's first item, and a group without items requests nothing.
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRightProductList.get(position).getItem().size() > 0) {
                        productRightListDetail(mRightProductList.get(position).getItem().get(0).getPadinfoId());
                    }
                    mRightAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the group list; the empty state hides the list rather than
            // emptying it.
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
     * Callback shared by both list adapters; position is the row's position in the adapter that
     * reported it.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * viewPager
     */
    private ViewPager viewPager;
    /**
     * A new adapter is made on every photoBrowse call and replaces the previous one in the pager.
     */
    private MyPagerAdapter mPagerAdapter;
    /**
     * Container of the pager; the handlers toggle its visibility against the right list and the
     * empty-state layout.
     */
    private LinearLayout viewPagerLi;
    private List<ImageView> imageList;
    /**
     * Full image addresses of the selected items, rebuilt by photoBrowse and passed to
     * ViewPagerActivity when an image is tapped.
     */
    private List<String> imageUrlList;

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Set by photoBrowse to mRightSelectProductList itself, not a copy made here.
         */
        private List<RightProductItem> items;

        public List<RightProductItem> getItems() {
            return items;
        }

        public void setItems(List<RightProductItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return (items != null && !items.isEmpty()) ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity tells which
            // view belongs to a page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page layout added in instantiateItem, so removing it takes the page
            // out of the pager.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a centered LinearLayout holding one ImageView.
            LinearLayout ll = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(params);
            ll.setGravity(Gravity.CENTER);

            //创建ImageView
            ImageView iv = new ImageView(getActivity());
            //设置图片的填充方式
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //点击事件
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the viewer at the pager's current page, not at this page's position.
                    // The index goes as a string under currentItem and the URL list under mList.
                    int currentItem = viewPager.getCurrentItem();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(),ViewPagerActivity.class);
                    bundle.putSerializable("mList", (Serializable) imageUrlList);
                    bundle.putString("currentItem",currentItem+"");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            //设置ImageView参数
            LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(), 500.0F),
                    DensityUtil.dip2px(getContext(), 375.0F)
            );

            params.gravity = Gravity.CENTER;
            iv.setLayoutParams(iv_params);
            ll.addView(iv);
            // The image load is started before the page is added to the container and returned as
            // its key.
            showImage(position, iv);
            container.addView(ll);
            return ll;
        }

        private void showImage(int position, ImageView imageView) {
            // Reads mRightSelectProductList by page position; this matches items because setItems
            // was given that same list object.
            Picasso.with(getActivity()).load(String.format("%s%s", url, mRightSelectProductList.get(position).getImagePath())).into(imageView);
        }
    }

    /**
     * Rebuilds the pager for the current selected list; myRightSelectHandler calls it after
     * refilling that list.
     */
    public void photoBrowse() {
        // URLs are rebuilt in the same order as the pages, so a page index also indexes this list
        // in the viewer.
        imageUrlList.clear();
        for (int i=0;i<mRightSelectProductList.size();i++) {
            imageUrlList.add(String.format("%s%s", url, mRightSelectProductList.get(i).getImagePath()));
        }
        // The adapter is set while its items are still null, so the pager first sees zero pages;
        // notifyDataSetChanged after setItems makes it read the real count.
        mPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setItems(mRightSelectProductList);
        viewPager.setOffscreenPageLimit(imageList.size() / 2);
        mPagerAdapter.notifyDataSetChanged();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pager is half the screen width less 161 pixels: a 1280-pixel display gives 640 - 161
        // = 479.
        pagerWidth = dm.widthPixels / 2 - 161;
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // When the pager has no params yet, new ones are made with the computed width and the
        // parent's full height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = pagerWidth;
        }
        viewPager.setLayoutParams(lp);
        // A negative page margin lets neighboring pages overlap the current one by 50 pixels.
        viewPager.setPageMargin(-50);

        //添加touch监听
        viewPagerLi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
        // The first argument asks for pages to be drawn in reverse order while MyTransformation
        // changes them during scrolling.
        viewPager.setPageTransformer(true, new MyTransformation());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limit reloadData to the started state; a
        // sticky event already posted is delivered on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Removing all sticky events stops a reload request from being replayed at the next
        // onStart, and removes sticky events other subscribers may still expect.
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void reloadData(MessageEvent message){
        // Only a message whose password is tabbrProduct triggers the reload; any other event is
        // ignored.
        if (message.password.equals("tabbrProduct")) {
            // The highlight returns to the first row before the new menu arrives, matching what
            // myHandler will set.
            defItem = 0;
            mAdapter.notifyDataSetChanged();
            productList();
            mRightAdapter.notifyDataSetChanged();
            // This reads the left list as it stands now, before the productList response arrives;
            // an empty one (the first load failed or found nothing) requests nothing. myHandler
            // requests the first product's right list again once the new menu arrives.
            if (mProductList.size() > 0) {
                productRightList(mProductList.get(0).getProductId());
            }
        }
    }
}
