/*
 * Carries one book's catalog data: identity and category, text shown to the user, click and grade
 * counters, playback positions, the plain price and categoryCash, and sixteen tiered prices. Every
 * field is private and reached only through a matching getter and setter that store or return it
 * as is, with no checks or derived values. The tiered prices form four groups of month, season,
 * year and lifetime values: price_ and cash_ for the book, cate_price_ and cate_cash_ for its
 * category. Until a setter runs, int fields read 0 and String fields read null, and toString
 * prints every field in declaration order.
 */
package com.velrelor.ibobarfm.down;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Objects start empty and are filled through setters; no constructor is declared, so the implicit
 * no-argument one is the only way to create one.
 */
public class Book implements Parcelable
{
	/**
	 * 读书ID
	 */
	private int id;
	/**
	 * 分类ID
	 */
	private int categoryId;
	/**
	 * 读书名称
	 */
	private String name;
	/**
	 * 封面链接
	 */
	private String cover;
	/**
	 * 大图片链接
	 */
	private String bigImg;
	
	/**
	 * 作者
	 */
	private String auther;
	/**
	 * 朗读者
	 */
	private String reader;
	/**
	 * 简介
	 */
	private String describe;
	/**
	 * 状态
	 */
	private int state;
	/**
	 * 原价
	 */
	private int price;
	
	/**
	 * 集数
	 */
	private int totaltimes;
	
	/**
	 * 版权
	 */
	private String copyright;
	/**
	 * 总点击
	 */
	private int totalClick;
	/**
	 * 总分数
	 */
	private int totalGrade;
	/**
	 * 累计分数
	 */
	private int gradeAdd;
	/**
	 * score 评分
	 */
	private String score;
	/**
	 * 上次播放位置
	 */
	private int history;
	/**
	 * 开始时间
	 */
	private int startPosition;
	/**
	 * 分类价格
	 */
	private int categoryCash;
	/**
	 * 分类名称
	 */
	private String categoryName;
	
	/**
	 * 扩展链接
	 */
	private String extendUrl;
	

	/**
	 * 购买A方案-包月价
	 */
	private int price_month;
	/**
	 * 购买A方案-包季价
	 */	
	private int price_season;
	/**
	 * 购买A方案-包年价
	 */
	private int price_year;
	/**
	 * 购买A方案-终身价
	 */
	private int price_lifetime;

	/**
	 * 购买B方案-包月价
	 */
	private int cash_month;
	/**
	 * 购买B方案-包季价
	 */	
	private int cash_season;
	/**
	 * 购买B方案-包年价
	 */
	private int cash_year;
	/**
	 * 购买B方案-终身价
	 */
	private int cash_lifetime;
	
	/**
	 * 分類购买A方案-包月价
	 */
	private int cate_price_month;
	/**
	 * 分類购买A方案-包季价
	 */	
	private int cate_price_season;
	/**
	 * 分類购买A方案-包年价
	 */
	private int cate_price_year;
	/**
	 * 分類购买A方案-终身价
	 */
	private int cate_price_lifetime;

	/**
	 * 分類购买B方案-包月价
	 */
	private int cate_cash_month;
	/**
	 * 分類购买B方案-包季价
	 */	
	private int cate_cash_season;
	/**
	 * 分類购买B方案-包年价
	 */
	private int cate_cash_year;
	/**
	 * 分類购买B方案-终身价
	 */
	private int cate_cash_lifetime;
	
	
	
	
    
	/**
	 * The category-level cate_ accessors come first, and the book-level price_ and cash_ pairs
	 * follow further down. A setter stores any int, so a zero or negative price is kept exactly as
	 * given.
	 */
	public int getCate_price_month() {
		return cate_price_month;
	}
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
	 * categoryCash is a single category price held apart from the eight cate_ tier fields, and
	 * nothing here ties it to them.
	 */
	public int getCategoryCash() {
		return categoryCash;
	}
	public void setCategoryCash(int categoryCash) {
		this.categoryCash = categoryCash;
	}
	/**
	 * totaltimes is stored on its own and is not derived from, or checked against, history or
	 * startPosition.
	 */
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
	/**
	 * totalGrade, gradeAdd and score are set separately: score is a String and is never computed
	 * from the two int counters, so callers must keep the three consistent themselves.
	 */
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
	/**
	 * id is the only identifier held, but equals and hashCode are not overridden, so two Book
	 * objects with the same id still compare unequal by reference.
	 */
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

	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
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
	/**
	 * history and startPosition are plain ints that change only when a caller sets them; this
	 * class never updates them itself.
	 */
	public int getHistory() {
		return history;
	}
	public void setHistory(int history) {
		this.history = history;
	}
	public int getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
	/**
	 * categoryName and categoryId are set independently, and nothing checks that they describe the
	 * same category.
	 */
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * Book-level tiers: the price_ fields belong to plan A and the cash_ fields to plan B, each
	 * with month, season, year and lifetime values that mirror the cate_ groups above.
	 */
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
	 * Returns 0, the Parcelable value for contents with no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	/**
	 * Builds a debug string by concatenation: String fields are wrapped in single quotes and ints
	 * printed bare. For example, a book with only id 7 and name Tea set gives Book{id=7,
	 * categoryId=0, name='Tea', cover='null', ...}, because a null String concatenates as the text
	 * null.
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
				'}';
	}
}
