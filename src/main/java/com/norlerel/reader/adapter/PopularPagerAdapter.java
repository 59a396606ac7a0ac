/*
 * Feeds a view pager of popular titles in which each page shows a cover, name, author and up to
 * four category tags, and opens DetailsActivity for that title on tap. The page width is fixed
 * once in the constructor from the screen width. setPopulars replaces the adapter's private copy
 * of the list and refreshes the pager.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.DetailsActivity;
import com.norlerel.reader.model.ModelPopular;
import com.norlerel.reader.utils.DisplayUtils;
import com.norlerel.reader.view.flowlayout.FlowLayout;
import com.norlerel.reader.view.flowlayout.TagAdapter;
import com.norlerel.reader.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PopularPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ModelPopular> popularList = new ArrayList<>();
    /**
     * Zero means no ratio was computed, and getPageWidth then falls back to the pager default.
     */
    private float pageWidthRatio = 0;

    public PopularPagerAdapter(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        if (screenWidth > 0) {
            // 260 dp of page over the screen width less 20 dp. For example, with 780 px and 60 px
            // for those sizes on a 1080 px screen, the ratio is 780 / 1020, about 0.76 of the
            // pager width per page. Multiplying by 1.0f keeps the division from truncating to 0.
            pageWidthRatio = DisplayUtils.dpToPx(context, 260.0F) * 1.0f / (screenWidth - DisplayUtils.dpToPx(context, 20.0F) * 1.0f);
        }

    }

    public void setPopulars(List<ModelPopular> populars) {
        this.popularList.clear();
        this.popularList.addAll(populars);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.popularList.size();
    }

    @Override
    public float getPageWidth(int position) {
        // super returns the full width of 1, used when the constructor saw no positive screen
        // width.
        return pageWidthRatio > 0 ? pageWidthRatio : super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPopularView(position);
        container.addView(view);
        return view;
    }

    private View createPopularView(int position) {
        View view = View.inflate(context, R.layout.item_hot_popular, null);
        SimpleDraweeView cover = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView author = (TextView) view.findViewById(R.id.tv_author);
        TagFlowLayout category = (TagFlowLayout) view.findViewById(R.id.tfl_category);
        final ModelPopular popular = popularList.get(position);
        loadCover(cover, popular);
        name.setText(popular.getName());
        author.setText(popular.getAuthor());
        category.setClickable(false);
        // One tag adapter is shared by all pages; setTags rebuilds only the layout it was last
        // set on, this page's, so each page keeps its own tags.
        category.setAdapter(tagAdapter);
        List<String> tagList = new ArrayList<>();
        // Tags are trimmed, blank ones are skipped without being counted, and the loop stops once
        // four have been collected.
        for (String tag : popular.getCategory()) {
            if (tagList.size() < 4) {
                if (!TextUtils.isEmpty(tag.trim())) {
                    tagList.add(tag.trim());
                }
            } else {
                break;
            }
        }
        tagAdapter.setTags(tagList);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popular is captured as final, so the tap always opens the title this page was
                // built for.
                context.startActivity(new Intent(context, DetailsActivity.class)
                .putExtra("event_source", 9)
                .putExtra("manga_id", popular.getMangaId()));
            }
        });

        return view;
    }

    private void loadCover(SimpleDraweeView cover, ModelPopular popular) {
        // Builds a request for the cover URL with progressive rendering on and the default cache
        // choice, and gives it to the drawee through a new controller.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(popular.getCover())).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setProgressiveRenderingEnabled(true).build();
        cover.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build());
    }

    /**
     * Field initialisers run during construction, so this adapter exists before any page is
     * created even though it is declared last.
     */
    private TagAdapter<String> tagAdapter = new TagAdapter<String>() {

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Each tag inflates its own item layout and returns only the TextView inside it.
            TextView categoryView = (TextView) View.inflate(context, R.layout.item_hot_category, null).findViewById(R.id.tv_category);
            categoryView.setText(s);
            return categoryView;
        }
    };

}
