/*
 * Stores and reads the app's local SQLite data: help-request history, emergency contacts, user
 * profiles, and a police_station table of cities, areas and numbers. The constructor opens one
 * connection in myDatabase, and every method runs its SQL on it, so dbClose ends use of the object
 * until dbConnect is called again. Writes bind their values as query arguments, while numeric ids
 * are joined straight into the SQL text. Most failures are caught and logged, so readers return an
 * empty or partial list and writers change nothing.
 */
package com.seldarel.daak.common;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldarel.daak.helpline.HelpLineData;
import com.seldarel.daak.request_history.RequestHistoryData;
import com.seldarel.daak.user.ProfileData;

import java.util.ArrayList;

public class DaakDB {

    public SQLiteDatabase myDatabase;
    /**
     * The database is opened with OPEN_READWRITE and without the create flag, so this file must
     * already exist with its tables before any method here works.
     */
    public static String dbPath = "/data/data/com.seldarel.daak/databases/daak.db";

    public final String TABLE_HELP_REQUEST = "request_history";
    public final String TABLE_TRUSTED_CONTACT = "emergency_contacts";
    public final String PROFILE_DATA = "profile_data";

    String CLASS_TAG;

    public DaakDB() {
        dbConnect();
        // CLASS_TAG is set after dbConnect, so the connection's own log lines use plain text and
        // not this prefix.
        CLASS_TAG = getClass().getSimpleName() + " ## ";
    }

    // Connect DB
    public void dbConnect() {
        try {
            // If opening fails, the exception is only logged and myDatabase keeps its old value,
            // which on first use from the constructor is null.
            myDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

        } catch (Exception e) {
            Log.d("myLog", "Database Open Problem");
            Log.d("myLog", e.toString());
        }
    }

    // Close DB
    public void dbClose() {
        // After this, every query method here fails until dbConnect opens the file again.
        myDatabase.close();
    }

    public void addToRequestHistory(RequestHistoryData requestList) {
        // The ten placeholders line up by position with the ten columns named here, so the args
        // array below must keep the same order.
        String query = "INSERT INTO " + TABLE_HELP_REQUEST + " (victim_name," + "victim_id,"
                + "request_id," + "request_type," + "is_active," + "image," + "address,"
                + "time," + "latitude," + "longitude) VALUES " + "(?,?,?,?,?,?,?,?,?,?);";
        // Every value is bound as text
        Object[] args = new Object[]{
                String.valueOf(requestList.getVictimName()),
                String.valueOf(requestList.getVictimId()),
                String.valueOf(requestList.getRequestId()),
                String.valueOf(requestList.getRequestType()),
                String.valueOf(requestList.isRequestActive()),
                String.valueOf(requestList.getImage()),
                String.valueOf(requestList.getAddress()),
                String.valueOf(requestList.getTime()),
                String.valueOf(requestList.getLatitude()),
                String.valueOf(requestList.getLongitude())};
        // Only the query with its placeholders is logged, not the bound values.
        Log.d("myLog", CLASS_TAG + query);
        try {
            myDatabase.execSQL(query, args);
        } catch (SQLException ex) {
            Log.d("myLog", CLASS_TAG + "ADD INCOMING REQEST ERROR");
            ex.printStackTrace();
        }
    }

    /**
     * A zero id or a request type outside 1 to 3 means no filter on that column, and rows always
     * come back newest first by time.
     */
    public ArrayList<RequestHistoryData> getHelpRequest(int victimId, int requestId, int requestType) {

        Cursor c = null;
        ArrayList<RequestHistoryData> arrayListData = new ArrayList<RequestHistoryData>();

        String query = "Select * from " + TABLE_HELP_REQUEST + " order by time desc";
        // Example: victimId 5 and requestId 0 skip this branch and pick the next one, giving WHERE
        // victim_id=5.
        if ((victimId != 0) & (requestId != 0)) {
            query = "Select * from " + TABLE_HELP_REQUEST + " WHERE victim_id=" + victimId + " AND request_id=" + requestId + " order by time desc";
        } else if (victimId != 0) {
            query = "Select * from " + TABLE_HELP_REQUEST + " WHERE victim_id=" + victimId + " order by time desc";
        } else if (requestId != 0) {
            query = "Select * from " + TABLE_HELP_REQUEST + " WHERE request_id=" + requestId + " order by time desc";
        }
        // A request type from 1 to 3 replaces any id filter chosen above, so victimId 5 with
        // requestType 2 gives WHERE request_type=2 only.
        if (requestType > 0 && requestType <= 3) {
            query = "Select * from " + TABLE_HELP_REQUEST + " WHERE request_type=" + requestType + " order by time desc";
        }

        try {
            c = myDatabase.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The table must have an id column, since getColumnIndex on a missing name gives an
            // index the cursor cannot read.
            int id = c.getInt(c.getColumnIndex("id"));
            int victim_Id = c.getInt(c.getColumnIndex("victim_id"));
            int request_Id = c.getInt(c.getColumnIndex("request_id"));
            int time = c.getInt(c.getColumnIndex("time"));
            int request_type = c.getInt(c.getColumnIndex("request_type"));
            int is_active = c.getInt(c.getColumnIndex("is_active"));

            String victim_name = c.getString(c.getColumnIndex("victim_name"));
            String address = c.getString(c.getColumnIndex("address"));
            String latitude = c.getString(c.getColumnIndex("latitude"));
            String longitude = c.getString(c.getColumnIndex("longitude"));
            String image = c.getString(c.getColumnIndex("image"));

            RequestHistoryData requestList = new RequestHistoryData(id, victim_Id, request_Id, request_type, is_active, image, victim_name, time, address, latitude, longitude);
            arrayListData.add(requestList);
            c.moveToNext();
        }
        c.close();

        return arrayListData;
    }

