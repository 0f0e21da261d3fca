/*
 * Reads and soft-deletes Activity rows on top of the profile-aware base DAO. Both finders skip
 * rows flagged removed and order by name in SQL, and findAllSorted then re-sorts in memory with
 * NAME_COMPARATOR. delete never drops a row; it only sets that removed flag.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Activity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ActivityDaoImpl extends ProfileAwareDaoImpl<Activity, Integer> implements ActivityDao {
    public static final Pattern ALPHABET_PATTERN = Pattern.compile("^[a-zA-Z0-9].*");
    public static final Pattern PUNCTUATION_PATTERN = Pattern.compile("^\\p{Punct}.*");
    /**
     * Puts names that start with a punctuation character after all others and otherwise compares
     * case-insensitively; "#run" against "Walk" returns 1, so "#run" sorts last. Both names must
     * be non-null because the matcher and compareToIgnoreCase dereference them.
     */
    public static final Comparator<Activity> NAME_COMPARATOR = new Comparator<Activity>() {
        @Override public int compare(final Activity activityLeft, final Activity activityRight) {
            Boolean isPunctuationLeft = PUNCTUATION_PATTERN.matcher(activityLeft.name.toUpperCase()).matches();
            Boolean isPunctuationRight = PUNCTUATION_PATTERN.matcher(activityRight.name.toUpperCase()).matches();

            // symbols fall down
            if (isPunctuationLeft && !isPunctuationRight) {
                return 1;
            } else if (!isPunctuationLeft && isPunctuationRight) {
                return -1;
            }

            // compare names
            return activityLeft.name.compareToIgnoreCase(activityRight.name);
        }
    };

    public ActivityDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, Activity.class, profileProvider);
    }

    @Override
    public List<Activity> findAllSorted() throws SQLException {
        List<Activity> activitiesFiltered = null;
        final QueryBuilder<Activity, Integer> queryBuilder = queryBuilder();
        final Where<Activity, Integer> where = queryBuilder.where();
        // The removed filter is ANDed onto whatever clause withProfileOrEmpty leaves on the where
        // builder.
        withProfileOrEmpty(where)
                .and().eq("removed", false);
        queryBuilder.orderBy("name", true);
        activitiesFiltered = query(queryBuilder.prepare());
        // Collections.sort is stable, so activities the comparator ties keep their SQL name order.
        Collections.sort(activitiesFiltered, NAME_COMPARATOR);

        return activitiesFiltered;
    }

    @Override
    public List<Activity> findAllFavorites(FavoriteActivityDao favoriteActivityDao) throws SQLException {
        List<Activity> result = null;
        final QueryBuilder<Activity, Integer> queryBuilder = queryBuilder();
        // Favorite ids are read first and become the IN list; removed activities among them are
        // still excluded.
        final List<Integer> ids = favoriteActivityDao.findActivitiesIds();
        final Where<Activity, Integer> where = queryBuilder.where();
        where.eq("removed", false).and().in("id", ids);
        queryBuilder.orderBy("name", true);
        result = query(queryBuilder.prepare());
        return result;
    }

    @Override
    public int delete(final Activity data) throws SQLException {
        // Soft delete: the row is kept with removed set to true, which both finders filter out,
        // and the return value is fixed at 1 whatever update reports.
        data.removed = true;
        update(data);
        return 1;
    }
}
