/*
 * Binds partners to list rows, each with a logo, a name and a tick icon, and uses each Partner's
 * selected flag as the tick state that FavouritesActivity later reads back. The list is kept as
 * passed in, and taps change the flags on those same Partner objects. getView reuses rows through
 * a ViewHolder stored in the row's tag, rebinds it on every call and sets a fresh click listener
 * that flips the flag and redraws the list. Logos come from Picasso, resized and then rotated and
 * cropped by a custom transformation.
 */
package com.ralmerel.android.ui.favourites;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Partner;
import com.ralmerel.android.util.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FavouritesAdapter extends BaseAdapter {
    private List<Partner> items;

    public FavouritesAdapter(List<Partner> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is the partner's server id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Partner item = items.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_favourites, parent, false);

            // Clips the container's content to its outline, so the children follow its shape.
            view.findViewById(R.id.layout_container).setClipToOutline(true);

            holder.logoImageView = view.findViewById(R.id.image_view_logo);
            holder.nameTextView = view
                    .findViewById(R.id.text_name);
            holder.checkImageView = view
                    .findViewById(R.id.image_view_checkbox);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setData(item);
        // The listener is replaced on each bind because a recycled row may now show another
        // partner; the lambda captures this position's item.
        convertView.setOnClickListener((view) -> {
            item.setSelected(!item.isSelected());
            notifyDataSetChanged();
        });

        return convertView;
    }

    private class ViewHolder {

        Partner mItem;
        ImageView logoImageView;
        TextView nameTextView;
        ImageView checkImageView;

        public void setData(Partner item) {
            mItem = item;
            if (item.getLogoToken() != null) {
                Picasso.get().load(SeyuAPI.get().getImageURL(item.getLogoToken()))
                        .transform(new Transformation() {
                            // These offsets carry over between calls of this instance; a new
                            // instance is made on each setData, so they start at 0 for each load.
                            private int mLeft;
                            private int mTop;

                            @Override
                            public Bitmap transform(Bitmap source) {
                                Matrix matrix = new Matrix();
                                float rotateDegrees = -15f;
                                matrix.setRotate(rotateDegrees);
                                // Rotates a square whose side is the shorter edge. On the first
                                // call mLeft and mTop are 0, so the square starts at the
                                // top-left corner.
                                int size = Math.min(source.getWidth(), source.getHeight());
                                Bitmap rotated = Bitmap.createBitmap(source, mLeft, mTop, size, size, matrix, true);
                                // createBitmap can hand back the source itself when nothing
                                // changes, so the source is recycled only when a new bitmap was
                                // made.
                                if (rotated != source) {
                                    source.recycle();
                                }

                                // Worked example: for a 200×100 source, size is 100 and cropSize
                                // is 78. mLeft becomes (200-78)/2 = 61 and mTop (100-78)/2 =
                                // 11, so the crop starts at (86, 23) in the rotated bitmap.
                                double croppedPercents = 0.78;
                                int cropSize = (int) (size * croppedPercents);
                                mLeft = (source.getWidth() - cropSize) / 2;
                                mTop = (source.getHeight() - cropSize) / 2;

                                // The rotated bitmap is larger than size: rotating a 100-pixel
                                // square by 15 degrees gives bounds of about 100 × (cos 15° + sin
                                // 15°) ≈ 122 pixels. For that square, mLeft and mTop are 11, so
                                // the crop runs from (36, 23) to (114, 101), inside those bounds.
                                Bitmap cropped = Bitmap.createBitmap(rotated, mLeft + size / 4, mTop + size / 8, cropSize, cropSize);
                                if (cropped != source) {
                                    rotated.recycle();
                                }

                                return cropped;
                            }

                            // Picasso adds this key to its cache key, alongside the URL and resize
                            // settings.
                            @Override
                            public String key() {
                                return "favourites";
                            }
                        })
                        .resize(UiUtils.dpToPx(100), UiUtils.dpToPx(100))
                        .centerCrop()
                        .into(logoImageView);
            } else {
                // A reused row drops the previous partner's logo and its pending load.
                Picasso.get().cancelRequest(logoImageView);
                logoImageView.setImageDrawable(null);
            }
            nameTextView.setText(item.getName());
            // A tap changes the flag and notifyDataSetChanged rebinds the row, which swaps this
            // icon.
            checkImageView.setImageResource(item.isSelected() ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_unchecked);
        }

    }

}
