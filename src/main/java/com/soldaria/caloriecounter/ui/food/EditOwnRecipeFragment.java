/*
 * Lets the user create or edit one own recipe (name, short description, servings, photo,
 * ingredients and directions), then either save it with its ingredients or mark it removed.
 * onCreate takes the recipe from the arguments or builds a new one, and copies its ingredients
 * into a working list. onCreateView binds each field so that edits write straight into the recipe
 * object. Photos return through onReceiveActivityResult: camera shots come via a temp file that
 * saveFile moves, and gallery picks via a MediaStore path lookup. The backPressed flag links the
 * ingredients screen and photo picker to onStop, and saving or deleting hands the recipe back
 * through setResult.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.IngredientDao;
import com.soldaria.caloriecounter.db.dao.OwnRecipeDao;
import com.soldaria.caloriecounter.db.entities.Ingredient;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.imageloader.ImageLoader;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

public class EditOwnRecipeFragment extends BundledTabFragment {

    public static final int INGREDIENTS_REQUEST_CODE = 0;
    public static final String TAG = EditOwnRecipeFragment.class.getSimpleName();

    /**
     * Both DAOs come from getHelper() in onCreate; they stay null if fetching a DAO throws
     * SQLException.
     */
    private OwnRecipeDao owRecipeDao;
    private IngredientDao ingredientDao;

    /**
     * The recipe being edited. Every editor callback writes into it, and save persists it as it
     * stands.
     */
    private OwnRecipe recipe;
    /**
     * True when the arguments carried no recipe; it hides the delete button and makes onCreate
     * build a fresh recipe.
     */
    private boolean createMode = false;
    /**
     * Working copy of the recipe's ingredients. It is handed to the ingredients screen and
     * compared with the stored ingredients on save, and it starts empty in create mode.
     */
    private final ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();

    private TwoLinesListItem nameItem;
    private TwoLinesListItem descriptionItem;
    private TwoLinesListItem servingItem;
    private TextView ingredientsItem;
    private EditText directionsItem;
    private ListView listView;
    private ImageView photoButton;
    private ImageView photoPreview;

    private ImageLoader loader;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            owRecipeDao = getHelper().getOwnRecipeDao();
            ingredientDao = getHelper().getIngredientDao();

            //get recipe from extras or create new one
            Bundle bundle = getArguments();
            // With no arguments at all, recipe is not assigned here.
            if (bundle != null) {
                recipe = (OwnRecipe) bundle.getSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE");
                createMode = (recipe == null);
                if (createMode) {
                    // A new recipe belongs to the current profile and starts as not removed.
                    recipe = new OwnRecipe();
                    recipe.setProfile(getHelper().getCurrentProfile());
                    recipe.isRemoved = false;
                } else {
                    // refreshAll loads each stored ingredient row before it is copied, so the
                    // working list starts from database values.
                    ingredientDao.refreshAll(recipe.ingredients);
                    ingredients.addAll(recipe.ingredients);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        loader = ImageLoader.getInstance(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflateView(inflater, R.layout.fragment_food_own_recipe, container, false);

        photoPreview = (ImageView) rootView.findViewById(R.id.photo_preview);
        // Stays hidden until there is an image to show, either one already stored on the recipe or
        // one picked later.
        photoPreview.setVisibility(View.INVISIBLE);
        photoButton = (ImageView) rootView.findViewById(R.id.add_photo_button);
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The entry order of R.array.get_photo maps onto PhotoDialogClickListener: item 0
                // takes a picture and item 1 picks from the gallery.
                builder.setItems(R.array.get_photo, new PhotoDialogClickListener());
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        if (recipe.imageName != null) {
            photoPreview.setVisibility(View.VISIBLE);
            loader.displayImage(recipe.imageName, photoPreview);
        }

        nameItem = (TwoLinesListItem) rootView.findViewById(R.id.ownRecipeName);
        nameItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem item, Object value, boolean fromUser) {
                // A null value leaves both the recipe and the shown text unchanged.
                if (value != null) {
                    String strValue = value.toString();
                    recipe.name = strValue;
                    item.setSecondaryText(strValue);
                }
                return 0;
            }
        });
        if (recipe.name != null) {
            nameItem.setValue(recipe.name);
        }

        descriptionItem = (TwoLinesListItem) rootView.findViewById(R.id.ownRecipeDescription);
        descriptionItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem item, Object value, boolean fromUser) {
                if (value != null) {
                    String strValue = value.toString();
                    recipe.shortDescription = strValue;
                    item.setSecondaryText(strValue);
                }
                return 0;
            }
        });
        descriptionItem.setValue(recipe.shortDescription);
        if (recipe.shortDescription != null) {
            descriptionItem.setValue(recipe.shortDescription);
        }

        servingItem = (TwoLinesListItem) rootView.findViewById(R.id.ownRecipeServing);
        servingItem.setEditorCallback(new EditorCallback() {
            public int valueChanged(TwoLinesListItem item, Object value, boolean fromUser) {
                if (value != null) {
                    String strValue = value.toString();
                    // The text is parsed as a float and then truncated toward zero, so "2.7"
                    // stores 2 servings. Text that is not a number stores 0, while the raw text is
                    // still shown.
                    float intValue = 0;
                    try {
                        intValue = Float.parseFloat(strValue);
                    } catch (NumberFormatException e) {
                        // nothing to do
                    }
                    recipe.numberOfServings = (int) intValue;
                    item.setSecondaryText(strValue);
                }
                return 0;
            }
        });

        servingItem.setValue(recipe.numberOfServings);

        ingredientsItem = (TextView) rootView.findViewById(R.id.ownRecipeIngredients);
        ingredientsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the onStop caused by this navigation does not send the cancel result.
                backPressed = false;

                final Bundle bundle = new Bundle();
                // The ingredients screen receives the working list under this key.
                bundle.putSerializable("com.soldaria.caloriecounter.extra.INGREDIENTS", ingredients);

                replaceFragment(OwnRecipeIngredientsFragment.class, bundle, "rootBackStack");
            }
        });

        directionsItem = (EditText) rootView.findViewById(R.id.ownRecipeDirectionsText);
        // Directions are read back from this field only on save, unlike the other fields, which
        // update the recipe as they change.
        directionsItem.setText(recipe.directions);

        Button saveButton = (Button) rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new OnSaveListener());

        Button deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new OnDeleteListener());
        // A recipe that was never saved has nothing to delete.
        deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onStop() {
        // report cancellation unless the fragment is left for the photo picker or the ingredients screen
        if (backPressed) {
            // Result code 12 is reported on every stop while backPressed is still true.
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 12);
            setResult(resultBundle);
        } else {
            // Re-armed after one skipped stop, so a later stop, such as leaving after returning
            // from the ingredients screen, reports 12 again.
            backPressed = true;
        }
        super.onStop();
    }

    @Override
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent i) {
        // Cancelled or failed picks leave the current image untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 5 is the camera intent started by PhotoDialogClickListener, which
                // told the camera to write into the temp file.
                case 5:
                    String filePath = saveFile(i);
                    if (filePath != null) {
                        recipe.imageName = "file://" + filePath;
                        loader.displayImage(recipe.imageName, photoPreview);
                        photoPreview.setVisibility(View.VISIBLE);
                    }
                    break;
                // Request code 6 is the gallery pick; its content URI is resolved to a file path
                // through the MediaStore DATA column.
                case 6:
                    Uri selectedImage = i.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        String imagePath = null;
                        try {
                            // Only the first row is read. An empty cursor or a missing column
                            // (index -1) leaves imagePath null and the image unchanged.
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (columnIndex >= 0) {
                                    imagePath = cursor.getString(columnIndex);
                                }
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading the
                            // column throws.
                            cursor.close();
                        }

                        if (imagePath != null) {
                            recipe.imageName = "file://" + imagePath;
                            loader.displayImage(recipe.imageName, photoPreview);
                            photoPreview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A null cursor means the URI could not be queried, so the user is told
                        // the image is unsupported.
                        Toast.makeText(getActivity(), getResources().getString(R.string.unsupported_image), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Moves the camera's temp file into the current profile's images directory as
     * image_<millis>.jpg and returns its absolute path, or null if renameTo returns false. Only
     * when that path throws does it fall back to writing the intent's "data" bitmap as a
     * quality-100 JPEG.
     */
    private String saveFile(Intent i) {
        final File temp = getTempFile();
        String resultFilePath;
        try {
            File dir = PathUtils.getImagesDirectory(getHelper().getCurrentProfile());
            if (!dir.exists()) {
                // mkdir creates only the last directory level, and its result is not checked; a
                // directory that is still missing shows up as renameTo returning false and a null
                // result.
                dir.mkdir();
            }
            File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
            boolean success = temp.renameTo(file);
            resultFilePath = success ? file.getAbsolutePath() : null;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            if (i != null) {
                try {
                    File dir = PathUtils.getImagesDirectory(getHelper().getCurrentProfile());
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File out = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = new FileOutputStream(out);
                    boolean written = false;
                    try {
                        Bitmap returnedBitmap = (Bitmap) i.getParcelableExtra("data");
                        // If the extra is absent or compress throws, written stays false, so the
                        // finally deletes the partial file and the outer catch returns null.
                        returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        written = true;
                    } finally {
                        fos.close();
                        if (!written) {
                            out.delete();
                        }
                    }

                    resultFilePath = out.getAbsolutePath();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    resultFilePath = null;
                }
            } else {
                resultFilePath = null;
            }
        }
        return resultFilePath;
    }

    /**
     * The camera's EXTRA_OUTPUT and saveFile both use this path, so both resolve it with the same
     * current profile and file name.
     */
    private File getTempFile() {
        return new File(PathUtils.getTempDirectory(getHelper().getCurrentProfile()), "image.tmp");
    }

    /**
     * Validates the name, then writes the recipe and syncs its stored ingredients to the working
     * list. On SQLException it only logs, and no result is set.
     */
    class OnSaveListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A null, empty or whitespace-only name blocks saving.
            if (nameItem.getValue() == null || nameItem.getValue().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), R.string.message_input_name, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    recipe.directions = directionsItem.getText().toString();
                    // The refresh after the write reloads recipe.ingredients from the database,
                    // and the loops below compare that collection against the working list.
                    owRecipeDao.createOrUpdate(recipe);
                    owRecipeDao.refresh(recipe);
                    // The ingredient sync runs only when the refreshed recipe has an ingredients
                    // collection.
                    if (recipe.ingredients != null) {
                        // remove ingredients those were deleted
                        for (Ingredient ingredient : recipe.ingredients) {
                            // A stored ingredient that the working list no longer contains was
                            // removed on the ingredients screen, so it is deleted here.
                            if (!ingredients.contains(ingredient)) {
                                ingredientDao.delete(ingredient);
                            }
                        }
                        // create or update current ingredients
                        for (Ingredient i : ingredients) {
                            // Each ingredient is linked to the saved recipe before createOrUpdate,
                            // so new rows carry the recipe reference.
                            i.ownRecipe = recipe;
                            ingredientDao.createOrUpdate(i);
                        }
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE", recipe);
                    // Result code 9 is sent with the saved recipe; it is stored with
                    // putSerializable, so it travels as an Integer.
                    bundle.putSerializable("com.soldaria.caloriecounter.extra.RESULT_CODE", 9);
                    setResult(bundle);
                } catch (SQLException e) {
                    Log.e(TAG, "Unable to save OwnRecipe cascaded", e);
                }
            }
        }
    }

    /**
     * Asks for confirmation, then marks the recipe removed and updates its row instead of deleting
     * it.
     */
    class OnDeleteListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recipe.isRemoved = true;
                    try {
                        owRecipeDao.update(recipe);
                    } catch (SQLException e) {
                        // The flag is reverted so the in-memory recipe matches the database after
                        // a failed update; no result is sent.
                        recipe.isRemoved = false;
                        Toast.makeText(getActivity(), R.string.error_delete_own_recipe, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, e.getMessage(), e);
                        return;
                    }
                    // Result 10 is sent only after a successful update.
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE", recipe);
                    bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 10);
                    setResult(bundle);
                }
            });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing to do
                }
            });
            dialog.setTitle(R.string.warning_delete_own_recipe);
            dialog.show();
        }
    }

    /**
     * True by default. It is cleared just before leaving for the ingredients screen or a photo
     * app, and it is read and re-armed in onStop.
     */
    private boolean backPressed = true;

    /**
     * Handles the choice from the photo dialog. Both branches clear backPressed first, so the stop
     * caused by the other app is not reported as a cancellation.
     */
    class PhotoDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
                case 0:
                    backPressed = false;
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full image to the temp file, which saveFile later
                    // moves.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
                    // Started on the host activity with request code 5, the code
                    // onReceiveActivityResult treats as a camera shot.
                    getActivity().startActivityForResult(takePictureIntent, 5);
                    break;
                case 1:
                    backPressed = false;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(intent, 6);
                    break;
            }
        }
    }
}
