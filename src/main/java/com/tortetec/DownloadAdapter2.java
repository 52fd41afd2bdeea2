/*
 * Turns a list of DownloadListItem entries into RecyclerView rows, each with a file name, a
 * progress bar, a percent label, a state text and a cancel button. The list is held by reference,
 * and setData swaps it without notifying, so the caller must trigger a refresh itself. Cancel taps
 * go back to the owner through OnDownloadCancelListener with the row position, and the owner is
 * expected to change the item state and rebind.
 */
package com.tortetec;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.LuckyCam.R;

import java.util.List;

public class DownloadAdapter2
        extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {
    private Context context;
    private List<DownloadListItem> mListData;
    private OnDownloadCancelListener mOnDownloadCancelListener;

    public DownloadAdapter2(Context context, List<DownloadListItem> mListData) {
        this.context = context;
        this.mListData = mListData;
    }

    /**
     * It only replaces the reference; rows change only after the caller asks the adapter to
     * refresh.
     */
    public void setData(List<DownloadListItem> mListData) {
        this.mListData = mListData;
    }

    public void setOnDownloadCancelListener(OnDownloadCancelListener listener) {
        mOnDownloadCancelListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final DownloadAdapter2.ViewHolder holder,final int position) {

        // Progress is taken as a whole percent. For example, a progress of 37 fills the bar to 37
        // and shows "37%".
        final DownloadListItem item = mListData.get(position);
        MediaFile file = item.getMediaFile();

        holder.tvName.setText(file.getName());
        holder.progressBar.setProgress(item.getProgress());
        holder.textView.setText(item.getProgress()+"%");

        // The position is the one captured at bind time. The listener is read on each click, so it
        // can be set after binding.
        holder.down_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDownloadCancelListener != null) {
                    mOnDownloadCancelListener.onCancel(position);
                }
            }
        });

        // 0 等待, 1 下载中, 2 已取消, 3 已完成, 4 失败
        switch (item.getState()){
            case DownloadListItem.STATE_WAIT:
                holder.down_start.setText(context.getString(R.string.wait_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;
            case DownloadListItem.STATE_DOWNLOADING:
                holder.down_start.setText(context.getString(R.string.downloding_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;
            case DownloadListItem.STATE_CANCEL:
                holder.down_start.setText(context.getString(R.string.cancel_dd));
                holder.down_cancel.setVisibility(View.GONE);
                break;
            case DownloadListItem.STATE_FINISH:
                holder.down_start.setText(context.getString(R.string.finish_download));
                holder.down_cancel.setVisibility(View.GONE);
                break;
            case DownloadListItem.STATE_FAIL:
                holder.down_start.setText(context.getString(R.string.download_failure));
                holder.down_cancel.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mListData != null ? mListData.size() : 0 ;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Receives the adapter position of the tapped row; the adapter itself does not change the
     * list.
     */
    public interface OnDownloadCancelListener {
        void onCancel(int pos);
    }

   class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;
        TextView tvName;
        TextView down_start;
        TextView down_cancel;
        ViewHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.down_progress);
            textView = view.findViewById(R.id.down_current);
            tvName = view.findViewById(R.id.down_name);
            down_start = view.findViewById(R.id.down_start);
            down_cancel = view.findViewById(R.id.down_cancel);
        }
    }
}
