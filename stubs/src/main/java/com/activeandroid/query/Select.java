// Stand-in for ActiveAndroid's com.activeandroid.query.Select (the ORM is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: {@code new Select().from(X.class).where(...)...execute()}. */
public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
