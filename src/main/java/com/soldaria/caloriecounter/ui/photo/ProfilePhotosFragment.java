/*
 * Shows the current profile's photos of one PhotoType in a Gallery strip, with a large preview of
 * the selected photo, and lets the user add, delete, share or re-date photos. onCreate reads the
 * type and builds the image paths; onCreateView wires the views, gets the DAO and calls
 * reloadPhotos, which queries the photos and swaps in a fresh PhotoAdapter on the UI thread.
 * Tapping an add cell opens a camera/gallery chooser, and the result comes back through
 * onReceiveActivityResult. It then either moves the camera's temp file (on a worker thread) or
 * copies the picked file into the images directory. After that createPhotoRecord stores the row
 * and reloads the strip.
 */
package com.soldaria.caloriecounter.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.PhotoDao;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;
import com.soldaria.caloriecounter.util.ActivityStarter;
import com.soldaria.caloriecounter.util.FileUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.imageloader.ImageLoader;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfilePhotosFragment extends TabFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {
    public final static String TAG = ProfilePhotosFragment.class.getSimpleName();
    /**
     * These values are added directly to the selected gallery position in navigate, so they must
     * stay at +1 and -1.
     */
    private static final int NAVIGATE_RIGHT = 1;
    private static final int NAVIGATE_LEFT = -1;
    /**
     * Photo from the camera
     */
    private static final int TAKE_PHOTO_CODE = 5;
    /**
     * Photo from gallery
     */
    private static final int TAKE_IMAGE_CODE = 6;
    private ImageButton deletePhoto;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private Gallery gallery;
    private ImageView currentPhoto;
    private PhotoDao photoDao;
    private ImageLoader imageLoader;
    private String imagesDirectory;
    private String url;
    /**
     * The type picks the layout, filters which photos are loaded and is stamped on new records;
     * DIARY is used when no type argument is supplied.
     */
    private PhotoType photoType = PhotoType.DIARY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            photoType = (PhotoType) args.get("com.soldaria.caloriecounter.extra.PHOTO_TYPE");
            photoType = photoType == null ? PhotoType.DIARY : photoType;
        }

        setHasOptionsMenu(true);

        imageLoader = ImageLoader.getInstance(getActivity());
        imagesDirectory = PathUtils.getImagesDirectory(getHelper().getCurrentProfile()).toString();
        url = String.format("file://%1$s", imagesDirectory);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_photo, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // For add cells the adapter returns null from getItem, so delete, share and change-date
        // are hidden whenever an add cell is selected.
        Photo photo = (Photo) gallery.getSelectedItem();
        if (photo != null) {
            menu.findItem(R.id.delete_photo).setVisible(true);
            menu.findItem(R.id.share_photo).setVisible(true);
            menu.findItem(R.id.change_photo_date).setVisible(true);
        } else {
            menu.findItem(R.id.delete_photo).setVisible(false);
            menu.findItem(R.id.share_photo).setVisible(false);
            menu.findItem(R.id.change_photo_date).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            final Photo photo = (Photo) gallery.getSelectedItem();
            if (photo != null) {
                switch (item.getItemId()) {
                    case R.id.share_photo:
                        String imgUrl = String.format("%1$s/%2$s", url, photo.photoUrl);
                        // The share target receives the photo's file URL and its creation date
                        // formatted as dd.MM.yy HH:mm.
                        ActivityStarter.startFacebookActivity(getActivity(), imgUrl,
                                new SimpleDateFormat("dd.MM.yy HH:mm").format(photo.creationDate));
                        break;
                    case R.id.delete_photo:
                        deletePhoto();
                        break;
                    case R.id.change_photo_date:
                        // The calendar is seeded from the photo's date and onDateSet only changes
                        // year, month and day, so the time of day is kept; for example 14:30 on 3
                        // May moved to 10 June stays at 14:30.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(photo.creationDate);
                        Dialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                photo.creationDate = calendar.getTime();
                                try {
                                    photoDao.createOrUpdate(photo);
                                } catch (SQLException e) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                                reloadPhotos(true);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dateDialog.show();
                        break;
                }
            }
        }
        // False is returned in every case, so the menu event is never reported as consumed here.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        int fragmentLayout;
        // Any type other than DIARY uses the profile photos layout.
        if (photoType == PhotoType.DIARY) {
            fragmentLayout = R.layout.fragment_diary_photos;
        } else {
            fragmentLayout = R.layout.fragment_profile_photos;
        }

        View root = inflateView(inflater, fragmentLayout, container, false);
        gallery = (Gallery) root.findViewById(R.id.photoGallery);
        currentPhoto = (ImageView) root.findViewById(R.id.currentPhoto);
        leftButton = (ImageButton) root.findViewById(R.id.leftPhoto);
        rightButton = (ImageButton) root.findViewById(R.id.rightPhoto);
        deletePhoto = (ImageButton) root.findViewById(R.id.deletePhoto);
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(NAVIGATE_LEFT);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(NAVIGATE_RIGHT);
            }
        });

        try {
            // If this throws, photoDao stays null; reloadPhotos then shows an empty strip, but the
            // delete, re-date and add paths still call it.
            photoDao = getHelper().getPhotoDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(this);
        // With fling callbacks off, onItemSelected, which loads the full-size preview, fires only
        // once a fling settles rather than for every cell passed.
        gallery.setCallbackDuringFling(false);

        reloadPhotos(false);
        return root;
    }

    /**
     * The query runs on the calling thread, but the adapter swap is posted to the UI thread
     * because the camera path reaches here from a worker thread via createPhotoRecord.
     */
    private void reloadPhotos(final boolean scrollToLast) {
        final List<Photo> photos = new ArrayList<Photo>();
        if (photoDao != null) {
            try {
                photos.addAll(photoDao.getPhotos(photoType));
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gallery.setAdapter(new PhotoAdapter(photos, getActivity(),
                        getHelper().getCurrentProfile()));
                // With one photo the cells are add, photo, add, so position 1 is the photo. With
                // scrollToLast, size - 1 is the last photo rather than the trailing add cell; for
                // example 4 photos select position 3 of 5.
                if (photos.size() == 1) {
                    gallery.setSelection(1);
                } else if (scrollToLast && !photos.isEmpty()) {
                    gallery.setSelection(photos.size() - 1);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAdapter.ViewHolder holder = (PhotoAdapter.ViewHolder) view.getTag();
        // Only add cells, whose holder has no photo, open the chooser; the fragment's onClick
        // receives the index of the chosen entry.
        if (holder != null && holder.photo == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.get_photo, this);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a photo cell loads its full image into the preview, and selecting an add cell
        // hides the preview.
        PhotoAdapter.ViewHolder holder = (PhotoAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            Photo photo = holder.photo;
            if (photo != null) {
                String imgUrl = String.format("%1$s/%2$s", url, photo.photoUrl);
                currentPhoto.setTag(imgUrl);
                imageLoader.displayImage(imgUrl, currentPhoto);
                currentPhoto.setVisibility(View.VISIBLE);
            } else {
                currentPhoto.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The indexes follow the order of the entries in R.array.get_photo.
        switch (which) {
            case 0: //camera
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its output to the fixed temp file, which saveFile later
                // renames into the images directory.
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
                // Started from the host activity, so the result is delivered to the activity and
                // reaches this fragment through onReceiveActivityResult.
                getActivity().startActivityForResult(photoIntent, TAKE_PHOTO_CODE);
                break;
            case 1: //gallery
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(galleryIntent, TAKE_IMAGE_CODE);
                break;
        }
    }

    /**
     * This can run on the camera worker thread or the UI thread; the new record is always dated
     * now and tagged with the current photo type.
     */
    private void createPhotoRecord(String photoName) {
        Photo photo = new Photo();
        photo.photoUrl = photoName;
        photo.creationDate = new Date();
        photo.type = photoType;

        try {
            photoDao.createOrUpdate(photo);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        reloadPhotos(true);
    }

    @Override
    public void onReceiveActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    // The file move, and the bitmap compression fallback, run off the UI thread;
                    // createPhotoRecord and the reload follow on that same thread.
                    new Thread() {
                        public void run() {
                            String photoName = saveFile(data);
                            if (photoName != null) {
                                createPhotoRecord(photoName);
                            }
                        }
                    }.start();
                    break;
                case TAKE_IMAGE_CODE:
                    Uri selectedImage = data.getData();
                    // Resolves the picked content URI to a file path through the DATA column, then
                    // copies that file into the profile's images directory under its original
                    // name, prefixed with a millisecond timestamp when that name is taken. A null
                    // cursor means the URI could not be queried.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);

                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // If the cursor is empty or lacks the DATA column, the path is null and
                        // the pick is silently ignored.
                        String imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();

                        if (imagePath != null && imagePath.length() > 0) {
                            try {
                                File newFile = new File(PathUtils.getImagesDirectory(getHelper().getCurrentProfile()), new File(imagePath).getName());
                                if (newFile.exists()) {
                                    newFile = new File(newFile.getParentFile(), System.currentTimeMillis() + "_" + newFile.getName());
                                }
                                FileUtils.copyFile(new File(imagePath), newFile);
                                createPhotoRecord(newFile.getName());
                            } catch (IOException e) {
                                Log.e(TAG, "unable to copy file", e);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.unsupported_image), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The main path renames the camera's temp file to image_<millis>.jpg and returns that name, or
     * null if the rename returns false. The fallback runs only when an exception is thrown; it
     * writes the "data" bitmap extra as a quality-100 JPEG instead.
     */
    private String saveFile(Intent data) {
        String photoName = null;
        File tempFile = getTempFile();
        try {
            File imageDirectory = getImagesDirectory();
            if (!imageDirectory.exists()) {
                // mkdir creates only the last directory level.
                imageDirectory.mkdir();
            }

            File photoFile = new File(imageDirectory, "image_" + System.currentTimeMillis() + ".jpg");
            boolean success = tempFile.renameTo(photoFile);

            if (success) {
                photoName = photoFile.getName();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            if (data != null) {
                try {
                    File path = getImagesDirectory();
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    File photoFile = new File(path, "image_" + System.currentTimeMillis() + ".jpg");

                    FileOutputStream out = new FileOutputStream(photoFile);
                    boolean written = false;
                    try {
                        Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        written = true;
                    } finally {
                        out.close();
                        // If compressing throws, the partial file is removed here and the
                        // exception skips the name assignment, so null is returned.
                        if (!written) {
                            photoFile.delete();
                        }
                    }

                    photoName = photoFile.getName();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
        return photoName;
    }

    /**
     * The gallery count includes add cells, so moving right from the last photo selects the
     * trailing add cell. Steps outside 0..count-1 are ignored; for example, with 3 photos (count
     * 4), right from position 3 would give 4 and nothing happens.
     */
    private void navigate(int direction) {
        switch (direction) {
            case NAVIGATE_LEFT:
            case NAVIGATE_RIGHT:
                if (gallery.getCount() > 1) {
                    int lPosition = gallery.getSelectedItemPosition();
                    lPosition += direction;
                    if (lPosition >= 0 && lPosition < gallery.getCount()) {
                        gallery.setSelection(lPosition);
                    }
                }
                break;
        }
    }

    private void deletePhoto() {
        final Photo photo = (Photo) gallery.getSelectedItem();
        if (photo != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.cfDeleteTitle);
            dialog.setMessage(R.string.cfDeletePhotoMessage);
            dialog.setPositiveButton(R.string.cfDelete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The row is deleted before the file; if the delete throws SQLException
                        // the file is left in place, and the strip still reloads.
                        photoDao.deletePhoto(photo);
                        String imgUrl = String.format("%1$s/%2$s", imagesDirectory, photo.photoUrl);
                        File imageFile = new File(imgUrl);
                        if (imageFile.exists() && imageFile.canWrite()) {
                            imageFile.delete();
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    reloadPhotos(true);
                }
            });
            dialog.setNegativeButton(R.string.cfCancel, null);
            AlertDialog deletePhotoDialog = dialog.create();
            deletePhotoDialog.show();
        }
    }

    private File getImagesDirectory() {
        return PathUtils.getImagesDirectory(getHelper().getCurrentProfile());
    }

    /**
     * A fixed name lets the camera intent and the later saveFile call agree on the same file, and
     * each capture overwrites it.
     */
    private File getTempFile() {
        return new File(PathUtils.getTempDirectory(getHelper().getCurrentProfile()),
                "image.tmp");
    }
}
