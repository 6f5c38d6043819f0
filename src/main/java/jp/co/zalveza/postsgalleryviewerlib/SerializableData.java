/*
 * Records, per app id, which file names are liked and which are downloaded, as two maps of lists,
 * and is saved whole by SaveDataTask through Java serialization. Each set method checks first, so
 * a name appears at most once per app id. The check methods return false for an unknown app id.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SerializableData implements Serializable {
	
	/**
	 * Fixed so that files written earlier still deserialize after compatible class changes;
	 * changing it makes those files unreadable.
	 */
	private static final long serialVersionUID = 4733685306243850773L;
	private Map<Integer,List<String>> like = new HashMap<Integer,List<String>>();
	private Map<Integer,List<String>> download = new HashMap<Integer,List<String>>();
	
	/**
	 * The list for an app id is created when its first name is added; setDownLoad follows the same
	 * steps.
	 */
	public void setLike( int appId,String fileName){
		if( !this.checkLike(appId, fileName) ){
			// likeに含まれていなければ追加
			if( !like.containsKey(appId) ){
				like.put(appId, new ArrayList<String>());
			}
			// 型のリストにお気に入りを追加
			like.get(appId).add(fileName);
		}
	}

	public boolean checkLike( int appId,String fileName){	
		boolean result = false;
		// likeがアプリIDを含んでいれば
		if( like.containsKey(appId) ) {
			result = like.get(appId).contains(fileName);
		}
		return result;
	}

	public void setDownLoad( int appId,String fileName){
		if( !this.checkDownLoad(appId, fileName) ){
			// downloadに含まれていなければ追加
			if( !download.containsKey(appId) ){
				download.put(appId, new ArrayList<String>());
			}
			// 型のリストにダウンロード済みを追加
			download.get(appId).add(fileName);
		}
	}

	public boolean checkDownLoad( int appId,String fileName){	
		boolean result = false;
		// downloadがアプリIDを含んでいれば
		if( download.containsKey(appId) ) {
			result = download.get(appId).contains(fileName);
		}
		return result;
	}
}
