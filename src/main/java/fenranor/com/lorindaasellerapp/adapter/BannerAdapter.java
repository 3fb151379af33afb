/*
 * Binds one BannerModel per row by loading its image with Glide. The adapter holds the caller's
 * list by reference, so its size and contents follow that list. The nested ClickListener and
 * RecyclerTouchListener only narrow RecyclerTouchHandler's types, so callers get tap positions
 * that index this same list.
 */
package fenranor.com.lorindaasellerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.model.BannerModel;

/**
 * One row per banner template, showing its image. The list passed in is shown as it is; callers
 * refill it and call notifyDataSetChanged().
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.MyViewHolder> {

    private Context mContext;
    private List<BannerModel> bannerModelList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView banner;

        public MyViewHolder(View view) {
            super(view);
            // Looked up once per inflated row and reused on every bind.
            banner = view.findViewById(R.id.iv_banner);
        }
    }

    public BannerAdapter(Context mContext, List<BannerModel> bannerModelList) {
        this.mContext = mContext;
        this.bannerModelList = bannerModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A recycled holder gets a new load into the same ImageView, and Glide cancels the earlier
        // request on that view, so a late image cannot land on the wrong row.
        BannerModel bannerModel = bannerModelList.get(position);
        // Same location BannerDetailsActivity loads the chosen banner from.
        Glide.with(mContext).load("https://www.marketplace.example/img/seller_banners/" + bannerModel.getBannerLink())
                .into(holder.banner);
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list, so rows the caller adds appear only after it
        // calls notifyDataSetChanged.
        return bannerModelList.size();
    }

    public interface ClickListener extends RecyclerTouchHandler.ClickListener {
    }

    public static class RecyclerTouchListener extends RecyclerTouchHandler {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
