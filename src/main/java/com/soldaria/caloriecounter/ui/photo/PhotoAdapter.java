/*
 * Presents a list of photos as Gallery cells, with extra "add photo" cells mixed in. Every cell
 * uses the same inflated layout; its add button, preview and date panel are shown or hidden to
 * switch between an add cell and a photo cell. Preview images load through the shared ImageLoader
 * from a file URL made from the profile's images directory. Each cell's ViewHolder is stored as
 * the view tag, and its photo field is null for add cells, so click and selection handlers can
 * tell the two kinds apart.
 */
package com.soldaria.caloriecounter.ui.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.imageloader.ImageLoader;

import java.util.Date;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    /**
     * The list is kept as given and read on every call, so adapter positions are always mapped
     * against its current size.
     */
    private List<Photo> items;
    private Context ctx;
    private ImageLoader loader;
    private Profile profile;
    private String url;

    PhotoAdapter(List<Photo> items, Context ctx, Profile profile) {
        this.items = items;
        this.ctx = ctx;
        this.loader = ImageLoader.getInstance(ctx);
        this.profile = profile;
        this.url = String.format("file://%1$s", PathUtils.getImagesDirectory(profile));
    }

    @Override
    public int getCount() {
        // Worked cases: 0 photos gives 1 cell (add); 1 photo gives 3 cells (add, photo, add); 4
        // photos give 5 cells, with photos at 0–3 and the add cell at 4.
        return items.size() >= 1 ? (items.size() < 2 ? 3 : items.size() + 1) : 1;
    }

    @Override
    public Photo getItem(int position) {
        Photo photo = null;
        // Returns null for an empty list and for the add cells: the trailing one (position ==
        // size), and with one photo the cells at 0 and 2 around it.
        if (items.size() >= 1) {
            if (items.size() < 2) {
                photo = position == 1 ? items.get(0) : null;
            } else if (items.size() > 1 && items.size() != position) {
                photo = items.get(position);
            }
        }
        return photo;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation and the child lookups happen only for a new view; recycled views reuse the
            // holder from their tag.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_add_photo, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.addPhotoButton = (ImageView) convertView.findViewById(R.id.add_photo_button);
            holder.photoPreview = (ImageView) convertView.findViewById(R.id.photo_preview);
            holder.datePanel = convertView.findViewById(R.id.photo_date_panel);
            holder.date = (TextView) convertView.findViewById(R.id.photo_date);
            holder.time = (TextView) convertView.findViewById(R.id.photo_time);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // This add-cell test follows the same rules as getItem: with fewer than two photos every
        // position except 1 is an add cell, and with two or more only position == size is.
        if (items.size() < 2 && position != 1
                || items.size() > 1 && items.size() == position) {
            holder.addPhotoButton.setVisibility(View.VISIBLE);
            holder.photoPreview.setVisibility(View.INVISIBLE);
            holder.datePanel.setVisibility(View.INVISIBLE);
            // Clearing the photo matters because a recycled view may still hold an earlier photo,
            // and the fragment treats a null photo as an add cell.
            holder.photo = null;
        } else {
            holder.photo = getItem(position);
            holder.addPhotoButton.setVisibility(View.INVISIBLE);
            holder.photoPreview.setVisibility(View.VISIBLE);
            holder.datePanel.setVisibility(View.VISIBLE);
            if (holder.photo != null) {
                String imgUrl = String.format("%1$s/%2$s", url, holder.photo.photoUrl);
                holder.photoPreview.setTag(imgUrl);
                loader.displayImage(imgUrl, holder.photoPreview);
                Date date = holder.photo.creationDate;
                // A photo without a creation date shows the current date and time instead.
                if (date == null) {
                    date = new Date();
                }
                holder.date.setText(Constants.PHOTO_DATE_FORMAT.format(date));
                holder.time.setText(Constants.PHOTO_TIME_FORMAT.format(date));
            } else {
                // Blanks any date text left over from a recycled photo cell.
                holder.date.setText("");
                holder.time.setText("");
            }
        }

        return convertView;
    }

    /**
     * The photo field is the link the fragment reads back through the view tag to find the Photo
     * for a cell.
     */
    class ViewHolder {
        public ImageView addPhotoButton;
        public ImageView photoPreview;
        public View datePanel;
        public TextView date;
        public TextView time;
        public Photo photo;
    }
}
