/*
 * Keeps the favourite images in one SQLite table and mirrors them in an in-memory list that
 * batches changes. fill replaces the list with the table's rows, optionally filtered and ordered,
 * and records each item's row id. add and remove change the list at once and queue the change.
 * save then inserts the queued items, deletes the removed ones by row id and empties both queues.
 * Items are matched by instance, since CyletecImage has no equals or hashCode, so a row is only
 * deleted for an instance that fill or save put in rowIds.
 */
package com.cyletec.imagesapp.ddbb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyletec.imagesapp.model.CyletecImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's SQLite database, with its one table of favourite images. */
public class ApplicationDataContext extends SQLiteOpenHelper {

    /**
     * Table name shared by the create statement, the query, the insert and the delete.
     */
    private static final String FAVOURITES = "favourites";

    /**
     * Each helper owns its own set, so two helpers over the same file hold separate lists that
     * meet only through the table.
     */
    private final FavouritesSet favouritesSet = new FavouritesSet();

    public ApplicationDataContext(Context context) {
        // Version 1 of imagesapp.db: onCreate runs once, when the file is first created.
        super(context, "imagesapp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cyletecImageId is not unique, so one image can have several rows; save deletes by the
        // autoincrement id instead.
        db.execSQL("CREATE TABLE " + FAVOURITES
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cyletecImageId INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FavouritesSet getFavouritesSet() {
        return favouritesSet;
    }

    /**
     * The favourites read by the last fill. Added and removed items are kept in the list at once
     * and written to the table by save.
     */
    public class FavouritesSet extends ArrayList<CyletecImage> {

        /**
         * Row id of each item read by fill or inserted by save, keyed by instance.
         */
        private final Map<CyletecImage, Long> rowIds = new HashMap<>();
        private final List<CyletecImage> added = new ArrayList<>();
        private final List<CyletecImage> removed = new ArrayList<>();

        public void fill() {
            fill(null, null, null);
        }

        public void fill(String where, String[] whereArgs, String orderBy) {
            // Clearing the queues also drops any add or remove not yet saved.
            clear();
            rowIds.clear();
            added.clear();
            removed.clear();
            // The column order fixes the indexes read below: 0 is the row id, 1 the image id, 2
            // the url.
            Cursor cursor = getReadableDatabase().query(FAVOURITES,
                    new String[]{"id", "cyletecImageId", "url"}, where, whereArgs, null, null, orderBy);
            try {
                while (cursor.moveToNext()) {
                    CyletecImage cyletecImage = new CyletecImage();
                    cyletecImage.setId(cursor.getInt(1));
                    cyletecImage.setUrl(cursor.getString(2));
                    rowIds.put(cyletecImage, cursor.getLong(0));
                    // super.add, so that rows read from the table are not queued as new.
                    super.add(cyletecImage);
                }
            } finally {
                cursor.close();
            }
        }

        @Override
        public boolean add(CyletecImage cyletecImage) {
            added.add(cyletecImage);
            return super.add(cyletecImage);
        }

        @Override
        public boolean remove(Object o) {
            // Returns false and queues nothing when that instance is not in the list.
            if (!super.remove(o)) {
                return false;
            }
            // An item added and then removed before save is only dequeued, so no row is inserted
            // or deleted. Example: add(x), remove(x), save() writes nothing.
            if (!added.remove(o)) {
                removed.add((CyletecImage) o);
            }
            return true;
        }

        public void save() {
            SQLiteDatabase db = getWritableDatabase();
            for (CyletecImage cyletecImage : added) {
                ContentValues values = new ContentValues();
                values.put("cyletecImageId", cyletecImage.getId());
                values.put("url", cyletecImage.getUrl());
                // Keeping the new row id lets a later remove and save of this instance delete the
                // row.
                rowIds.put(cyletecImage, db.insertOrThrow(FAVOURITES, null, values));
            }
            for (CyletecImage cyletecImage : removed) {
                // Every removed item has an entry here, because it was either read by fill or
                // inserted by an earlier save.
                db.delete(FAVOURITES, "id = ?", new String[]{Long.toString(rowIds.remove(cyletecImage))});
            }
            // The queues are emptied only after all the writes have run.
            added.clear();
            removed.clear();
        }
    }
}
