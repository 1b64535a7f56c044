/*
 * Asks SeyuAPI for the user's images and, once they arrive, fills a grid with their thumbnails and
 * opens FullScreenGalleryActivity with the original's token on a tap. The grid stays empty until
 * the response comes.
 */
package com.ralmerel.android.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Image;
import com.ralmerel.android.ui.BaseActivity;
import com.ralmerel.android.widget.HeaderView;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Thumbnails of the user's sent images. A tap opens the original full screen.
 */
public class GalleryActivity extends BaseActivity {

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        HeaderView header = findViewById(R.id.header);
        header.setOnBackClickListener(v -> finish());
        gridView = findViewById(R.id.grid_view);

        // Asynchronous: adapter and click listener are only set inside this callback, so no tap
        // works before the list has loaded.
        SeyuAPI.get().listMyImages(new RestCallback<List<Image>>() {
            @Override
            public void onResponse(Call<List<Image>> call, Response<List<Image>> response) {
                List<Image> images = response.body();
                gridView.setAdapter(new ArrayAdapter<Image>(GalleryActivity.this, R.layout.item_gallery, images) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The root of item_gallery is used directly as the ImageView, and a
                        // recycled cell is reused rather than inflated again.
                        ImageView imageView = (ImageView) (convertView != null ? convertView
                                : getLayoutInflater().inflate(R.layout.item_gallery, parent, false));
                        // Picasso cancels an earlier load into the same recycled view, so a
                        // scrolled cell does not show an older thumbnail.
                        Picasso.get().load(SeyuAPI.get().getImageURL(getItem(position).getThumbnailToken())).into(imageView);
                        return imageView;
                    }
                });
                gridView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent intent = new Intent(GalleryActivity.this, FullScreenGalleryActivity.class);
                    // The thumbnail fills the grid, but the full-screen view gets the original
                    // image's token.
                    intent.putExtra(FullScreenGalleryActivity.EXTRA_IMAGE_TOKEN, images.get(position).getOriginalToken());
                    startActivity(intent);
                });
            }
        });
    }
}
