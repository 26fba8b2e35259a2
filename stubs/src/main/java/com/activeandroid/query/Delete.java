// Stand-in for ActiveAndroid's com.activeandroid.query.Delete (the ORM is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a delete: {@code new Delete().from(X.class)[.where(...)].execute()}. */
public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
