/*
 * Builds the header and cell views for a reservation table, implementing VHBaseAdapter so a table
 * view can ask for row and column counts, header views and cell views. Header text comes from
 * titleData, cell text from dataList, and each cell's look and click tags from the matching Reve
 * in reveArrayList, all indexed by the same row and column. Column 0 is styled as a label column.
 * Only columns above 0 get booking icons, availability backgrounds and status markers. The click
 * and long-click listeners passed in are attached to the container of each cell that has a Reve,
 * and that container carries the cell's reservation fields as view tags for those listeners to
 * read.
 */
package formal.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.twocodedemo.R;

import formal.bean.Reve;

import java.util.ArrayList;

import utils.DensityUtils;

/**
 * Describe:表格的适配器
 */
public class VHTableAdapter implements VHBaseAdapter {
    private static final String TAG = VHTableAdapter.class.getSimpleName();
    /**
     * Column headers; its size is the column count, and column 0 is the label column.
     */
    private ArrayList<String> titleData;
    /**
     * One list of display strings per row, indexed [row][column].
     */
    private ArrayList<ArrayList<String>> dataList;
    /**
     * Per-cell reservation state indexed [row][column]. Each inner list must have at least
     * titleData.size() entries, because cells are looked up by column without checking the inner
     * size.
     */
    private ArrayList<ArrayList<Reve>> reveArrayList;
    /**
     * Reassigned on every getTableCellView call, so after a bind these point at the views of the
     * last cell bound.
     */
    private ImageView apport;
    private TextView arrive;
    private Context context;
    private View.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnClickListener;
    /**
     * Width in pixels used only to size header columns.
     */
    private int screenWidth;

    public void setOnProgressListener(VHTableAdapter.OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    private OnProgressListener onProgressListener;

    /**
     * The lists are kept by reference, so the table reflects later changes to them once it asks
     * for views again.
     */
    public VHTableAdapter(Context context, ArrayList<String> titleData, ArrayList<ArrayList<String>> dataList, ArrayList<ArrayList<Reve>> reveArrayList,View.OnLongClickListener onLongClickListener,int width,View.OnClickListener onClickListener) {
        this.context = context;
        this.titleData = titleData;
        this.dataList = dataList;
        this.reveArrayList = reveArrayList;
        this.mOnLongClickListener = onLongClickListener;
        this.mOnClickListener = onClickListener;
        this.screenWidth = width;
    }

    @Override
    public int getContentRows() {
        return dataList.size();
    }

    @Override
    public int getContentColumn() {
        return titleData.size();
    }

    @Override
    public View getTitleView(int columnPosition, ViewGroup parent) {
        TextView tv_item = new TextView(context);
        tv_item.setBackgroundResource(R.drawable.bg_shape_gray_row);
        // The first column keeps its natural width with 5px side padding. Every other column gets
        // a fixed width so the data columns share the screen.
        if (columnPosition == 0) {
            tv_item.setPadding(5, DensityUtils.dp2px(context, 10), 5, DensityUtils.dp2px(context, 10));
        } else {
            tv_item.setPadding(0, DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
            // With at most five titles, the width is split among the non-label columns. For
            // screenWidth 1080 and 4 titles, each gets (1080 - 60) / 3 = 340px. With more titles,
            // each gets a quarter, 1020 / 4 = 255px, so about four fit on screen and the rest
            // scroll. This branch runs only for columnPosition above 0, which implies at least two
            // titles, so the divisor is never zero.
            if (titleData.size() <= 5) {
                tv_item.setWidth((screenWidth - 60) / (titleData.size() - 1));
            } else {
                tv_item.setWidth((screenWidth - 60) / 4);
            }
        }
        tv_item.setText(titleData.get(columnPosition));
        tv_item.setGravity(Gravity.CENTER);
        tv_item.setTextColor(context.getResources().getColor(R.color.white));
        tv_item.getPaint().setFakeBoldText(true);
        return tv_item;
    }

    @Override
    public View getTableCellView(int contentRow, int contentColum, View view, ViewGroup parent) {
        // Clears the cell container before the view is returned, so the table can add this cell's
        // view to it again.
        parent.removeAllViews();

        // A recycled view is reused as is, so every visual property below must be set or reset on
        // each call, or it carries over from the cell the view showed before.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_items, parent, false);
        }

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        TextView secondStartLine = (TextView) view.findViewById(R.id.second_textview_start_line);
        TextView textView = (TextView) view.findViewById(R.id.content);
        // Label cells get a 10dp/15dp margin, larger bold text and the plain gray background, and
        // take no Reve-based styling in this branch.
        if (contentColum == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 15), 0, 0);
            textView.setLayoutParams(params);
            textView.setTextSize(17);
            textView.setTextColor(context.getResources().getColor(R.color.brand_color));
            textView.getPaint().setFakeBoldText(true);//加粗
            ll.setBackgroundResource(R.drawable.bg_shape_gray);
        } else {
            textView.setTextSize(15);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // Rows beyond reveArrayList keep whatever layout params the view already had.
            if (contentRow < reveArrayList.size()) {
                // A confirmed-arrival cell shifts its text 35dp from the left instead of 20dp,
                // which leaves room for the arrival marker.
                if (reveArrayList.get(contentRow).get(contentColum).getConfrimArrive()) {
                    params.setMargins(DensityUtils.dp2px(context, 35), DensityUtils.dp2px(context, 15), 0, 0);
                } else {
                    params.setMargins(DensityUtils.dp2px(context, 20), DensityUtils.dp2px(context, 15), 0, 0);

                }
                textView.setLayoutParams(params);
            }
        }

