package com.ixvano.android.sample.cloudstorageservice;

/**
 * <p/>
 * ストレージ内のファイル一覧から、選択を行うためのActivityクラス
 * </p>
 */
@SuppressWarnings("unused")
public class DeleteDeviceSelectActivity extends DeleteSelectActivity
{

	/**
	 * モードに適したストレージのタイプをを返す
	 * @param mode
	 * @return SelectStorage
	 */
	@Override
    protected SelectStorage getSelectStorage(SelectMode mode)
	{
		// Device storage is returned for every mode, so selection never switches to the cloud.
		return SelectStorage.DEVICE;
	}
}
