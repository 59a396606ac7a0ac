/*
 * Callbacks a details screen implements so a presenter can report favorite results, load errors,
 * detail data, the source name, the pager adapter and share items, and can query the tab position
 * and whether the screen is destroyed.
 */
package com.norlerel.reader.activities.details;

import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.model.ShareItem;

import java.util.List;

public interface DetailsView {
    boolean isDestroyed();

    void onFavoriteAdded();

    void onFavoriteAddFailed();

    void onFavoriteRemoved();

    void onFavoriteRemoveFailed();

    void showLoadError();

    void showDetail(ModelMangaDetail mangaDetail);

    void updateDetail(ModelMangaDetail mangaDetail);

    void setSourceName(String sourceName);

    void resetForReload();

    void setPagerAdapter(DetailsPresenter.DetailsPagerAdapter pagerAdapter);

    int getTabPosition();

    void setShareItems(List<ShareItem> shareItems);

    void onAdapterRefreshed();
}
