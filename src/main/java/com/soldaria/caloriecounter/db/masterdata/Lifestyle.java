/*
 * Lists four activity levels, each tied to a localized name string resource. Deprecated helpers
 * convert between a constant and its position in a display list.
 */
package com.soldaria.caloriecounter.db.masterdata;

import android.content.res.Resources;

import com.soldaria.caloriecounter.R;

public enum Lifestyle implements Named {
    SEATED_ALL_DAY(R.string.seated_all_day),
    MOSTLY_SEATED(R.string.mostly_seated),
    STANDING_WORK(R.string.standing_work),
    HIGHLY_ACTIVE(R.string.highly_active);

    private int nameResId;

    private Lifestyle(int nameResId) {
        this.nameResId = nameResId;
    }

    @Override
    public int getNameResId() {
        return nameResId;
    }

    /**
     * The index follows declaration order, so SEATED_ALL_DAY is 0 and HIGHLY_ACTIVE is 3. Null
     * gives -1.
     */
    @Deprecated
    public static int getIndexOf(Lifestyle lifestyle) {
        Lifestyle[] lifestyles = Lifestyle.values();
        for (int i = 0; i < lifestyles.length; i++) {
            if (lifestyles[i].equals(lifestyle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the labels in declaration order, so label i pairs with the index that getIndexOf
     * returns for the same constant.
     */
    @Deprecated
    public static CharSequence[] createLifestylesArray(Resources resources) {
        Lifestyle[] genders = Lifestyle.values();
        CharSequence[] result = new CharSequence[genders.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = resources.getString(genders[i].getNameResId());
        }
        return result;
    }
}
