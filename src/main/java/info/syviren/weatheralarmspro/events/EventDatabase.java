/*
 * Keeps the user's weather alarms in one SQLite table behind a single static connection, which
 * openDatabase must set before any other method runs. Every read goes through query, which builds
 * one Event per row in id order. Every write goes through toValues, which maps every field except
 * id and the triggered forecast points, so those points are never stored. Counts use
 * DatabaseUtils.queryNumEntries on the same table.
 */
package info.syviren.weatheralarmspro.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Base de datos SQLite con las alarmas meteorológicas del usuario. Se usa de forma estática una
 * vez abierta con openDatabase.
 */
public class EventDatabase {

    private static final String TABLE = "eventos";
    /**
     * The order here fixes the cursor indices 0 to 7 that query reads, so a new column must be
     * added here and there together.
     */
    private static final String[] COLUMNS = { "id", "tipo", "valor", "comparacion", "descripcion", "activado", "periodo", "dias" };

    /**
     * Null until openDatabase runs, so any other method called earlier throws
     * NullPointerException.
     */
    private static SQLiteDatabase db;

    /**
     * Abre la base de datos, creándola si no existe. No hace nada si ya está abierta.
     */
    public static void openDatabase(Context context) {
        // A second call keeps the open connection, while a closed one is opened again.
        if (db != null && db.isOpen())
            return;
        // onCreate runs only when the file has no schema yet, and the application context keeps
        // the helper from holding the caller.
        db = new SQLiteOpenHelper(context.getApplicationContext(), "eventos.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tipo INTEGER,"
                        + " valor REAL, comparacion TEXT, descripcion TEXT, activado INTEGER, periodo TEXT, dias TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Obtiene todos los eventos, por orden de creación.
     */
    public static Event[] getAllEvents() {
        // A null selection with null arguments returns every row.
        return query(null, null);
    }

    /**
     * Obtiene los eventos activados.
     */
    public static Event[] getActiveEvents() {
        // Only a stored value of exactly 1 counts as active, so any other non-zero enabled value
        // is left out.
        return query("activado = ?", new String[] { "1" });
    }

    /**
     * Obtiene el evento del identificador indicado, o null si no existe.
     */
    public static Event getEvent(int id) {
        Event[] events = query("id = ?", new String[] { String.valueOf(id) });
        // The id is the primary key, so at most one row matches.
        return events.length == 0 ? null : events[0];
    }

    public static int countEvents() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public static int countActiveEvents() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "activado = ?", new String[] { "1" });
    }

    public static void insertEvent(Event event) {
        // The event's own id is not written, so AUTOINCREMENT gives the row the next free id.
        db.insert(TABLE, null, toValues(event));
    }

    public static void updateEvent(int id, Event event) {
        // The row is chosen by the id argument, not by event.getId(), and a missing id updates
        // nothing.
        db.update(TABLE, toValues(event), "id = ?", new String[] { String.valueOf(id) });
    }

    public static void deleteEvent(int id) {
        db.delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
    }

    private static ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put("tipo", event.getType());
        values.put("valor", event.getValue());
        values.put("comparacion", event.getComparison());
        values.put("descripcion", event.getDescription());
        values.put("activado", event.getEnabled());
        values.put("periodo", event.getPeriod());
        values.put("dias", event.getDays());
        return values;
    }

    private static Event[] query(String selection, String[] args) {
        ArrayList<Event> events = new ArrayList<Event>();
        // Ordering by an AUTOINCREMENT id gives creation order.
        Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.setId(cursor.getInt(0));
                event.setType(cursor.getInt(1));
                event.setValue(cursor.getFloat(2));
                event.setComparison(cursor.getString(3));
                event.setDescription(cursor.getString(4));
                event.setEnabled(cursor.getInt(5));
                event.setPeriod(cursor.getString(6));
                event.setDays(cursor.getString(7));
                events.add(event);
            }
        } finally {
            // Closes the cursor even when building an Event throws.
            cursor.close();
        }
        // Returns an empty array, never null, when no row matches.
        return events.toArray(new Event[0]);
    }
}
