// Stand-in for DBFlow's BaseModel: a model that saves and deletes its own row through its table adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * DBFlow's BaseModel also offers insert, update, exists and load; this one does not.
 */
public class BaseModel {
    /** Updates the row when it exists, else inserts it. */
    public boolean save() {
        return save(FlowManager.getWritableDatabase());
    }

    public boolean save(DatabaseWrapper wrapper) {
        return modelSaver().save(this, wrapper);
    }

    public boolean delete() {
        return modelSaver().delete(this, FlowManager.getWritableDatabase());
    }

    @SuppressWarnings("unchecked")
    private ModelSaver<Object> modelSaver() {
        return (ModelSaver<Object>) (ModelSaver<?>) FlowManager.getModelAdapter(getClass()).getModelSaver();
    }
}