    /**
     * Returns every stored contact in table order; an error while reading rows is caught, so the
     * list may hold only the rows read before it.
     */
    public ArrayList<ContactData> getEmergencyNumbers() {
        Cursor c = null;
        ArrayList<ContactData> arrayListData = new ArrayList<ContactData>();

        String query = "Select * from " + TABLE_TRUSTED_CONTACT;
        try {
            c = myDatabase.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            c.moveToFirst();
            while (!c.isAfterLast()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("contact_name"));
                String number = c.getString(c.getColumnIndex("contact_number"));
                // The table's rows carry no priority here, so every contact gets 0.
                int priority = 0;

                ContactData trustedContact = new ContactData(id, name, number, priority);
                arrayListData.add(trustedContact);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayListData;
    }

    /**
     * The third argument feeds the NOT EXISTS check, so adding an already stored number changes
     * nothing, even with a different name, and raises no error.
     */
    public void addTrustedContact(String contact_name, String contact_number) {
        // Inserts only when the number is not stored yet
        String query = "INSERT INTO " + TABLE_TRUSTED_CONTACT + " (contact_name,"
                + "contact_number) " + "SELECT * FROM ( " + "SELECT ? , "
                + "? AS tmp " + "WHERE NOT EXISTS (SELECT contact_number " +
                "FROM " + TABLE_TRUSTED_CONTACT + " WHERE contact_number=?))";
        Object[] args = new Object[]{String.valueOf(contact_name), String.valueOf(contact_number),
                String.valueOf(contact_number)};
        Log.d("myLog", CLASS_TAG + query);
        try {
            myDatabase.execSQL(query, args);
        } catch (SQLException ex) {
            Log.d("myLog", CLASS_TAG + "addTrustedContact ERROR");
            ex.printStackTrace();
        }
    }

    /**
     * The id is joined into the SQL while the name and number are bound; an id that matches no row
     * updates nothing and raises no error.
     */
    public void updateTrustedContact(int table_id, String contact_name, String contact_number) {
        String query = "UPDATE " + TABLE_TRUSTED_CONTACT
                + " SET  contact_name=? , contact_number=?"
                + " WHERE id=" + table_id + ";";
        Object[] args = new Object[]{String.valueOf(contact_name), String.valueOf(contact_number)};
        Log.d("myLog", CLASS_TAG + query);
        try {
            myDatabase.execSQL(query, args);
        } catch (SQLException ex) {
            Log.d("myLog", CLASS_TAG + "updateTrustedContact ERROR");
            ex.printStackTrace();
        }
    }

    public void deleteTrustedContact(int table_id) {
        // Removes the contact row whose id matches; no match deletes nothing.
        String query = "DELETE FROM " + TABLE_TRUSTED_CONTACT + " WHERE id=" + table_id + ";";

        Log.d("myLog", CLASS_TAG + query);
        try {
            myDatabase.execSQL(query);
        } catch (SQLException ex) {
            Log.d("myLog", CLASS_TAG + "deleteEmergencyContact ERROR");
            ex.printStackTrace();
        }

    }

    /**
     * Sets is_active to 0 on every row with this request_id, so all history entries of one request
     * are marked at once.
     */
    public void updateRequestToSolved(int request_id) {
        String query = "update " + TABLE_HELP_REQUEST + " set is_active = 0 where request_id =" + request_id + ";";

        try {
            myDatabase.execSQL(query);
        } catch (SQLException ex) {
            Log.d("myLog", "updateRequestToSolved");
        }
    }

    /**
     * Always inserts a new row and never replaces one, so storing the same user twice leaves two
     * rows that getProfile returns together.
     */
    public void storeProfile(ProfileData profileData) {
        String query = "INSERT INTO " + PROFILE_DATA + " (image, "
                + "full_name,"
                + "email, "
                + "mobile, "
                + "current_city, "
                + "post_code, "
                + "year_of_birth, "
                + "gender, "
                + "user_id, "
                + "db_id) VALUES " + "(?, ?, ?,?,?,?,?,?,?, ?);";
        Object[] args = new Object[]{
                String.valueOf(profileData.getImage()),
                String.valueOf(profileData.getFullName()),
                String.valueOf(profileData.getEamil()),
                String.valueOf(profileData.getMobileNumber()),
                String.valueOf(profileData.getCurrentCity()),
                String.valueOf(profileData.getPostCode()),
                String.valueOf(profileData.getYearOfBirth()),
                String.valueOf(profileData.getGerder()),
                String.valueOf(profileData.getUserId()),
                String.valueOf(profileData.getDbId())};
        try {
            myDatabase.execSQL(query, args);
        } catch (SQLException ex) {
            Log.d("myLog", "updateRequestToSolved");
        }
    }

    /**
     * Returns one entry per stored row for this user, or an empty list when the user has no
     * profile.
     */
    public ArrayList<ProfileData> getProfile(int user_id) {
        String query = "SELECT * FROM " + PROFILE_DATA + " WHERE user_id=" + user_id + ";";

        Cursor c = null;
        ArrayList<ProfileData> arrayListData = new ArrayList<ProfileData>();

        try {
            c = myDatabase.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        c.moveToFirst();
        while (!c.isAfterLast()) {
            String image = c.getString(c.getColumnIndex("image"));
            String fullName = c.getString(c.getColumnIndex("full_name"));
            String eamil = c.getString(c.getColumnIndex("email"));

            String mobileNumber = c.getString(c.getColumnIndex("mobile"));
            String currentCity = c.getString(c.getColumnIndex("current_city"));
            int postCode = c.getInt(c.getColumnIndex("post_code"));

            int yearOfBirth = c.getInt(c.getColumnIndex("year_of_birth"));
            String gerder = c.getString(c.getColumnIndex("gender"));
            int userId = c.getInt(c.getColumnIndex("user_id"));
            int dbId = c.getInt(c.getColumnIndex("db_id"));

            ProfileData profileData = new ProfileData(image, fullName, eamil, mobileNumber, currentCity, postCode,
                    yearOfBirth, gerder, userId, dbId);
            arrayListData.add(profileData);
            c.moveToNext();
        }
        c.close();
        return arrayListData;
    }

    /**
     * Lists each city in police_station once; only SQLException is caught, so the list is empty if
     * the query fails.
     */
    public ArrayList<String> getCityList() {

        String query = "SELECT DISTINCT city FROM police_station";
        ArrayList<String> cityList = new ArrayList<String>();
        try {
            Cursor c = myDatabase.rawQuery(query, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                String city = c.getString(c.getColumnIndex("city"));
                cityList.add(city);
                c.moveToNext();
            }
            c.close();
        } catch (SQLException ex) {
            Log.d("myLog", "CurrentCity not found");
        }
        return cityList;
    }

    /**
     * The city is bound as an argument, and each matching row becomes one entry with its area as
     * the name and mobile as the number.
     */
    public ArrayList<HelpLineData> getHelpLineList(String currentcity) {

        String query = "SELECT area,mobile FROM police_station  where city=?;";

        ArrayList<HelpLineData> helpLineList = new ArrayList<HelpLineData>();
        try {
            Cursor c = myDatabase.rawQuery(query, new String[]{String.valueOf(currentcity)});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                HelpLineData helpLineData = new HelpLineData();

                helpLineData.setName(c.getString(c.getColumnIndex("area")));
                helpLineData.setNumber(c.getString(c.getColumnIndex("mobile")));

                helpLineList.add(helpLineData);

                c.moveToNext();
            }
            c.close();
            return helpLineList;
        } catch (Exception e) {
            // Any failure returns whatever entries were built before it, which may be none.
            return helpLineList;
        }
    }

    /**
     * Empties request history and contacts but leaves profile_data and police_station as they are;
     * no exception is caught here.
     */
    public void clearDB() {
        myDatabase.execSQL("delete from "+ TABLE_HELP_REQUEST);
        myDatabase.execSQL("delete from "+ TABLE_TRUSTED_CONTACT);
        // VACUUM rebuilds the file after the deletes so their freed pages return to the file
        // system.
        myDatabase.execSQL("VACUUM");
    }

}
