// Stand-in for ActiveAndroid's com.activeandroid.Model (the ORM is not served by any registry).
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base class of the stored entities. A row's primary key is kept in a transient field, so
 * neither Gson nor Java serialization of a subclass carries it.
 */
public abstract class Model {

    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row (first save) or updates it by its id; returns the id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        info.ensureTable(db);
        if (mId == null) {
            mId = db.insert(info.getTableName(), null, info.toContentValues(this));
        } else {
            db.update(info.getTableName(), info.toContentValues(this),
                    TableInfo.ID_NAME + "=?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Deletes the row of this model by its id. */
    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        info.ensureTable(db);
        db.delete(info.getTableName(), TableInfo.ID_NAME + "=?", new String[]{getId().toString()});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null) {
            Model other = (Model) obj;
            return mId.equals(other.mId)
                    && TableInfo.of(getClass()).getTableName().equals(TableInfo.of(other.getClass()).getTableName());
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * mId.hashCode() + TableInfo.of(getClass()).getTableName().hashCode();
    }
}
