/*
 * Shows a list of favorite manga, each row with cover, name, a line formatted from the read speed,
 * and a badge when new chapters exist. The adapter keeps the list it is given rather than a copy,
 * so changes to that list show after notifyDataSetChanged.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Favorite;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private Context context;
    private List<Favorite> favorites;

    public FavoriteAdapter(Context context, List<Favorite> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Favorite favorite = (Favorite) getItem(position);
        FavoriteViewHolder holder;
        if (convertView == null) {
            holder = new FavoriteViewHolder();
            convertView = View.inflate(context, R.layout.item_favorites, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
            holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.ivHasNew);

            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        bindCover(holder, favorite);
        holder.name.setText(favorite.getName());

        // The read speed fills the favorites_readspeed format string. This line is shown in the
        // view held as author.
        holder.author.setText(context.getString(R.string.favorites_readspeed,
                favorite.getReadSpeed()));

        bindNewBadge(holder, favorite);

        return convertView;
    }

    /**
     * Builds a Fresco request with progressive rendering and the default cache choice, plus a new
     * controller for it on every bind. This makes a recycled row switch to this favorite's cover.
     */
    private void bindCover(FavoriteViewHolder holder, Favorite favorite) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(favorite.getCover()))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();

        holder.cover.setController(controller);
    }

    /**
     * The badge shows when the stored last chapter count is below the current chapter count; for
     * example, 10 against 12 shows it. Equal or higher counts hide it, which also clears a badge
     * left on a recycled row.
     */
    private void bindNewBadge(FavoriteViewHolder holder, Favorite favorite) {
        if (favorite.getLastChapterCount() < favorite.getChapterCount()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    class FavoriteViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        ImageView newBadge;
    }
}
