/*
 * Supplies the thumbnail grid for one post: the thumbnail URL list sets the cell count and the
 * image each cell loads. Each cell is a square sized from the screen width, and tapping one opens
 * AiyiSpeakBigImageActivity with the full-size URL list and the tapped index. The two lists are
 * read by the same position.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;

import java.io.Serializable;
import java.util.List;

public class AiyiSpeakGridViewAdapter extends BaseAdapter
{
    /**
     * Thumbnail URLs; their count is the grid's item count.
     */
    private List<String> littleImagesList;
    /**
     * Full-size URLs, indexed like the thumbnails and passed whole to the viewer.
     */
    private List<String> imagesList;
    private Context mContext;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_image_little)
            .showImageOnFail(R.drawable.default_image_little).build();
    /**
     * Screen width in pixels, used to size each square cell.
     */
    private int screenWid;
    public AiyiSpeakGridViewAdapter(List<String> littleImagesList,List<String> imagesList,Context mContext,int screenWid)
    {
        this.littleImagesList = littleImagesList;
        this.imagesList = imagesList;
        this.mContext = mContext;
        this.screenWid = screenWid;
    }

    @Override
    public int getCount()
    {
        return littleImagesList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return littleImagesList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_gridview_aiyi_speak, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_gridview_aiyi_speak);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv.getLayoutParams();
            // Three cells per row share the width after 95 px is set aside. Example: 1080 px gives
            // (1080 − 95) / 3 = 328 px per side with integer division, plus 5 px right and bottom
            // margins.
            lp.width = (screenWid - 95) / 3;
            lp.height = (screenWid - 95) / 3;
            lp.rightMargin = 5;
            lp.bottomMargin = 5;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled cells keep their holder, so the image is reloaded for the current position on
        // every bind.
        String littleImageUrl = littleImagesList.get(position);
        ImageLoader.getInstance().displayImage(littleImageUrl, holder.iv, options);
        // The listener is replaced on each bind so the captured position matches the row shown
        // now.
        holder.iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AiyiSpeakGridViewAdapter.this.mContext,AiyiSpeakBigImageActivity.class);
                intent.putExtra("urlList",(Serializable)imagesList);
                // Sent as a String; AiyiSpeakBigImageActivity parses it back into the starting
                // index.
                intent.putExtra("position",position + "");
                AiyiSpeakGridViewAdapter.this.mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    private static class ViewHolder
    {
        ImageView iv;
    }
}
