/*
 * Owns the app's SQLite database through OrmLite. On first creation it makes every entity table,
 * then seeds default data by parsing three bundled plist assets. On a version change it drops
 * every table and rebuilds and re-seeds it the same way. It creates each DAO lazily, caches it,
 * and hands most of them this helper as well. It also acts as the ProfileProvider: it caches the
 * profile whose id sits in default shared preferences under "active_profile", and re-reads it when
 * refreshCurrentProfile() clears the cache or when profileChanged is set. Seeding calls back into
 * this same instance, so the tables must exist before the handlers run.
 */
package com.soldaria.caloriecounter.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldaria.caloriecounter.db.dao.ActiveFoodDao;
import com.soldaria.caloriecounter.db.dao.ActiveFoodDaoImpl;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.ActivityDaoImpl;
import com.soldaria.caloriecounter.db.dao.ActivityLogDao;
import com.soldaria.caloriecounter.db.dao.ActivityLogDaoImpl;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDao;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDaoImpl;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDayDao;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDayDaoImpl;
import com.soldaria.caloriecounter.db.dao.BloodPressureDao;
import com.soldaria.caloriecounter.db.dao.BloodPressureDaoImpl;
import com.soldaria.caloriecounter.db.dao.BloodSugarDao;
import com.soldaria.caloriecounter.db.dao.BloodSugarDaoImpl;
import com.soldaria.caloriecounter.db.dao.BodyRecordDao;
import com.soldaria.caloriecounter.db.dao.BodyRecordDaoImpl;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDaoImpl;
import com.soldaria.caloriecounter.db.dao.FavoriteActivityDao;
import com.soldaria.caloriecounter.db.dao.FavoriteActivityDaoImpl;
import com.soldaria.caloriecounter.db.dao.FavoriteDiagramDao;
import com.soldaria.caloriecounter.db.dao.FavoriteDiagramDaoImpl;
import com.soldaria.caloriecounter.db.dao.FavoriteFoodDao;
import com.soldaria.caloriecounter.db.dao.FavoriteFoodDaoImpl;
import com.soldaria.caloriecounter.db.dao.FoodTreeNodeDao;
import com.soldaria.caloriecounter.db.dao.FoodTreeNodeDaoImpl;
import com.soldaria.caloriecounter.db.dao.IngredientDao;
import com.soldaria.caloriecounter.db.dao.IngredientDaoImpl;
import com.soldaria.caloriecounter.db.dao.MoodDao;
import com.soldaria.caloriecounter.db.dao.MoodDaoImpl;
import com.soldaria.caloriecounter.db.dao.OwnDietDao;
import com.soldaria.caloriecounter.db.dao.OwnDietDaoImpl;
import com.soldaria.caloriecounter.db.dao.OwnDietDayDao;
import com.soldaria.caloriecounter.db.dao.OwnDietDayDaoImpl;
import com.soldaria.caloriecounter.db.dao.OwnFoodDao;
import com.soldaria.caloriecounter.db.dao.OwnFoodDaoImpl;
import com.soldaria.caloriecounter.db.dao.OwnRecipeDao;
import com.soldaria.caloriecounter.db.dao.OwnRecipeDaoImpl;
import com.soldaria.caloriecounter.db.dao.PhotoDao;
import com.soldaria.caloriecounter.db.dao.PhotoDaoImpl;
import com.soldaria.caloriecounter.db.dao.PlanDao;
import com.soldaria.caloriecounter.db.dao.PlanDaoImpl;
import com.soldaria.caloriecounter.db.dao.ProfileDao;
import com.soldaria.caloriecounter.db.dao.ProfileDaoImpl;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDao;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDaoImpl;
import com.soldaria.caloriecounter.db.dao.ScheduledFoodDao;
import com.soldaria.caloriecounter.db.dao.ScheduledFoodDaoImpl;
import com.soldaria.caloriecounter.db.dao.VMZendeskCommentDao;
import com.soldaria.caloriecounter.db.dao.VMZendeskCommentDaoImpl;
import com.soldaria.caloriecounter.db.dao.VMZendeskTicketDao;
import com.soldaria.caloriecounter.db.dao.VMZendeskTicketDaoImpl;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.FavoriteActivity;
import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;
import com.soldaria.caloriecounter.db.entities.Ingredient;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.db.entities.OwnDiet;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.xml.ActivitiesHandler;
import com.soldaria.caloriecounter.db.xml.FoodTreeHandler;
import com.soldaria.caloriecounter.db.xml.RecipeXmlArrayHandler;
import com.soldaria.caloriecounter.db.xml.XmlHandler;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskComment;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;
import com.soldaria.caloriecounter.util.ParserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Construction only keeps the assets and preferences. As with any SQLiteOpenHelper, the file is
 * opened, and onCreate or onUpgrade run, on the first database access rather than here.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements ProfileProvider {

    public static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * File name under the app's database directory; changing it makes the helper open a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "calorie_counter.db";

    // !!! It's needed to increment it on each structure change !!!
    private static final int DATABASE_VERSION = 1;
    /**
     * Asset name of a semicolon-separated SQL script; importActivities is the only code here that
     * reads it.
     */
    private static final String SQL_ACTIVITIES = "activities.sql";

    /**
     * Source of the plist and SQL seed assets; it is kept in a field because onCreate may run long
     * after the constructor has returned.
     */
    private final AssetManager assetManager;
    /**
     * Default shared preferences, read for the active profile id at construction and on each
     * refreshCurrentProfile().
     */
    private final SharedPreferences preferences;

    /**
     * Each DAO field starts null and is filled by its getter on first use. The same instance is
     * then reused for the rest of this helper's life.
     */
    private ProfileDao profileDao;
    private PlanDao planDao;
    private ActivityDao activityDao;
    private ActivityLogDao activityLogDao;
    private ActivityPlanDao activityPlanDao;
    private ActivityPlanDayDao activityPlanDayDao;
    private ScheduledActivityDao scheduledActivityDao;
    private FoodTreeNodeDao foodTreeNodeDao;
    private DayFoodLogDao dayFoodLogDao;
    private OwnRecipeDao ownRecipeDao;
    private IngredientDao ingredientDao;
    private ActiveFoodDao activeFoodDao;
    private OwnFoodDao ownFoodDao;
    private OwnDietDao ownDietDao;
    private ScheduledFoodDao scheduledFoodDao;
    private OwnDietDayDao ownDietDayDao;
    private PhotoDao photoDao;
    private FavoriteFoodDao favoriteFoodDao;
    private FavoriteActivityDao favoriteActivityDao;
    private BodyRecordDao bodyRecordDao;
    private MoodDao moodDao;
    private BloodSugarDao bloodSugarDao;
    private BloodPressureDao bloodPressureDao;
    private FavoriteDiagramDao favoriteDiagramDao;

    // Zendesk DAOs
    private VMZendeskCommentDao vmZendeskCommentDao;
    private VMZendeskTicketDao vmZendeskTicketDao;

    /** Cached current profile, loaded lazily by id */
    private Profile profile;
    /**
     * Id taken from the "active_profile" preference, or 0 when that key is unset.
     * getCurrentProfile uses it only while the cached profile is null.
     */
    private int profileId;
    /** Whether profile or anything related to the profile has been modified */
    private boolean profileChanged = false;

    // ----------------------------------------------------------------------------------------------------

    public DatabaseHelper(Context context) {
        // A null cursor factory means the default one. DATABASE_VERSION is compared with the
        // version stored in the file to decide whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        assetManager = context.getAssets();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only loads the id and clears the cache; no query runs until the first
        // getCurrentProfile() call.
        refreshCurrentProfile();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // OrmLite's createTable fails if the table already exists, so this relies on onCreate
        // running only for a new file. Any failure here, including a missing asset or a parse
        // error in the seed steps, lands in the catch below.
        try {
            // Create all tables.
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Plan.class);
            TableUtils.createTable(connectionSource, Activity.class);
            TableUtils.createTable(connectionSource, ActivityLog.class);
            TableUtils.createTable(connectionSource, ActivityPlan.class);
            TableUtils.createTable(connectionSource, ActivityPlanDay.class);
            TableUtils.createTable(connectionSource, ScheduledActivity.class);
            TableUtils.createTable(connectionSource, FoodTreeNode.class);
            TableUtils.createTable(connectionSource, DayFoodLog.class);
            TableUtils.createTable(connectionSource, OwnFood.class);
            TableUtils.createTable(connectionSource, OwnRecipe.class);
            TableUtils.createTable(connectionSource, OwnDiet.class);
            TableUtils.createTable(connectionSource, ScheduledFood.class);
            TableUtils.createTable(connectionSource, OwnDietDay.class);
            TableUtils.createTable(connectionSource, ActiveFood.class);
            TableUtils.createTable(connectionSource, FavoriteFood.class);
            TableUtils.createTable(connectionSource, FavoriteActivity.class);
            TableUtils.createTable(connectionSource, Ingredient.class);
            TableUtils.createTable(connectionSource, BodyRecord.class);
            TableUtils.createTable(connectionSource, Mood.class);
            TableUtils.createTable(connectionSource, BloodSugar.class);
            TableUtils.createTable(connectionSource, BloodPressure.class);
            TableUtils.createTable(connectionSource, FavoriteDiagram.class);
            TableUtils.createTable(connectionSource, Photo.class);

            // Create Zendesk tables
            TableUtils.createTable(connectionSource, VMZendeskTicket.class);
            TableUtils.createTable(connectionSource, VMZendeskComment.class);

            // Fill in default data
            XmlPullParser parser = ParserUtils.newPullParser(assetManager.open("foods.plist"));
            // Seeding runs in a fixed order: foods.plist, then recipe_types.plist, then
            // activities.plist. Each handler is passed this helper to save through, so every table
            // created above must already exist.
            XmlHandler handler = new FoodTreeHandler();
            handler.parseAndSave(parser, this);

            XmlPullParser recipesParser = ParserUtils.newPullParser(assetManager.open("recipe_types.plist"));
            XmlHandler recipesHandler = new RecipeXmlArrayHandler();
            recipesHandler.parseAndSave(recipesParser, this);

            XmlPullParser activityParser = ParserUtils.newPullParser(assetManager.open("activities.plist"));
            XmlHandler activitiesHandler = new ActivitiesHandler();
            activitiesHandler.parseAndSave(activityParser, this);
        } catch (Exception e) {
            // Logged and rethrown unchecked because this override cannot declare checked
            // exceptions. The failure then escapes to whatever code first opened the database.
            Log.e(TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // Any version change is handled by a full wipe. Every table is dropped and onCreate
        // rebuilds and re-seeds, so all user rows, profiles included, are lost.
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        try {
            Log.i(TAG, "Recreating database");
            // The true flag tells dropTable to ignore errors, so a table that is missing from the
            // old file does not stop the remaining drops.
            TableUtils.dropTable(connectionSource, Profile.class, true);
            TableUtils.dropTable(connectionSource, Plan.class, true);
            TableUtils.dropTable(connectionSource, Activity.class, true);
            TableUtils.dropTable(connectionSource, ActivityLog.class, true);
            TableUtils.dropTable(connectionSource, ActivityPlan.class, true);
            TableUtils.dropTable(connectionSource, ActivityPlanDay.class, true);
            TableUtils.dropTable(connectionSource, ScheduledActivity.class, true);
            TableUtils.dropTable(connectionSource, FoodTreeNode.class, true);
            TableUtils.dropTable(connectionSource, DayFoodLog.class, true);
            TableUtils.dropTable(connectionSource, OwnFood.class, true);
            TableUtils.dropTable(connectionSource, OwnRecipe.class, true);
            TableUtils.dropTable(connectionSource, OwnDiet.class, true);
            TableUtils.dropTable(connectionSource, ScheduledFood.class, true);
            TableUtils.dropTable(connectionSource, OwnDietDay.class, true);
            TableUtils.dropTable(connectionSource, ActiveFood.class, true);
            TableUtils.dropTable(connectionSource, FavoriteFood.class, true);
            TableUtils.dropTable(connectionSource, FavoriteActivity.class, true);
            TableUtils.dropTable(connectionSource, Ingredient.class, true);
            TableUtils.dropTable(connectionSource, BodyRecord.class, true);
            TableUtils.dropTable(connectionSource, Mood.class, true);
            TableUtils.dropTable(connectionSource, BloodSugar.class, true);
            TableUtils.dropTable(connectionSource, BloodPressure.class, true);
            TableUtils.dropTable(connectionSource, FavoriteDiagram.class, true);
            TableUtils.dropTable(connectionSource, Photo.class, true);

            // Drop all zendesk tables
            TableUtils.dropTable(connectionSource, VMZendeskTicket.class, true);
            TableUtils.dropTable(connectionSource, VMZendeskComment.class, true);

            // onCreate rethrows its failures unchecked, so a failed rebuild or seed import is not
            // handled by the catch below.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            // An SQLException from the drop phase is only logged and not rethrown, so opening the
            // database continues.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // ---- Profile stuff methods ---------------------------------------------

    /**
     * Get current profile. Will return fake empty profile if profileId is 0 or DB query returns
     * error.
     * <br/>
     * If <code>profileChanged</code> flag is set to <code>true</code>, profile instance returned
     * will be refreshed forcing SQL read.
     *
     * @return Current profile instance
     */
    @Override
    public Profile getCurrentProfile() {
        // Runs on the first call after construction or after refreshCurrentProfile(). It queries
        // by profileId, and a failed query is only logged.
        if (profile == null) {
            try {
                profile = getProfileDao().queryForId(profileId);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Covers both a failed query and a missing row, for example id 0 when no profile has been
        // chosen. The blank Profile is cached, so the row is not queried again until
        // refreshCurrentProfile() clears the cache.
        if (profile == null) {
            profile = new Profile();
        }
        // refreshing profile
        if (profileChanged) {
            // OrmLite's refresh re-reads the row with the cached object's id and overwrites its
            // fields in place, so callers holding this same instance see the new values.
            try {
                getProfileDao().refresh(profile);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // The flag is cleared even when the refresh failed, so each time profileChanged is set
        // causes at most one re-read.
        profileChanged = false;
        return profile;
    }

    /**
     * Returns a copy of the profile cached by getCurrentProfile(), so an editor can change it
     * without touching the current profile until it is saved.
     */
    @Override
    public Profile getCurrentProfileCopy() {
        // Goes through getCurrentProfile(), so any pending profileChanged refresh happens before
        // copying. When there is no stored profile, the copy is blank too.
        Profile p = getCurrentProfile();
        // Only the fields assigned below are carried over; any other Profile field keeps the value
        // a new Profile() gives it. Copying id keeps the copy tied to the same row as the
        // original.
        Profile copy = new Profile();
        copy.id = p.id;
        copy.name = p.name;
        copy.email = p.email;
        copy.password = p.password;
        copy.gender = p.gender;
        copy.birthday = p.birthday;
        copy.height = p.height;
        copy.weight = p.weight;
        copy.measurementSystem = p.measurementSystem;
        copy.lifestyle = p.lifestyle;
        copy.liveSupportEmail = p.liveSupportEmail;
        copy.dropboxActivated = p.dropboxActivated;
        return copy;
    }

    /**
     * Refresh currently selected profile. Invalidates internal profile cache, reads current profile
     * from preferences, etc.
     */
    public void refreshCurrentProfile() {
        // Defaults to 0 when no profile id is stored. Setting profile to null forces the next
        // getCurrentProfile() to query for the new id instead of returning the old object.
        profileId = preferences.getInt("active_profile", 0);
        profile = null;
    }

    // ---- DAO getters -------------------------------------------------------

    public ProfileDao getProfileDao() throws SQLException {
        // Built on the first call and returned on later calls. This DAO and the FoodTreeNode DAO
        // receive only the connection source; every other getter also passes this helper.
        if (profileDao == null) {
            profileDao = new ProfileDaoImpl(getConnectionSource());
        }
        return profileDao;
    }

    public PlanDao getPlanDao() throws SQLException {
        if (planDao == null) {
            // Passes this helper as the second constructor argument. The same create-once,
            // reuse-after pattern repeats in each getter down to the end of this section.
            planDao = new PlanDaoImpl(getConnectionSource(), this);
        }
        return planDao;
    }

    public ActivityLogDao getActivityLogDao() throws SQLException {
        if (activityLogDao == null) {
            activityLogDao = new ActivityLogDaoImpl(getConnectionSource(), this);
        }
        return activityLogDao;
    }

    public ActivityDao getActivityDao() throws SQLException {
        if (activityDao == null) {
            activityDao = new ActivityDaoImpl(getConnectionSource(), this);
        }
        return activityDao;
    }

    public ActivityPlanDao getActivityPlanDao() throws SQLException {
        if (activityPlanDao == null) {
            activityPlanDao = new ActivityPlanDaoImpl(getConnectionSource(), this);
        }
        return activityPlanDao;
    }

    public ActivityPlanDayDao getActivityPlanDayDao() throws SQLException {
        if (activityPlanDayDao == null) {
            activityPlanDayDao = new ActivityPlanDayDaoImpl(getConnectionSource(), this);
        }
        return activityPlanDayDao;
    }

    public ScheduledActivityDao getScheduledActivityDao() throws SQLException {
        if (scheduledActivityDao == null) {
            scheduledActivityDao = new ScheduledActivityDaoImpl(getConnectionSource(), this);
        }
        return scheduledActivityDao;
    }

    public FoodTreeNodeDao getFoodTreeNodeDao() throws SQLException {
        if (foodTreeNodeDao == null) {
            // Gets only the connection source, so this DAO is given no access to the helper or the
            // current profile.
            foodTreeNodeDao = new FoodTreeNodeDaoImpl(getConnectionSource());
        }
        return foodTreeNodeDao;
    }

    public DayFoodLogDao getDayFoodLogDao() throws SQLException {
        if (dayFoodLogDao == null) {
            dayFoodLogDao = new DayFoodLogDaoImpl(getConnectionSource(), this);
        }
        return dayFoodLogDao;
    }

    public OwnRecipeDao getOwnRecipeDao() throws SQLException {
        if (ownRecipeDao == null) {
            ownRecipeDao = new OwnRecipeDaoImpl(getConnectionSource(), this);
        }
        return ownRecipeDao;
    }

    public IngredientDao getIngredientDao() throws SQLException {
        if (ingredientDao == null) {
            ingredientDao = new IngredientDaoImpl(getConnectionSource(), this);
        }
        return ingredientDao;
    }

    public OwnFoodDao getOwnFoodDao() throws SQLException {
        if (ownFoodDao == null) {
            ownFoodDao = new OwnFoodDaoImpl(getConnectionSource(), this);
        }
        return ownFoodDao;
    }

    public ActiveFoodDao getActiveFoodDao() throws SQLException {
        if (activeFoodDao == null) {
            activeFoodDao = new ActiveFoodDaoImpl(getConnectionSource(), this);
        }
        return activeFoodDao;
    }

    public OwnDietDao getOwnDietDao() throws SQLException {
        if (ownDietDao == null) {
            ownDietDao = new OwnDietDaoImpl(getConnectionSource(), this);
        }
        return ownDietDao;
    }

    public ScheduledFoodDao getScheduledFoodDao() throws SQLException {
        if (scheduledFoodDao == null) {
            scheduledFoodDao = new ScheduledFoodDaoImpl(getConnectionSource(), this);
        }
        return scheduledFoodDao;
    }

    public OwnDietDayDao getOwnDietDayDao() throws SQLException {
        if (ownDietDayDao == null) {
            ownDietDayDao = new OwnDietDayDaoImpl(getConnectionSource(), this);
        }
        return ownDietDayDao;
    }

    public PhotoDao getPhotoDao() throws SQLException {
        if (photoDao == null) {
            photoDao = new PhotoDaoImpl(getConnectionSource(), this);
        }
        return photoDao;
    }

    public FavoriteFoodDao getFavoriteFoodDao() throws SQLException {
        if (favoriteFoodDao == null) {
            favoriteFoodDao = new FavoriteFoodDaoImpl(getConnectionSource(), this);
        }
        return favoriteFoodDao;
    }

    public FavoriteActivityDao getFavoriteActivityDao() throws SQLException {
        if (favoriteActivityDao == null) {
            favoriteActivityDao = new FavoriteActivityDaoImpl(getConnectionSource(), this);
        }
        return favoriteActivityDao;
    }

    public BodyRecordDao getBodyRecordDao() throws SQLException {
        if (bodyRecordDao == null) {
            bodyRecordDao = new BodyRecordDaoImpl(getConnectionSource(), this);
        }
        return bodyRecordDao;
    }

    public MoodDao getMoodDao() throws SQLException {
        if (moodDao == null) {
            moodDao = new MoodDaoImpl(getConnectionSource(), this);
        }
        return moodDao;
    }

    public BloodSugarDao getBloodSugarDao() throws SQLException {
        if (bloodSugarDao == null) {
            bloodSugarDao = new BloodSugarDaoImpl(getConnectionSource(), this);
        }
        return bloodSugarDao;
    }

    public BloodPressureDao getBloodPressureDao() throws SQLException {
        if (bloodPressureDao == null) {
            bloodPressureDao = new BloodPressureDaoImpl(getConnectionSource(), this);
        }
        return bloodPressureDao;
    }

    public FavoriteDiagramDao getFavoriteDiagramDao() throws SQLException {
        if (favoriteDiagramDao == null) {
            favoriteDiagramDao = new FavoriteDiagramDaoImpl(getConnectionSource(), this);
        }
        return favoriteDiagramDao;
    }

    /**
     * return the Zendesk's Ticket DAO
     *
     * @return VMZendeskTicketDao
     * @throws SQLException
     */
    public VMZendeskTicketDao getVmZendeskTicketDao() throws SQLException {
        // Same lazy pattern, over the VMZendeskTicket table created near the end of onCreate; it
        // shares this helper's connection source with every other DAO.
        if (vmZendeskTicketDao == null) {
            vmZendeskTicketDao = new VMZendeskTicketDaoImpl(getConnectionSource(), this);
        }
        return vmZendeskTicketDao;
    }

    /**
     * return the Zendesk's Comment DAO
     *
     * @return VMZendeskCommentDao
     * @throws SQLException
     */
    public VMZendeskCommentDao getVmZendeskCommentDao() throws SQLException {
        if (vmZendeskCommentDao == null) {
            vmZendeskCommentDao = new VMZendeskCommentDaoImpl(getConnectionSource(), this);
        }
        return vmZendeskCommentDao;
    }

    // ------------------------------------------------------------------------

    private void importActivities(final SQLiteDatabase database, ConnectionSource connectionSource)
            throws SQLException {
        try {
            // readFile joins trimmed lines with no separator, then the text is cut on ';'. For
            // example "A;\n  B;\n" becomes "A;B;" and splits into "A" and "B", because
            // String.split drops trailing empty strings.
            final String[] statements = readFile(assetManager.open(SQL_ACTIVITIES)).split(";");
            // Statements execute inside TransactionManager.callInTransaction. An exception from
            // any statement stops the loop and surfaces as a failure of this method.
            TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (String statement : statements) {
                        // Skips empty pieces that sit between consecutive semicolons, for example
                        // the middle of "A;;B".
                        if (statement.length() == 0) continue;
                        database.execSQL(statement);
                    }
                    return null;
                }
            });
        } catch (IOException e) {
            // An asset read failure is rethrown as SQLException, so callers handle one exception
            // type for both reading and executing.
            throw new SQLException(e);
        }
    }

    private String readFile(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is trimmed and appended without a newline, so indentation disappears and a
            // statement spread over several lines is rejoined into one string.
            builder.append(line.trim());
        }
        // Closing the BufferedReader also closes the InputStreamReader and the asset stream passed
        // in.
        reader.close();
        return builder.toString();
    }

}
