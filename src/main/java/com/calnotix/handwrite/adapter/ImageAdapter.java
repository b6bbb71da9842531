/*
 * Binds a list of ImageBean items to rows that show a bitmap and a colored status label, and
 * passes taps on a row's image holder to a registered callback along with the row's position. Rows
 * are recycled, and a ViewHolder kept in each view's tag saves repeated view lookups.
 */
package com.calnotix.handwrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.bean.ImageBean;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    /**
     * Last tapped position, written by the click listener.
     */
    private int saveposition;
    private Context mContext;
    private ArrayList<ImageBean> mTaskList;
    private LayoutInflater mInflater;
    /**
     * Set through setClickCallback; onClick calls it without a null check, so it must be set
     * before any tap.
     */
    private ClickCallback callback;

    public ImageAdapter(Context mContext, ArrayList<ImageBean> mTaskList) {
        this.mContext = mContext;
        // The list is kept by reference, so later changes to the caller's list appear after
        // notifyDataSetChanged.
        this.mTaskList = mTaskList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int itemPosition) {
        return mTaskList.get(itemPosition);
    }


    @Override
    public long getItemId(int itemPosition) {
        // The id is just the position.
        return itemPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new row is inflated only when no recycled view is passed in.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_image, null);
            viewHolder.imageHolder = view.findViewById(R.id.imageHolder);
            viewHolder.imageView = view.findViewById(R.id.iv_img);
            viewHolder.status = view.findViewById(R.id.status);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only "uploaded", "end" and "redo" are handled; any other status keeps the text and color
        // left over from the recycled row, and a null status throws.
        if (mTaskList.get(position).getImageStatus().equals("uploaded")) {
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.circle_bg));
            viewHolder.status.setText(mContext.getResources().getString(R.string.uploaded));
        }
        if (mTaskList.get(position).getImageStatus().equals("end")) {
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.blue));
            viewHolder.status.setText(mContext.getResources().getString(R.string.toUpload));
        }
        if (mTaskList.get(position).getImageStatus().equals("redo")) {
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.red));
            viewHolder.status.setText(mContext.getResources().getString(R.string.redo));
        }

        viewHolder.imageView.setImageBitmap(mTaskList.get(position).getImageSrc());
        // The position is kept in the tag so the listener can read which row was tapped, e.g. row
        // 3 gets tag 3 and parseInt("3") gives 3.
        viewHolder.imageHolder.setTag(position);

        // A fresh listener is set on each bind and replaces the one from the row's earlier use.
        viewHolder.imageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveposition = Integer.parseInt(v.getTag().toString());
                callback.clickPosition(saveposition, v);
            }
        });
        return view;
    }

    static class ViewHolder {
        public ImageView imageView;
        public LinearLayout imageHolder;
        public TextView status;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.callback = clickCallback;
    }

    public interface ClickCallback {
        void clickPosition(int position, View v);
    }
}
