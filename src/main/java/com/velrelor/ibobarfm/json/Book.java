/*
 * Plain data holder for one book's identifiers, text, counters and price values. It exposes one
 * getter and one setter per field, with no validation and no derived values. Int fields read 0 and
 * String fields read null until a setter assigns them, so a reader cannot tell an unset number
 * from a real zero. toString lists every field in declaration order for logging.
 */
package com.velrelor.ibobarfm.json;

import android.os.Parcel;
import android.os.Parcelable;

public class Book implements Parcelable {

    /**
     * Both ids are ints, so a book whose id was never set reports id 0.
     */
    private int id;
    private int categoryId;
    /**
     * The text fields keep exactly what is assigned, including null or empty strings, with no
     * trimming.
     */
    private String name;
    private String cover;
    private String bigImg;
    private String auther;
    private String reader;
    private String describe;
    /**
     * state is a bare int with no named constants in this class, so any value is accepted.
     */
    private int state;
    private int price;
    /**
     * These counters are only stored and returned. No arithmetic is done on them here.
     */
    private int totaltimes;
    private String copyright;
    private int totalClick;
    private int totalGrade;
    private int gradeAdd;
    /**
     * score is a String, unlike the int grade counters beside it, so it is kept as given and never
     * parsed.
     */
    private String score;
    private int history;
    private int startPosition;

    private int categoryCash;
    private String categoryName;
    /**
     * extendUrl is returned exactly as set. Unlike BookInfo's image getters, no prefix is added.
     */
    private String extendUrl;
    /**
     * Each price_ period (month, season, year, lifetime) has a cash_ field with the same suffix.
     * The cate_ group below repeats the same eight-slot layout, and nothing in this class links
     * the two groups or checks one against the other.
     */
    private int price_month;
    private int price_season;
    private int price_year;
    private int price_lifetime;
    private int cash_month;
    private int cash_season;
    private int cash_year;
    private int cash_lifetime;
    private int cate_price_month;
    private int cate_price_season;
    private int cate_price_year;
    private int cate_price_lifetime;
    private int cate_cash_month;
    private int cate_cash_season;
    private int cate_cash_year;
    private int cate_cash_lifetime;
    /**
     * freeIsAll is an int that nothing in this class compares or interprets.
     */
    private int freeIsAll;

    public int getCate_price_month() {
        return cate_price_month;
    }

    /**
     * Setters overwrite the field directly, so negative or zero prices are stored as given.
     */
    public void setCate_price_month(int cate_price_month) {
        this.cate_price_month = cate_price_month;
    }

    public int getCate_price_season() {
        return cate_price_season;
    }

    public void setCate_price_season(int cate_price_season) {
        this.cate_price_season = cate_price_season;
    }

    public int getCate_price_year() {
        return cate_price_year;
    }

    public void setCate_price_year(int cate_price_year) {
        this.cate_price_year = cate_price_year;
    }

    public int getCate_price_lifetime() {
        return cate_price_lifetime;
    }

    public void setCate_price_lifetime(int cate_price_lifetime) {
        this.cate_price_lifetime = cate_price_lifetime;
    }

    public int getCate_cash_month() {
        return cate_cash_month;
    }

    public void setCate_cash_month(int cate_cash_month) {
        this.cate_cash_month = cate_cash_month;
    }

    public int getCate_cash_season() {
        return cate_cash_season;
    }

    public void setCate_cash_season(int cate_cash_season) {
        this.cate_cash_season = cate_cash_season;
    }

    public int getCate_cash_year() {
        return cate_cash_year;
    }

    public void setCate_cash_year(int cate_cash_year) {
        this.cate_cash_year = cate_cash_year;
    }

    public int getCate_cash_lifetime() {
        return cate_cash_lifetime;
    }

    public void setCate_cash_lifetime(int cate_cash_lifetime) {
        this.cate_cash_lifetime = cate_cash_lifetime;
    }


    /**
     * categoryCash stands apart from the per-period cate_cash_ fields and is set on its own.
     */
    public int getCategoryCash() {
        return categoryCash;
    }

    public void setCategoryCash(int categoryCash) {
        this.categoryCash = categoryCash;
    }

