package com.evveria.photorecovery.restore.photos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveria.photorecovery.restore.photos.R;
import com.evveria.photorecovery.restore.photos.activities.RestoredActivity;

/**
 * Grid of video thumbnails. The item count comes from fileNames, but labels and paths come from
 * RestoredActivity's static fields, so listOfFiles must hold at least getCount() names.
 */
public class RestoredAdapter extends BaseAdapter {

    private final String[] fileNames;
    private Context ctx ;

    public RestoredAdapter(final Context ctx, String[] fileNames) {
        this.ctx = ctx;
        this.fileNames =fileNames ;

    }

    @Override
    public int getCount() {
       return   fileNames.length;
    }


    @Override
    public Object getItem(int i) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        if(vi==null){
            vi=inflater.inflate(R.layout.gridlayoutv,null);
        }
        final TextView label = vi.findViewById(R.id.grid_item_label);
        label.setText(RestoredActivity.listOfFiles[position]);
        final ImageView thumbnailImage = vi.findViewById(R.id.grid_item_image);
        // Path and name are joined directly, so path_for_file must end with a separator.
        Bitmap thumb_nail= ThumbnailUtils.createVideoThumbnail(RestoredActivity.path_for_file+RestoredActivity.listOfFiles[position],MediaStore.Video.Thumbnails.MINI_KIND);
        // A null thumbnail, as for an unreadable video, shows the layout's default image.
        if(thumb_nail!=null){
            thumbnailImage.setImageBitmap(thumb_nail);
        } else thumbnailImage.setImageResource(R.drawable.default_image);
        return vi;
    }
}