        TextView firstStartTv = (TextView) view.findViewById(R.id.first_textview_start);
        TextView secondStartTv = (TextView) view.findViewById(R.id.second_textview_start);

        apport = (ImageView) view.findViewById(R.id.apport);
        arrive = (TextView) view.findViewById(R.id.isarrive);
        // Text is set only for rows and columns inside dataList and titleData, so out-of-range
        // cells keep their previous text.
        if (dataList.size() > 0) {
            if (contentRow < dataList.size() && contentColum < titleData.size()) {

                textView.setText(dataList.get(contentRow).get(contentColum));
                textView.setTextColor(context.getResources().getColor(R.color.brand_color));
            }
        }

        // All remaining styling, tags and listeners apply only to cells that have a Reve entry.
        if (contentRow < reveArrayList.size() && contentColum < titleData.size()) {
            // The appointment icon and the arrival marker are toggled only for data columns. In
            // column 0 they keep their visibility from the layout or from earlier reuse.
            if (contentColum > 0 ){
                if (reveArrayList.get(contentRow).get(contentColum).isAppoint()) {
                    apport.setVisibility(View.VISIBLE);
                } else {
                    apport.setVisibility(View.GONE);
                }
            }
            if (contentColum > 0 ){
                if (reveArrayList.get(contentRow).get(contentColum).getConfrimArrive()) {
                    arrive.setVisibility(View.VISIBLE);
                } else {
                    arrive.setVisibility(View.GONE);
                }
            }

            //加载可预约的背景颜色
            if (reveArrayList.get(contentRow).get(contentColum).isCanReserve()) {
                if (contentColum > 0 ){
                    ll.setBackgroundResource(R.drawable.bg_shape_gray);
                }

            } else {
                if (contentColum > 0 ){
                    ll.setBackgroundResource(R.drawable.bg_shape_gray1);
                }
            }

            String converId = reveArrayList.get(contentRow).get(contentColum).getReservationId();
            // The same two listeners serve every cell. They tell cells apart through the tags set
            // on ll below, keyed by the reve_* ids.
            ll.setOnLongClickListener(mOnLongClickListener);
            ll.setOnClickListener(mOnClickListener);
            ll.setTag(R.id.reve_id,converId);
            ll.setTag(R.id.reve_emp_id,reveArrayList.get(contentRow).get(contentColum).getEmployeeId());
            ll.setTag(R.id.reve_emp_name,reveArrayList.get(contentRow).get(contentColum).getEmployeeName());
            ll.setTag(R.id.reve_time,reveArrayList.get(contentRow).get(contentColum).getReservationTime());
            ll.setTag(R.id.reve_iscan,reveArrayList.get(contentRow).get(contentColum).isCanReserve());

            //加载首发划线订单颜色
            if (reveArrayList.get(contentRow).get(contentColum).isStart()) {
                if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() > 0 ){
                    if (contentColum > 0 ){
                        if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 1) {
                            firstStartTv.setBackgroundResource(R.drawable.wait_confirm_start);
                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 3) {
                            firstStartTv.setBackgroundResource(R.drawable.confirm_start);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 9) {
                            firstStartTv.setBackgroundResource(R.drawable.shop_start);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 13) {
                            firstStartTv.setBackgroundResource(R.drawable.finish_start);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 30) {
                            firstStartTv.setBackgroundResource(R.drawable.miss_start);
                        }
                    }
                }
            } else {
                firstStartTv.setBackgroundResource(0);
            }

            //加载首发未划线订单颜色
            if (!reveArrayList.get(contentRow).get(contentColum).isStart()) {
                if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() > 0) {
                    if (contentColum > 0 ){
                        if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 1) {
                            firstStartTv.setBackgroundResource(R.drawable.wait_confirm);
                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 3) {
                            firstStartTv.setBackgroundResource(R.drawable.confirm);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 9) {
                            firstStartTv.setBackgroundResource(R.drawable.shop);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 13) {
                            firstStartTv.setBackgroundResource(R.drawable.finish);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getFirstStatus() == 30) {
                            firstStartTv.setBackgroundResource(R.drawable.miss);
                        }
                    }
                } else {
                    firstStartTv.setBackgroundResource(0);
                }
            }

            //加载二发订单划线颜色
            if (reveArrayList.get(contentRow).get(contentColum).isTwoStart()) {
                if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() > 0 ){
                    if (contentColum > 0 ){
                        if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 1) {
                            secondStartTv.setBackgroundResource(R.drawable.wait_confirm);
                            secondStartLine.setAlpha(1);
                            secondStartLine.setBackgroundResource(R.drawable.wait_confirm_start_line);


                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 3) {
                            secondStartTv.setBackgroundResource(R.drawable.confirm);
                            secondStartLine.setAlpha(1);
                            secondStartLine.setBackgroundResource(R.drawable.confirm_start_line);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 9) {
                            secondStartTv.setBackgroundResource(R.drawable.shop);
                            secondStartLine.setAlpha(1);
                            secondStartLine.setBackgroundResource(R.drawable.shop_start_line);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 13) {
                            secondStartTv.setBackgroundResource(R.drawable.finish);
                            secondStartLine.setAlpha(1);
                            secondStartLine.setBackgroundResource(R.drawable.finish_start_line);


                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 30) {
                            secondStartTv.setBackgroundResource(R.drawable.miss);
                            secondStartLine.setAlpha(1);
                            secondStartLine.setBackgroundResource(R.drawable.miss_start_line);
                        }
                    }
                }
            } else {
                secondStartTv.setBackgroundResource(0);
                secondStartLine.setAlpha(0);
            }

            //加载二次未划线订单颜色
            if (!reveArrayList.get(contentRow).get(contentColum).isTwoStart()) {
                if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() > 0) {
                    if (contentColum > 0 ){
                        if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 1) {
                            secondStartTv.setBackgroundResource(R.drawable.wait_confirm);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 3) {
                            secondStartTv.setBackgroundResource(R.drawable.confirm);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 9) {
                            secondStartTv.setBackgroundResource(R.drawable.shop);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 13) {
                            secondStartTv.setBackgroundResource(R.drawable.finish);

                        } else if (reveArrayList.get(contentRow).get(contentColum).getTwoStatus() == 30) {
                            secondStartTv.setBackgroundResource(R.drawable.miss);
                        }
                    }
                } else {
                    secondStartTv.setBackgroundResource(0);
                }
            }
        }

        return view;
    }

    @Override
    public Object getItem(int contentRow) {
        // Returns the whole string list for the row, not a single cell.
        return dataList.get(contentRow);
    }

    /**
     * Callback for reporting a progress value and a completion flag. It is stored through
     * setOnProgressListener.
     */
    public interface OnProgressListener {
        void onProgress(long progress);

        void onCompletion(boolean isCompleted);
    }

    @Override
    public void OnClickContentRowItem(int row, View convertView) {
    }

}
