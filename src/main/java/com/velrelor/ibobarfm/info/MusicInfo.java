/*
 * Holds one audio item and carries it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle the same twelve fields in the same order, so the two must always
 * be changed together. Public fields can be set directly, and the private ones go through setters
 * or the parcel.
 */
package com.velrelor.ibobarfm.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一集音频。id、name、goodsid、url 来自服务器（url 为相对 Urls.NET_MP3 的路径），
 * 其余由调用方按所属书籍设置：albumId 为书籍 ID，songId 为本集 ID。
 */
public class MusicInfo implements Parcelable {
    public long id;
    public String name;
    public String artist;
    public long albumId;
    public String albumName;
    public String url;
    public long songId;
    /**
     * Has no setter here; within this class only createFromParcel writes it.
     */
    private long goodsid;
    //书籍封面地址
    private String albumData;
    private int cateid;
    private int price;
    /**
     * Set through setFreeIsAll and written to the parcel, but no getter here reads it back.
     */
    private int freeIsAll;


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getGoodsid() {
        return goodsid;
    }

    /**
     * Despite its name, this writes name, the same field getName returns.
     */
    public void setMusicName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public void setAlbumData(String albumData) {
        this.albumData = albumData;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setFreeIsAll(int freeIsAll) {
        this.freeIsAll = freeIsAll;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the parcel layout. createFromParcel reads in exactly this order and
        // with the same types, so moving one field on either side shifts every field after it.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(url);
        dest.writeLong(songId);
        dest.writeLong(goodsid);
        dest.writeString(albumData);
        dest.writeInt(cateid);
        dest.writeInt(price);
        dest.writeInt(freeIsAll);
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            // Built with the default constructor and then filled field by field, because the class
            // has no constructor that takes a parcel.
            MusicInfo info = new MusicInfo();
            info.id = in.readLong();
            info.name = in.readString();
            info.artist = in.readString();
            info.albumId = in.readLong();
            info.albumName = in.readString();
            info.url = in.readString();
            info.songId = in.readLong();
            info.goodsid = in.readLong();
            info.albumData = in.readString();
            info.cateid = in.readInt();
            info.price = in.readInt();
            info.freeIsAll = in.readInt();
            return info;
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
