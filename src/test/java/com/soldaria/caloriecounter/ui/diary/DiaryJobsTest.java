/*
 * Drives the Diary tab under Robolectric as a user would, and in one test the Food tab's photo
 * screen, then checks what the screens show and what DatabaseHelper's DAOs return afterwards.
 * setUp only takes the helper. Each test first calls useProfile with a measurement system, then
 * opens a fresh TabsActivity through open(), which records every controller so tearDown can
 * destroy them all before the helper is released. Photos come in through two helpers:
 * hostGalleryHolds writes a small JPEG to external storage and registers its path with
 * HostGallery, and addFromHostGallery answers the screen's pick request with a content URI. The
 * helpers at the end read views by id and assert that each exists.
 */
package com.soldaria.caloriecounter.ui.diary;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.click;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.HostGallery;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.db.masterdata.MoodType;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;
import com.soldaria.caloriecounter.share.facebook.FacebookActivity;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.food.FoodSearchFragment;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.TimeUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The jobs of the Diary tab, each run from the main screen's Diary tab as a user would, then the
 * faults found in the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {
    static {
        // The gallery's selection as the platform makes it: after layout, with the selected view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private Application app;
    private DatabaseHelper helper;
    private Profile profile;
    private TabsActivity activity;
    /**
     * Every controller made through open(), so tearDown can destroy each screen a test opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The one-argument getHelper returns the base helper type, hence the cast.
        helper = (DatabaseHelper) OpenHelperManager.getHelper(app);
    }

    @After
    public void tearDown() {
        // Closed screens hand their database helper back, so the next test opens its own.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        OpenHelperManager.releaseHelper();
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void bmiOfTheDay() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        // The label reads 62.5 / (1.68 x 1.68) = 62.5 / 2.8224, about 22.14, shown as 22.1.
        openDiary();
        // 62.5 kg / 1.68 m squared
        assertEquals("22.1 (normal)", text(R.id.labelValue));

        // A body record of the day wins over the profile.
        BodyRecord record = new BodyRecord();
        record.date = new Date();
        record.weight = 80f;
        record.height = 168f;
        // Today's record of 80 kg gives 80 / 2.8224, about 28.34, shown as 28.3.
        helper.getBodyRecordDao().createOrUpdate(record);
        // A new TabsActivity is opened so the label is worked out again with the record.
        openDiary();
        assertEquals("28.3 (overweight)", text(R.id.labelValue));
    }

    @Test
    public void bodyTrackerStoresTodayAndTheNextDayStartsFromIt() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        openDiary();
        click(activity, R.id.bodytrackerButton);
        assertEquals("kg", unitOf(R.id.weightEdit));

        // Each enter presses Done, and the DAO reads below show that each value is stored at once.
        enter(R.id.weightEdit, "61.8");
        enter(R.id.waistEdit, "70");
        enter(R.id.hipsEdit, "95");

        BodyRecord today = helper.getBodyRecordDao().findByDate(new Date());
        assertEquals(61.8f, today.weight, 0.001f);
        assertEquals(70f, today.waist, 0.001f);
        assertEquals(95f, today.hips, 0.001f);
        // Height was not entered; it comes from the profile's 168.
        assertEquals(168f, today.height, 0.001f);

        // The next day shows the previous day's values, formatted as floats with one decimal.
        click(activity, R.id.nextButton);
        assertEquals("61.8", valueOf(R.id.weightEdit));
        assertEquals("70.0", valueOf(R.id.waistEdit));
        assertEquals("95.0", valueOf(R.id.hipsEdit));
        // Shown, not stored, until a value is edited.
        assertNull(helper.getBodyRecordDao().findByDate(TimeUtils.addDay(new Date(), 1)));
    }

    @Test
    public void bodyTrackerInImperialUnitsStoresMetric() throws Exception {
        useProfile(MeasurementSystem.IMPERIAL);
        openDiary();
        click(activity, R.id.bodytrackerButton);
        assertEquals("lb", unitOf(R.id.weightEdit));
        assertEquals("in", unitOf(R.id.waistEdit));
        // 168 cm is about 66.1 in, which is 5 ft 6 in.
        assertEquals("5'6", valueOf(R.id.heightText));
        // 62.5 kg / 0.45359 is about 137.79 lb.
        assertEquals("137.79", valueOf(R.id.weightEdit));

        enter(R.id.weightEdit, "136.2");
        enter(R.id.waistEdit, "28");

        BodyRecord today = helper.getBodyRecordDao().findByDate(new Date());
        // 136.2 lb x 0.45359 is about 61.78 kg, and 28 in x 2.54 = 71.12 cm, so the record holds
        // metric values.
        assertEquals(61.78f, today.weight, 0.01f);
        assertEquals(71.12f, today.waist, 0.01f);
    }

    @Test
    public void bloodPressureIsListedAndATapRemovesIt() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        openDiary();
        click(activity, R.id.healthButton);
        click(activity, R.id.blood_pressure_button);
        // The list's footer opens the form for a new reading.
        clickFooter();

        ((TextView) find(R.id.blood_pressure_high)).setText("120");
        ((TextView) find(R.id.blood_pressure_low)).setText("80");
        click(activity, R.id.time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("08:00", text(R.id.time));
        // OK stores the reading with the picked 08:00 as the time of its date.
        click(activity, R.id.ok_button);

        List<BloodPressure> stored = helper.getBloodPressureDao().findByDate(new Date());
        assertEquals(1, stored.size());
        assertEquals(120, stored.get(0).high);
        assertEquals(80, stored.get(0).low);
        assertEquals(8, hourOf(stored.get(0).date));
        TwoLinesListItem row = row(list(), 0);
        assertEquals("120 / 80", row.getPrimaryTextView().getText().toString());
        assertEquals("08:00", row.getSecondaryTextView().getText().toString());

        // Tapping a row removes the reading from both the database and the list.
        clickRow(list(), 0);
        assertTrue(helper.getBloodPressureDao().findByDate(new Date()).isEmpty());
        // Only the add footer is left.
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void bloodSugarIsListed() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        addBloodSugar("5.4");
        assertEquals(5.4f, helper.getBloodSugarDao().findByDate(new Date()).get(0).sugar, 0.001f);
        assertEquals("5.4", row(list(), 0).getPrimaryTextView().getText().toString());
    }

    @Test
    public void bloodSugarInMgPerDlIsStoredInMmol() throws Exception {
        useProfile(MeasurementSystem.IMPERIAL);
        addBloodSugar("97");
        // 97 mg/dL / 18 is about 5.39 mmol/L, inside the 0.02 margin, and the list shows it back
        // in mg/dL as 97.0.
        assertEquals(5.4f, helper.getBloodSugarDao().findByDate(new Date()).get(0).sugar, 0.02f);
        assertEquals("97.0", row(list(), 0).getPrimaryTextView().getText().toString());
    }

    @Test
    public void bloodSugarOfALoneDecimalPointIsNotStored() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        addBloodSugar(".");
        assertTrue(helper.getBloodSugarDao().findByDate(new Date()).isEmpty());
        // The form is still open, since its OK button can still be found.
        assertNotNull(find(R.id.ok_button));
    }

    @Test
    public void moodIsStoredForTheChart() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        openDiary();
        click(activity, R.id.healthButton);
        click(activity, R.id.mood_button);
        click(activity, R.id.mood_bad);

        // Choosing a mood swaps its image to the active one and shows the others as inactive.
        assertEquals(R.drawable.mood_bad_active, drawableOf(R.id.mood_bad));
        assertEquals(R.drawable.mood_good_inactive, drawableOf(R.id.mood_good));
        assertSame(MoodType.BAD, helper.getMoodDao().findByDate(new Date()).type);
        // What the mood chart reads: the moods of its date range, by type ordinal.
        List<Mood> moods = helper.getMoodDao().findByDateRange(new Date(), new Date());
        assertEquals(1, moods.size());
        // BAD's ordinal is 0, the value the chart reads for it.
        assertEquals(0, moods.get(0).type.ordinal());
    }

    @Test
    public void photoFromTheGalleryIsStoredRedatedSharedAndDeleted() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        File picked = hostGalleryHolds("beach.jpg");
        openDiary();
        click(activity, R.id.photosButton);
        // With no photos the gallery holds only the add cell.
        assertEquals(1, gallery().getCount());

        addFromHostGallery();

        File stored = new File(PathUtils.getImagesDirectory(profile), "beach.jpg");
        assertTrue(stored.exists());
        // The file is copied into the profile's images directory under its own name, with the same
        // length.
        assertEquals(picked.length(), stored.length());
        List<Photo> photos = helper.getPhotoDao().getPhotos(PhotoType.DIARY);
        assertEquals(1, photos.size());
        assertEquals("beach.jpg", photos.get(0).photoUrl);
        // One photo gives three cells: add, photo, add. Cell 1 is the photo, shown with today's
        // date.
        assertEquals(3, gallery().getCount());
        assertEquals(Constants.PHOTO_DATE_FORMAT.format(new Date()), cellDate(1));

        // The date change goes both to the stored creation date and to the cell label.
        shadowOf(activity).clickMenuItem(R.id.change_photo_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, Calendar.JANUARY, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05.01.26", Constants.PHOTO_DATE_FORMAT.format(
                helper.getPhotoDao().getPhotos(PhotoType.DIARY).get(0).creationDate));
        assertEquals("05.01.26", cellDate(1));

        shadowOf(activity).clickMenuItem(R.id.share_photo);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("file://" + stored.getPath(), share.getStringExtra(FacebookActivity.EXTRA_PICTURE_URL));
        // Opened through open(), so tearDown destroys it too.
        FacebookActivity shareScreen = open(Robolectric.buildActivity(FacebookActivity.class, share));
        // The share message starts with the photo's date.
        assertTrue(((TextView) shareScreen.findViewById(R.id.message)).getText().toString().startsWith("05.01.26 "));

        click(activity, R.id.deletePhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(helper.getPhotoDao().getPhotos(PhotoType.DIARY).isEmpty());
        // Deleting the photo removes the copied file as well, and the gallery drops back to the
        // single add cell.
        assertFalse(stored.exists());
        assertEquals(1, gallery().getCount());
    }

    @Test
    public void theSameGalleryPhotoPickedTwiceKeepsItsOwnFileWhenOneIsDeleted() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        hostGalleryHolds("beach.jpg");
        openDiary();
        click(activity, R.id.photosButton);
        addFromHostGallery();
        // The same source file is picked twice, so two records are made.
        addFromHostGallery();

        click(activity, R.id.deletePhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Photo> photos = helper.getPhotoDao().getPhotos(PhotoType.DIARY);
        assertEquals(1, photos.size());
        // The remaining record's file must still exist after the other record is deleted.
        assertTrue(new File(PathUtils.getImagesDirectory(profile), photos.get(0).photoUrl).exists());
    }

    @Test
    public void foodSearchPhotosStayApartFromDiaryPhotos() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        Photo diaryPhoto = new Photo();
        diaryPhoto.photoUrl = "waist.jpg";
        diaryPhoto.creationDate = new Date();
        diaryPhoto.type = PhotoType.DIARY;
        // Stored straight into the DAO as a diary photo, so it must not appear in the food
        // gallery.
        helper.getPhotoDao().createOrUpdate(diaryPhoto);
        hostGalleryHolds("soup.jpg");

        openTab("food");
        click(activity, R.id.breakfastButton);
        // Breakfast opens FoodSearchFragment; the wait ends once it is the tab's content.
        waitUntil("food search", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.realtabcontent) instanceof FoodSearchFragment);
        click(activity, R.id.photosButton);
        // Only the add cell shows: the diary photo is not in the food gallery.
        assertEquals(1, gallery().getCount());
        addFromHostGallery();

        List<Photo> food = helper.getPhotoDao().getPhotos(PhotoType.FOOD);
        assertEquals(1, food.size());
        assertEquals("soup.jpg", food.get(0).photoUrl);
        assertEquals(3, gallery().getCount());
        List<Photo> diary = helper.getPhotoDao().getPhotos(PhotoType.DIARY);
        assertEquals(1, diary.size());
        assertEquals("waist.jpg", diary.get(0).photoUrl);
    }

    // ---- faults in the rules the jobs rest on -------------------------------------------------

    /**
     * With one photo the gallery shows it between two add cells; with an add cell selected, the
     * delete button must not offer to delete the photo the user no longer sees.
     */
    @Test
    public void addCellBesideASinglePhotoHoldsNoPhoto() throws Exception {
        useProfile(MeasurementSystem.METRIC);
        Photo photo = new Photo();
        photo.photoUrl = "one.jpg";
        photo.creationDate = new Date();
        photo.type = PhotoType.DIARY;
        helper.getPhotoDao().createOrUpdate(photo);
        openDiary();
        click(activity, R.id.photosButton);
        // Selection starts on the photo cell at position 1.
        assertEquals(1, gallery().getSelectedItemPosition());

        click(activity, R.id.leftPhoto);
        assertEquals(0, gallery().getSelectedItemPosition());
        // Kept so the check below can tell whether Delete opened a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, R.id.deletePhoto);
        // The same latest dialog means Delete opened nothing while an add cell was selected.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(gallery().getSelectedItem());
        assertEquals(1, helper.getPhotoDao().getPhotos(PhotoType.DIARY).size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private void useProfile(MeasurementSystem system) throws Exception {
        profile = new Profile();
        profile.name = "Anna";
        profile.gender = Gender.FEMALE;
        Calendar birthday = Calendar.getInstance();
        birthday.set(1990, Calendar.MAY, 1);
        profile.birthday = birthday.getTime();
        profile.height = 168f;
        profile.weight = 62.5f;
        profile.measurementSystem = system;
        profile.lifestyle = Lifestyle.MOSTLY_SEATED;
        helper.getProfileDao().create(profile);
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(app), profile);
        // The profile is stored, saved to preferences and refreshed in the helper before any
        // screen opens.
        helper.refreshCurrentProfile();
    }

    /** Opens the main screen and taps its Diary tab. */
    private void openDiary() {
        openTab("diary");
        assertNotNull(find(R.id.bmiView));
    }

    private void openTab(String tag) {
        // Each call builds a new TabsActivity. Earlier ones stay open until tearDown destroys
        // them.
        activity = open(Robolectric.buildActivity(TabsActivity.class));
        // Robolectric's TabHost keeps its tabs out of the TabWidget, so the tab is picked by tag
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
    }

    /** The add cell offers camera and gallery; the host answers the gallery's pick. */
    private void addFromHostGallery() {
        // Cell 0 is always an add cell. It opens a choice dialog, and item 1 of that dialog is the
        // gallery.
        clickCell(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The pick is the request the screen started for a result, so its action must be
        // ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The URI is handed back as the gallery's answer; HostGallery resolves it to the
        // registered file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/17")));
        idle();
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Recorded before setup, so tearDown destroys the screen.
        opened.add(controller);
        return controller.setup().get();
    }

    private void addBloodSugar(String value) {
        openDiary();
        click(activity, R.id.healthButton);
        click(activity, R.id.blood_sugar_button);
        clickFooter();
        ((EditText) find(R.id.blood_sugar)).setText(value);
        click(activity, R.id.ok_button);
    }

    /**
     * The gallery app of the host: it answers the media query for a picked image with the path of
     * a file it keeps on the external storage.
     */
    private File hostGalleryHolds(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The DCIM folder is made if it is missing; an 8 x 6 RGB image is then written to it as a
        // JPEG.
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        HostGallery.holds(file.getPath());
        return file;
    }

    private View find(int id) {
        View view = activity.findViewById(id);
        // The resource entry name is the failure message, so a missing view is named.
        assertNotNull(app.getResources().getResourceEntryName(id), view);
        return view;
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private String valueOf(int paramId) {
        // Each parameter row holds its editable value in a child view with id value.
        return ((EditText) find(paramId).findViewById(R.id.value)).getText().toString();
    }

    private String unitOf(int paramId) {
        return ((TextView) find(paramId).findViewById(R.id.metric_unit)).getText().toString();
    }

    /** Types a value and presses Done on the keyboard. */
    private void enter(int paramId, String value) {
        EditText edit = (EditText) find(paramId).findViewById(R.id.value);
        edit.setText(value);
        // Done on the keyboard is what makes the screen take the typed value.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private int drawableOf(int id) {
        // The shadow reports the drawable resource id the image was made from.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private ListView list() {
        return (ListView) find(android.R.id.list);
    }

    /** The "add" footer ends the list. */
    private void clickFooter() {
        // The add footer is the adapter's last position.
        clickRow(list(), list().getAdapter().getCount() - 1);
    }

    private void clickRow(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // Passes a freshly built row view and the adapter's item id, as a real tap would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    private TwoLinesListItem row(ListView list, int position) {
        return (TwoLinesListItem) list.getAdapter().getView(position, null, list);
    }

    private static int hourOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY in the default time zone, the zone the picker's 08:00 was set in.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private Gallery gallery() {
        return (Gallery) find(R.id.photoGallery);
    }

    private void clickCell(int position) {
        Gallery gallery = gallery();
        // The position doubles as the item id.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
        idle();
    }

    private String cellDate(int position) {
        Gallery gallery = gallery();
        // A freshly built cell view, so the label reflects the adapter's current data.
        View cell = gallery.getAdapter().getView(position, null, gallery);
        return ((TextView) cell.findViewById(R.id.photo_date)).getText().toString();
    }
}
