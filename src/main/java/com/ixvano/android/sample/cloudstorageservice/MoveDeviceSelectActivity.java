package com.ixvano.android.sample.cloudstorageservice;

/**
 * Move Device Select Activity
 * 
 * <p>
 * The instance of this class can be created with
 * {@link #startSelectList}
 * </p>
 * 
 * @see MoveSelectActivity
 */
public class MoveDeviceSelectActivity extends MoveSelectActivity
{
    @Override
    protected SelectStorage getSelectStorage(SelectMode mode)
    {
        // The storage is DEVICE for every mode, both source and destination.
        return SelectStorage.DEVICE;
    }
}
