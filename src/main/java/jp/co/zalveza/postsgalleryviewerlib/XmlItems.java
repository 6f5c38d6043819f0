/*
 * Holds one entry read from the gallery XML, either a category or a post, as plain string fields
 * plus an int display mark. The list adapter reads the comment, pen name, like count, device code
 * and file name, and the category builder reads and sets the category number and mark.
 */
package jp.co.zalveza.postsgalleryviewerlib;

public class XmlItems {
	// 表示順用のマーク
	private int mark;
	// 総アイテム数
	private String totalItems;
	// カテゴリ名
	private String categoryName;
	// カテゴリNo
	private String categoryNo;
	// リリース日
	private String date;
	// コメント
	private String comment;
	// 投稿者
	private String penName;
	// ファイル名
	private String fileName;
	// いいね
	private String good;
	// ダウンロード
	private String download;
	// メールアドレス
	private String mail;
	// デバイス名
	private String device;
	// タグ
	private String tag;
	
	/**
	 * PostsGalleryViewerSortCategoryList sets 1 on each small-category entry; the int defaults to
	 * 0 when never set.
	 */
	public void setMark(int mark) {
		this.mark = mark;
	}
	
	public int getMark() {
		return this.mark;
	}

	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}
	
	public String getTotalItems() {
		return this.totalItems;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}
	
	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}
	
	/**
	 * A one-character number marks an ungrouped small category; longer numbers are grouped by
	 * their first two characters in PostsGalleryViewerSortCategoryList.
	 */
	public String getCategoryNo() {
		return this.categoryNo;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return this.date;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public void setPenName(String penName) {
		this.penName = penName;
	}
	
	public String getPenName() {
		return this.penName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * The list adapter appends this to its thumbnail prefix to build the image URL.
	 */
	public String getFileName() {
		return this.fileName;
	}
	
	public void setGood(String good) {
		this.good = good;
	}
	
	/**
	 * Being a String, this value is shown as text by TextView.setText rather than treated as a
	 * resource id.
	 */
	public String getGood() {
		return this.good;
	}
	
	public void setDownload(String download) {
		this.download = download;
	}
	
	public String getDownload() {
		return this.download;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	/**
	 * Returns the value stored by setMail.
	 */
	public String getMali() {
		return this.mail;
	}
	
	public void setDevice(String device) {
		this.device = device;
	}
	
	/**
	 * The adapter maps "0", "1" and "2" to three device icons; any other value shows the unknown
	 * icon.
	 */
	public String getDevice() {
		return this.device;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return this.tag;
	}
}
