/*
 * Binds each SellerListingModel to a grid card. Text fields are copied across, the two numeric
 * statuses are turned into words, and the first image is loaded with Glide. The list is held by
 * reference, so callers clear it, refill it and then notify. The nested listener types let callers
 * map a tapped position back to that list.
 */
package fenranor.com.lorindaasellerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

/**
 * Grid cards for the seller's own listings. The list passed in is shown as it is; callers refill it
 * and call notifyDataSetChanged().
 */
public class SellerListingAdapter extends RecyclerView.Adapter<SellerListingAdapter.MyViewHolder> {

    private Context mContext;
    private List<SellerListingModel> sellerListingModelList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * All views are found once per inflated card and kept, so each bind only sets text and
         * starts an image load.
         */
        public TextView name, price, condition, views, likes, approvalStatus, boostStatus;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            name = view.findViewById(R.id.tv_name);
            price = view.findViewById(R.id.tv_price);
            condition = view.findViewById(R.id.tv_condition);
            views = view.findViewById(R.id.tv_views);
            likes = view.findViewById(R.id.tv_likes);
            approvalStatus = view.findViewById(R.id.tv_approval_status);
            boostStatus = view.findViewById(R.id.tv_boost_status);
        }
    }

    public SellerListingAdapter(Context mContext, List<SellerListingModel> sellerListingModelList) {
        this.mContext = mContext;
        this.sellerListingModelList = sellerListingModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seller_listing_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SellerListingModel model = sellerListingModelList.get(position);
        holder.name.setText(model.getName());
        holder.price.setText(model.getPrice());
        holder.condition.setText(model.getCondition());
        // The counts get fixed labels; for example, 12 views shows "Views : 12".
        holder.views.setText("Views : " + model.getViews());
        holder.likes.setText("Likes : " + model.getLikes());
        // Only a value of exactly 1 shows "Approved"; 0, 2 or any other value shows "Pending
        // approval".
        holder.approvalStatus.setText(model.getApproval_status() == 1 ? "Approved" : "Pending approval");
        // Any non-zero value, such as 1 or 3, shows "Boosted"; only 0 shows "Not boosted".
        holder.boostStatus.setText(model.getBoostStatus() != 0 ? "Boosted" : "Not boosted");

        // img is the file name of the listing's first image, served from seller_products/ like the
        // images in ViewProductActivity.
        Glide.with(mContext).load("https://www.marketplace.example/market_xyz/seller_products/" + model.getImg())
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, so a refill shows only after the caller notifies.
        return sellerListingModelList.size();
    }

    public interface ClickListener extends RecyclerTouchHandler.ClickListener {
    }

    public static class RecyclerTouchListener extends RecyclerTouchHandler {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
