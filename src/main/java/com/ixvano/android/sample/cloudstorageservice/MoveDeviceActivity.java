package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * Move Device Activity
 * 
 * @see BaseActivity
 */
public class MoveDeviceActivity extends BaseListActivity
{
    /**
     * Request object for moving device storage file.
     */
    private Object mRequestMoveDevice = null;

    /**
     * Called when the activity is starting.
     * 
     * @param savedInstanceState Indicates the previous state
     * @see #onSaveInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /** Initializes Bottom line */
        validateBottomLine(R.layout.activity_list_bottombar_one_button);
        Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);
        button.setText(R.string.activity_list_bottombar_move_start);

        /** Updates list */
        updateList(DEVICE_TOP, Constants.StorageType.CURRENT_DEVICE, Constants.ListType.NORMAL, false,
                      false);
    }

    /**
     * Triggered when Bottom line was clicked
     * 
     * @param v View
     */
    public void onClickBottombar(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.activity_list_bottombar_one_button:
                // move device storage
                BaseSelectListActivity.startSelectList(this, MoveDeviceSelectActivity.class,
                                                          mCurrent,
                                                          Constants.RequestCode.MOVE_DEVICE_SELECT);
                break;
            default:
                break;
        }
    }

    /**
     * Triggered when callback was notified.
     * 
     * @param tag the tag of DialogFragment
     * @see BaseActivity#showNotifyDialog
     */
    @Override
    public void onNotifyDialogClicked(String tag)
    {
        super.onNotifyDialogClicked(tag);

        /** Checks own Notify Dialog and takes necessary action */
        if (Constants.Tags.DIALOG_NOTIFY_MOVE_DEVICE.toString().equals(tag))
        {
            // no operation
        }
    }
    
    /**
     * Receives the result of the select list.
     * 
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is compared by enum ordinal, so reordering Constants.RequestCode
        // changes which result is matched here.
        if (Constants.RequestCode.MOVE_DEVICE_SELECT.ordinal() == requestCode)
        {
            // resultCode is used as an index into KeyValues, so it must be a valid ordinal; a
            // negative or too large value throws here.
            Constants.KeyValues action = Constants.KeyValues.values()[resultCode];
            switch (action)
            {
                case SELECT_OK:
                    // move device storage file(s)
                    startMoveDevice(BaseSelectListActivity.getSelectedSource(data),
                                BaseSelectListActivity.getSelectedDestination(data));
                    break;
                case SELECT_NG:
                    // selection failed
                    showNotifyDialog(
                            Constants.Tags.DIALOG_NOTIFY,
                            getString(R.string.dialog_title_label_move),
                            getString(R.string.dialog_message_move_select_failed));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the device storage file.
     * 
     * @param moveList Indicates the StorageEntry of moving files
     * @param destFolder Indicates the StorageEntry of a destination
     */
    protected void startMoveDevice(final List<StorageEntry> moveList, final StorageEntry destFolder)
    {
        // Only one move may run at a time; a second start while a request object is held is
        // ignored until the result arrives.
        if (null == mRequestMoveDevice)
        {
            /** Gets StorageData list */
            final int numOfSelect = moveList.size();
            StorageData[] moveDeviceFiles = new StorageData[numOfSelect];
            // Copies the SDK data of each selected entry in list order; an empty list gives an
            // empty array that is still passed to the SDK.
            for (int i = 0; i < numOfSelect; i++)
            {
                moveDeviceFiles[i] = moveList.get(i).getStorageData();
            }

            /** Shows a progress dialog to notify that the move device is processing */
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_MOVE_DEVICE,
                                   getString(R.string.dialog_title_label_moving),
                                   getString(R.string.dialog_message_please_wait),
                                   getString(R.string.dialog_title_label_move),
                                   getString(R.string.dialog_message_cancelling),
                                   new ProgressDialogCanceller()
                                   {
                                       @Override
                                       public void doCancel(Constants.Tags tag)
                                       {
                                           // The canceller is shared by tag, so it acts only for
                                           // this dialog and only while a move request is still
                                           // pending.
                                           if (Constants.Tags.DIALOG_PROGRESS_MOVE_DEVICE.toString().equals(tag.toString())
                                                   && null != mRequestMoveDevice)
                                           {
                                               ServiceInterface.cancel(getApplicationContext(),
                                                                               getHandler(),
                                                                               Constants.RequestId.CANCEL_MOVE_DEVICE.ordinal(),
                                                                               mRequestMoveDevice);
                                           }
                                       }
                                   });

            /** Moves the device storage file */
            mRequestMoveDevice = ServiceInterface.moveDeviceStorageFile(getApplicationContext(),
                                                                                getHandler(),
                                                                                Constants.RequestId.MOVE_DEVICE.ordinal(),
                                                                                moveDeviceFiles,
                                                                                destFolder.getStorageData());

            /** Disables views controlling processes */
            setClickableCurrentInfo(false, getListFragment().getStorageType());
            setClickableTopLine(false, getListFragment().getStorageType());
            setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    /**
     * Called by ServiceInterface APIs
     * 
     * @param msg Message instance
     */
    @Override
    public void onCloudStorageSdkResult(Message msg)
    {
        /** Checks the sender of the response */
        boolean isUpdateList = false;
        // Only a reply of kind 103 tagged with the MOVE_DEVICE request id is handled here; every
        // other reply goes to the base class.
        if ((103 == msg.what)
                && (Constants.RequestId.MOVE_DEVICE.ordinal() == msg.arg2))
        {
            String message;

            // arg1 carries the SDK result: 0 is success, -5 is cancellation and any other value is
            // shown as an error code.
            switch (msg.arg1)
            {
                // Normal termination
                case 0:
                    message = getString(R.string.dialog_message_success);
                    isUpdateList = true;
                    break;
                // Cancel termination
                case -5:
                    message = getString(R.string.dialog_message_cancelled);
                    break;
                // Error termination
                default:
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                    break;
            }

            /** Enables views controlling processes */
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            /** Removes a progress dialog to notify that the moving device storage file is processing */
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_MOVE_DEVICE);

            /** Removes Object for moving device storage file */
            mRequestMoveDevice = null;

            // Displays the move device result
            if(isUpdateList)
            {
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_move, Toast.LENGTH_SHORT).show();
                // The list is refreshed only on success, at the folder currently shown.
                updateList(mCurrent, getListFragment().getStorageType(), getListFragment().getListType(),
                                  false, false);
            }
            else
            {
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_MOVE_DEVICE,
                                     getString(R.string.dialog_title_label_move),
                                     message);
            }
        }
        else
        {
            super.onCloudStorageSdkResult(msg);
        }
    }

    /**
     * Sets bottom line clickable
     * 
     * @param clickable The flag of clickable
     * @param storageType type of the storage
     */
    @Override
    public void setClickableBottomLine(boolean clickable, Constants.StorageType storageType)
    {
        // The single bottom button is toggled here as well as whatever the base class controls.
        Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);
        button.setEnabled(clickable);
        super.setClickableBottomLine(clickable, storageType);
    }
}
