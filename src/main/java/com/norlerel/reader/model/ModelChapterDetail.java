package com.norlerel.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's name and page URLs, as returned by api/book/chapter/detail. An empty name marks the
 * end of the book. mangaId is not sent by the server; the reader sets it. Parcelable because the
 * reader takes it as the "manga_chapter_detail" extra.
 */
public class ModelChapterDetail implements Parcelable {
    private String name;
    private String mangaId;
    private List<ModelChapterUrl> pages;

    public ModelChapterDetail() {
    }

    protected ModelChapterDetail(Parcel in) {
        name = in.readString();
        mangaId = in.readString();
        // Reads the flag written by writeToParcel: 1 means a list follows, 0 means pages was null.
        // This keeps null apart from an empty list.
        if (in.readInt() == 1) {
            pages = new ArrayList<>();
            // The ModelChapterUrl class loader lets readList rebuild the elements that writeList
            // stored as Serializable through BaseModel.
            in.readList(pages, ModelChapterUrl.class.getClassLoader());
        }
    }

    public static final Creator<ModelChapterDetail> CREATOR = new Creator<ModelChapterDetail>() {
        @Override
        public ModelChapterDetail createFromParcel(Parcel in) {
            return new ModelChapterDetail(in);
        }

        @Override
        public ModelChapterDetail[] newArray(int size) {
            return new ModelChapterDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: name, mangaId,
        // flag, then the list.
        dest.writeString(name);
        dest.writeString(mangaId);
        dest.writeInt(pages == null ? 0 : 1);
        if (pages != null) {
            dest.writeList(pages);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public List<ModelChapterUrl> getPages() {
        return pages;
    }

    public void setPages(List<ModelChapterUrl> pages) {
        this.pages = pages;
    }
}
