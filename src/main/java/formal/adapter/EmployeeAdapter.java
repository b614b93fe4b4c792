package formal.adapter;

import android.content.Context;
import android.view.View;

import com.example.administrator.twocodedemo.R;

import formal.bean.Employee;

/**
 * Employees found by number or name, in the customer_item row with name and number; the caller's
 * listener takes the pick.
 */
public class EmployeeAdapter extends BaseRecyclerViewAdapter<Employee> {

    public EmployeeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int inflaterItemLayout(int viewType) {
        return R.layout.customer_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, Employee employee) {
        holder.setText(R.id.name, employee.getEmployeeName());
        holder.setText(R.id.no, employee.getEmployeeNo());
    }

    @Override
    protected void onItemClickListener(View itemView, int position, Employee employee) {
    }
}
