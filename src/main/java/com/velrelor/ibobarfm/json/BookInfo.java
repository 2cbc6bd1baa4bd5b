/*
 * Serializable record of one book entry, with ids, text, a tag list, counters and two image names
 * whose getters add a prefix taken from Urls. Being Serializable lets a whole list of these travel
 * through a Bundle, as SearchBookFragment does. The img field is declared at the end of the class,
 * but getImg and setImg use it like any other field.
 */
package com.velrelor.ibobarfm.json;

import com.velrelor.ibobarfm.commons.Urls;

import java.io.Serializable;
import java.util.ArrayList;

public class BookInfo implements Serializable {
    private String id;
    private String goodsid;
    private String grade;
    private String thumb_img;
    private String name;
    private String description;
    private String spetcher;
    /**
     * categoryid is an int while id and goodsid are Strings, so an unset category reads 0 but an
     * unset id reads null.
     */
    private int categoryid;
    private String albumid;
    /**
     * The tag list is kept by reference and stays null until setBookTagInfo is called.
     */
    private ArrayList<BookTagInfo> bookTagInfo;  //标签
    /**
     * Both prefixes are taken from Urls when the object is constructed. They are not transient, so
     * they are written out with the object. Java does not rerun field initializers when it
     * deserializes a Serializable class, so a deserialized copy keeps the prefixes it was written
     * with.
     */
    private String url_head_banner = Urls.NET_IMG + "/images/";
    private String url_head = Urls.NET_MP3;
    /**
     * open_count is a boxed Long and can be null, unlike the primitive price.
     */
    private Long open_count;
    private int price;
    private int freeIsAll;

    public ArrayList<BookTagInfo> getBookTagInfo() {
        return bookTagInfo;
    }

    public void setBookTagInfo(ArrayList<BookTagInfo> bookTagInfo) {
        this.bookTagInfo = bookTagInfo;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

    public String getAlbumid() {
        return albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpetcher() {
        return spetcher;
    }

    public void setSpetcher(String spetcher) {
        this.spetcher = spetcher;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    /**
     * Returns url_head followed by the stored name. With a prefix P and the name "a.jpg" the
     * result is "Pa.jpg", and an unset name gives "Pnull".
     */
    public String getThumb_img() {
        return url_head + thumb_img;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getOpen_count() {
        return open_count;
    }

    public void setOpen_count(Long open_count) {
        this.open_count = open_count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Uses url_head, the same prefix as getThumb_img, not url_head_banner. setImg stores the raw
     * name without the prefix.
     */
    public String getImg() {
        return url_head + img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getFreeIsAll() {
        return freeIsAll;
    }

    public void setFreeIsAll(int freeIsAll) {
        this.freeIsAll = freeIsAll;
    }

    /**
     * Prints the raw thumb_img without its prefix, and puts quotes around the numeric fields as
     * well as the strings.
     */
    @Override
    public String toString() {
        return "BookInfo{" +
                "id='" + id + '\'' +
                ", goodsid='" + goodsid + '\'' +
                ", grade='" + grade + '\'' +
                ", thumb_img='" + thumb_img + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", spetcher='" + spetcher + '\'' +
                ", categoryid='" + categoryid + '\'' +
                ", albumid='" + albumid + '\'' +
                ", bookTagInfo=" + bookTagInfo +
                ", url_head_banner='" + url_head_banner + '\'' +
                ", url_head='" + url_head + '\'' +
                ", open_count='" + open_count + '\'' +
                ", price='" + price + '\'' +
                ", freeIsAll='" + freeIsAll + '\'' +
                '}';
    }

    private String img;
}