    public int getTotaltimes() {
        return totaltimes;
    }

    public void setTotaltimes(int totaltimes) {
        this.totaltimes = totaltimes;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getTotalClick() {
        return totalClick;
    }

    public void setTotalClick(int totalClick) {
        this.totalClick = totalClick;
    }

    public int getTotalGrade() {
        return totalGrade;
    }

    public void setTotalGrade(int totalGrade) {
        this.totalGrade = totalGrade;
    }

    public int getGradeAdd() {
        return gradeAdd;
    }

    public void setGradeAdd(int gradeAdd) {
        this.gradeAdd = gradeAdd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getAuther() {
        return auther;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getState() {
        return state;
    }

    /**
     * getState is declared away from setState, but both use the same state field.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getFreeIsAll() {
        return freeIsAll;
    }

    public void setFreeIsAll(int freeIsAll) {
        this.freeIsAll = freeIsAll;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    /**
     * startPosition and history are plain ints with no range check, so callers must supply values
     * their own code accepts.
     */
    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getPrice_month() {
        return price_month;
    }

    public void setPrice_month(int price_month) {
        this.price_month = price_month;
    }

    public int getPrice_season() {
        return price_season;
    }

    public void setPrice_season(int price_season) {
        this.price_season = price_season;
    }

    public int getPrice_year() {
        return price_year;
    }

    public void setPrice_year(int price_year) {
        this.price_year = price_year;
    }

    public int getPrice_lifetime() {
        return price_lifetime;
    }

    public void setPrice_lifetime(int price_lifetime) {
        this.price_lifetime = price_lifetime;
    }

    public int getCash_month() {
        return cash_month;
    }

    public void setCash_month(int cash_month) {
        this.cash_month = cash_month;
    }

    public int getCash_season() {
        return cash_season;
    }

    public void setCash_season(int cash_season) {
        this.cash_season = cash_season;
    }

    public int getCash_year() {
        return cash_year;
    }

    public void setCash_year(int cash_year) {
        this.cash_year = cash_year;
    }

    public int getCash_lifetime() {
        return cash_lifetime;
    }

    public void setCash_lifetime(int cash_lifetime) {
        this.cash_lifetime = cash_lifetime;
    }

    public String getExtendUrl() {
        return extendUrl;
    }

    public void setExtendUrl(String extendUrl) {
        this.extendUrl = extendUrl;
    }

    /**
     * Returning 0 follows the Parcelable convention for content that holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * String fields are wrapped in single quotes and numbers are printed bare. For example, id 7
     * and name "Tea" give Book{id=7, categoryId=0, name='Tea', ...}, and an unset String prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                ", categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", bigImg='" + bigImg + '\'' +
                ", auther='" + auther + '\'' +
                ", reader='" + reader + '\'' +
                ", describe='" + describe + '\'' +
                ", state=" + state +
                ", price=" + price +
                ", totaltimes=" + totaltimes +
                ", copyright='" + copyright + '\'' +
                ", totalClick=" + totalClick +
                ", totalGrade=" + totalGrade +
                ", gradeAdd=" + gradeAdd +
                ", score='" + score + '\'' +
                ", history=" + history +
                ", startPosition=" + startPosition +
                ", categoryCash=" + categoryCash +
                ", categoryName='" + categoryName + '\'' +
                ", extendUrl='" + extendUrl + '\'' +
                ", price_month=" + price_month +
                ", price_season=" + price_season +
                ", price_year=" + price_year +
                ", price_lifetime=" + price_lifetime +
                ", cash_month=" + cash_month +
                ", cash_season=" + cash_season +
                ", cash_year=" + cash_year +
                ", cash_lifetime=" + cash_lifetime +
                ", cate_price_month=" + cate_price_month +
                ", cate_price_season=" + cate_price_season +
                ", cate_price_year=" + cate_price_year +
                ", cate_price_lifetime=" + cate_price_lifetime +
                ", cate_cash_month=" + cate_cash_month +
                ", cate_cash_season=" + cate_cash_season +
                ", cate_cash_year=" + cate_cash_year +
                ", cate_cash_lifetime=" + cate_cash_lifetime +
                ", freeIsAll=" + freeIsAll +
                '}';
    }

}
