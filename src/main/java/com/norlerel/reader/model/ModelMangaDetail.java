/*
 * Carries one manga's fields between screens by writing them to a Parcel and reading them back in
 * the same order. writeToParcel and the Parcel constructor form a pair: every field is written and
 * read in one fixed sequence. The chapters list is preceded by a 0/1 presence flag, so a null list
 * stays null after the trip.
 */
package com.norlerel.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A manga's detail as returned by api/book/detail. readSpeed (the chapter last read) and
 * favorites are not sent by the server; the app fills them from History and Favorite.
 * Parcelable because it is passed to the reader and download screens as the "manga_detail" extra
 * (and to DetailsChaptersFragment as an argument). It is deliberately not Serializable (not a
 * BaseModel): Intent.putExtra would then be ambiguous.
 */
public class ModelMangaDetail implements Parcelable {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private String description;
    private String category;
    private String state;
    /**
     * Null and empty are distinct states here, and both survive parcelling.
     */
    private List<ModelChapter> chapters;
    private String timestamp;
    /**
     * timestamp, sourceId and sourceName have no setters; in this class only the parcel
     * constructor assigns them.
     */
    private int sourceId;
    private String sourceName;
    private boolean favorites;
    private int readSpeed;

    public ModelMangaDetail() {
    }

    /**
     * Reads must follow writeToParcel exactly; one field out of order would misread every field
     * after it.
     */
    protected ModelMangaDetail(Parcel in) {
        mangaId = in.readString();
        name = in.readString();
        author = in.readString();
        cover = in.readString();
        description = in.readString();
        category = in.readString();
        state = in.readString();
        // Flag 1 means a list follows. With three chapters, writeToParcel sends 1 and then the
        // list, and this rebuilds a three-item ArrayList. Flag 0 leaves chapters null and reads
        // nothing more for it.
        if (in.readInt() == 1) {
            chapters = new ArrayList<>();
            in.readList(chapters, ModelChapter.class.getClassLoader());
        }
        timestamp = in.readString();
        sourceId = in.readInt();
        sourceName = in.readString();
        // favorites travels as an int, 1 for true and 0 for false.
        favorites = in.readInt() == 1;
        readSpeed = in.readInt();
    }

    public static final Creator<ModelMangaDetail> CREATOR = new Creator<ModelMangaDetail>() {
        @Override
        public ModelMangaDetail createFromParcel(Parcel in) {
            return new ModelMangaDetail(in);
        }

        @Override
        public ModelMangaDetail[] newArray(int size) {
            return new ModelMangaDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mangaId);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(state);
        // The presence flag goes first so the reader knows whether a list follows. writeList then
        // stores each ModelChapter through Parcel's generic value writing, which accepts it
        // because, as a BaseModel, it is Serializable.
        dest.writeInt(chapters == null ? 0 : 1);
        if (chapters != null) {
            dest.writeList(chapters);
        }
        dest.writeString(timestamp);
        dest.writeInt(sourceId);
        dest.writeString(sourceName);
        dest.writeInt(favorites ? 1 : 0);
        dest.writeInt(readSpeed);
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<ModelChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<ModelChapter> chapters) {
        this.chapters = chapters;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    public int getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(int readSpeed) {
        this.readSpeed = readSpeed;
    }
}
