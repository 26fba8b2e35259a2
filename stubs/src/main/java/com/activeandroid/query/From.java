// Stand-in for ActiveAndroid's com.activeandroid.query.From (the ORM is not served by any registry).
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a select or delete on one model table. Where clauses are the caller's own SQL
 * with {@code ?} placeholders; their arguments are bound as parameters.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> clauses = new ArrayList<String>();
    private final List<Object> arguments = new ArrayList<Object>();
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        clauses.add(clause);
        addArguments(args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    /** Select: the matching rows as new model instances. Delete: deletes them and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        info.ensureTable(db);
        if (delete) {
            db.execSQL("DELETE FROM \"" + info.getTableName() + "\"" + whereSql(), arguments.toArray());
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(info.getTableName()).append('"')
                .append(whereSql());
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql.toString(), stringArguments());
        try {
            while (cursor.moveToNext()) {
                result.add((T) info.load(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Select: the first matching row, or null. Delete: deletes the rows and returns null. */
    public <T extends Model> T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Number of matching rows. */
    public int count() {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        info.ensureTable(db);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM \"" + info.getTableName() + "\"" + whereSql(),
                stringArguments());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String whereSql() {
        if (clauses.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < clauses.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append('(').append(clauses.get(i)).append(')');
        }
        return sb.toString();
    }

    private void addArguments(Object[] args) {
        for (Object arg : args) {
            // booleans are stored as 1/0
            if (arg instanceof Boolean) {
                arg = ((Boolean) arg) ? 1 : 0;
            }
            arguments.add(arg);
        }
    }

    private String[] stringArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = arguments.get(i).toString();
        }
        return args;
    }
}
