/*
 * Binds each PublicRequirementModel to a text-only row: the name, condition and price are shown as
 * given, and the two dates get fixed labels. The list is held by reference, so callers clear it,
 * refill it and then notify. The nested listener types let callers map a tapped position back to
 * that same list.
 */
package fenranor.com.lorindaasellerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.model.PublicRequirementModel;

/**
 * Rows for buyer requirements (public requirements, bookmarks, search results). The list passed in
 * is shown as it is; callers refill it and call notifyDataSetChanged().
 */
public class PublicRequirementAdapter extends RecyclerView.Adapter<PublicRequirementAdapter.MyViewHolder> {

    private Context mContext;
    private List<PublicRequirementModel> publicRequirementModelList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per inflated row and kept, so each bind only sets text.
         */
        public TextView name, condition, price, reqBefore, postedOn;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            condition = view.findViewById(R.id.tv_condition);
            price = view.findViewById(R.id.tv_price);
            reqBefore = view.findViewById(R.id.tv_req_before);
            postedOn = view.findViewById(R.id.tv_posted_on);
        }
    }

    public PublicRequirementAdapter(Context mContext, List<PublicRequirementModel> publicRequirementModelList) {
        this.mContext = mContext;
        this.publicRequirementModelList = publicRequirementModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_requirement_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PublicRequirementModel model = publicRequirementModelList.get(position);
        holder.name.setText(model.getName());
        holder.condition.setText(model.getCondition());
        // The price is shown as the model returns it; no currency sign or number formatting is
        // added here.
        holder.price.setText(model.getPrice());
        // The labels are joined in code, so a null model value shows as "Required before : null".
        holder.reqBefore.setText("Required before : " + model.getReq_before());
        holder.postedOn.setText("Posted on : " + model.getPosted_on());
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list directly.
        return publicRequirementModelList.size();
    }

    public interface ClickListener extends RecyclerTouchHandler.ClickListener {
    }

    /**
     * Uses the same handler as the other adapters; only the constructor's parameter type is this
     * adapter's ClickListener.
     */
    public static class RecyclerTouchListener extends RecyclerTouchHandler {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
