/*
 * Shows one picture for coloring and runs the tools around it. The picture is loaded with Picasso
 * from a file path or a link, or taken from Library when the fragment is recreated, and it reaches
 * ColoringView only after that view's first layout. The tool buttons and the flags zoom_b, draw_b
 * and draw_c are static. Each tool's click listener sets the flags and marks its own button black
 * and the others white. The selected color lives in Library, while the stroke width and a
 * first-run flag live in shared preferences. The Save menu item writes the trimmed drawing as a
 * PNG, asking for storage permission first on older Android, and then pops the back stack.
 */
package rs.app.wizardcoloringbook.fragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rs.app.wizardcoloringbook.MainActivity;
import rs.app.wizardcoloringbook.R;
import rs.app.wizardcoloringbook.dialog.InfoDialog;
import rs.app.wizardcoloringbook.dialog.StrokeSelectorDialog;
import rs.app.wizardcoloringbook.library.Library;
import rs.app.wizardcoloringbook.util.ColoringView;
import rs.app.wizardcoloringbook.util.Coloring_Utils;
import rs.app.wizardcoloringbook.util.Utils;

public class ColoringMain extends Fragment {
    /**
     * Link read from the "params" argument, loaded only when fileParam is null.
     */
    private String linkParam;
    /**
     * Path read from the "file" argument; when set, it is both the picture that is loaded and the
     * file a save overwrites.
     */
    private String fileParam;

    /**
     * Host activity stored in onAttach; it supplies the fragment manager, the preferences and the
     * dialog context.
     */
    private FragmentActivity myContext;
    private ProgressBar progressBar;
    /**
     * Assigned only from Library when saved state exists, so on a first creation it stays null and
     * onCreateView starts a load.
     */
    private Bitmap bitmap = null;
    private int mCurrentStroke;
    private View colorPickerButton;
    private ColoringView coloringView;
    private ViewTreeObserver viewTreeObserver;

    /**
     * Static, so these hold the views of the most recently created instance; onCreateView
     * reassigns all of them.
     */
    public static ImageButton stroke;
    public static ImageButton zoom;
    public static ImageButton draw;
    public static ImageButton draw_canvas;
    public static ImageButton back;
    public static ImageButton eraser;


    /**
     * The tool listeners set these so that at most one is true; the back button reads draw_c to
     * pick between undo and recoloring.
     */
    public static boolean zoom_b = false;
    public static boolean draw_b = false;
    public static boolean draw_c = false;


    // Crops away the fully transparent margins of the bitmap.
    public static Bitmap createTrimmedBitmap(Bitmap bmp) {
        // left and top end up as the leftmost and topmost non-transparent pixel; fromRight and
        // fromBottom end up as the width or height minus the rightmost or bottom-most such
        // pixel. Each starts at the full size so that any hit lowers it.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int fromRight = imgWidth;
        int fromBottom = imgHeight;
        int left = imgWidth;
        int top = imgHeight;

        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                // Every pixel is read one by one with getPixel, so the cost grows with width times
                // height.
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    if (i < left)
                        left = i;
                    if (imgWidth - i < fromRight)
                        fromRight = imgWidth - i;
                    if (j < top)
                        top = j;
                    if (imgHeight - j < fromBottom)
                        fromBottom = imgHeight - j;
                }
            }
        }

        // The crop width is imgWidth - left - fromRight + 1, the rightmost column included. With
        // width 100 and opaque columns 10 to 89, left is 10 and fromRight is 100 - 89 = 11, so the
        // crop starts at 10 and is 80 wide.
        return Bitmap.createBitmap(bmp,
                left,
                top,
                imgWidth - left - fromRight + 1,
                imgHeight - top - fromBottom + 1);
    }
    /**
     * Returns true below API 23, or when the context or the permission list is null, because the
     * check is skipped then; otherwise it returns false at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Kept in a field because Picasso holds a Target only weakly, and a local one could be
     * collected before loading ends.
     */
    Target bitmapTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed load leaves this screen by popping the back stack, but only when it has an
            // entry.
            FragmentManager fm = myContext.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                ft.commit();
            }

        }
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Shows the tools that stay hidden while loading; back stays hidden because there is
            // nothing to undo yet.
            coloringView.setVisibility(View.VISIBLE);
            draw.setVisibility(View.VISIBLE);
            zoom.setVisibility(View.VISIBLE);
            stroke.setVisibility(View.VISIBLE);
            draw_canvas.setVisibility(View.VISIBLE);
            colorPickerButton.setVisibility(View.VISIBLE);
            eraser.setVisibility(View.VISIBLE);
            // Canvas drawing starts out highlighted, matching the draw_c = true set before the
            // load began.
            draw_canvas.setColorFilter(Color.BLACK);

            progressBar.setVisibility(View.GONE);
            // Library keeps the bitmap so that a recreated fragment reuses it instead of loading
            // again.
            Library.getInstance().setBitmap(bitmap);
            viewTreeObserver = coloringView.getViewTreeObserver();
            // Waits for layout so ColoringView knows its size before it gets the bitmap; the
            // listener removes itself, so the bitmap is set once.
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Utils.removeOnGlobalLayoutListener(coloringView, this);
                            coloringView.setBitmap(bitmap);
                            coloringView.invalidate();
                        }
                    });
        }
    };

    private void updateColorOfColorPickerButton() {
        int[] newColor = Coloring_Utils.colorSelectionButtonBackgroundGradient(Library.getInstance().getSelectedColor());
        GradientDrawable gradientDrawable = (GradientDrawable) colorPickerButton.getBackground();
        // mutate keeps the color change from reaching other views that share this drawable's
        // state.
        gradientDrawable.mutate();
        gradientDrawable.setColors(newColor);
    }
    private void showInfoDialog() {
        DialogFragment dialog = new InfoDialog();
        dialog.show(myContext.getSupportFragmentManager(), "InfoDialog");
    }
    private void startStrokeSelectorDialog() {
        // The stroke width is read again on each opening, defaulting to 10; the dialog gets 100 as
        // its second value.
        SharedPreferences prefs = myContext.getSharedPreferences("YOUR_PREF_NAME", MODE_PRIVATE);
        mCurrentStroke = prefs.getInt("stroke", 10);

        StrokeSelectorDialog dialog = StrokeSelectorDialog.newInstance(mCurrentStroke, 100);
        dialog.setOnStrokeSelectedListener(new StrokeSelectorDialog.OnStrokeSelectedListener() {
            // The chosen width is applied at once and stored with commit, which writes
            // synchronously, so the next opening starts from it.
            public void stroke(int newStroke) {
                mCurrentStroke = newStroke;
                coloringView.setPaintStrokeWidth(mCurrentStroke);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("stroke", mCurrentStroke);
                editor.commit();
            }
        });
        dialog.show(myContext.getSupportFragmentManager(), "StrokeSelectorDialog");
    }

    @Override
    public void onAttach(Context activity) {
        // The cast requires a FragmentActivity host; a different host throws ClassCastException
        // here.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either argument may be missing and stay null; fileParam is checked first when loading
        // and saving.
        if (getArguments() != null) {
            linkParam = getArguments().getString("params");
            fileParam=getArguments().getString("file");
        }
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu items in the bar.
        menu.clear();
        inflater.inflate(R.menu.menu_color, menu);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_image_main, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        colorPickerButton = rootView.findViewById(R.id.colorPickerButton);
        coloringView = rootView.findViewById(R.id.coloringView);
        stroke=rootView.findViewById(R.id.stroke);
        draw=rootView.findViewById(R.id.draw);
        draw_canvas=rootView.findViewById(R.id.draw_canvas);
        zoom=rootView.findViewById(R.id.zoom);
        back=rootView.findViewById(R.id.back);
        eraser=rootView.findViewById(R.id.eraser);


        // A non-null bundle means recreation, so the bitmap comes from Library; back reappears if
        // the drawing was changed.
        if(savedInstanceState != null) {
            bitmap=Library.getInstance().getBitmap();
            if(ColoringView.modified){
                back.setVisibility(View.VISIBLE);
            }
        }
        // No bitmap means a fresh load, and canvas drawing becomes the starting mode before it
        // begins.
        if(bitmap==null) {
            draw_c = true;
            progressBar.setVisibility(View.VISIBLE);
            RequestCreator picasso;
            // A file path takes priority over the link.
            if(fileParam!=null) {
                File newFile = new File(fileParam);

                picasso = Picasso.get().load(newFile);
            }else
            {
                picasso = Picasso.get().load(linkParam);
            }
            picasso.into(bitmapTarget);
        } else {
            // The same reveal and deferred setBitmap as in onBitmapLoaded, without any loading.
            coloringView.setVisibility(View.VISIBLE);
            draw.setVisibility(View.VISIBLE);
            stroke.setVisibility(View.VISIBLE);
            draw_canvas.setVisibility(View.VISIBLE);
            zoom.setVisibility(View.VISIBLE);
            colorPickerButton.setVisibility(View.VISIBLE);
            eraser.setVisibility(View.VISIBLE);
            draw_canvas.setColorFilter(Color.BLACK);
            viewTreeObserver = coloringView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Utils.removeOnGlobalLayoutListener(coloringView, this);
                            coloringView.setBitmap(bitmap);
                            coloringView.invalidate();
                        }
                    });
        }

        // Only the positive button applies a color; colors picked while browsing the wheel are
        // ignored.
        colorPickerButton.setOnClickListener(v -> {
            ColorPickerDialogBuilder
                    .with(myContext)
                    .setTitle(getString(R.string.choose_color))
                    .initialColor(Library.getInstance().getSelectedColor())
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {
                    })
                    .setPositiveButton(this.getString(R.string.ok), (dialog, selectedColor, allColors) -> {
                        // Stored in Library so that the draw and canvas buttons apply it again
                        // when chosen.
                        Library.getInstance().setSelectedColor(selectedColor);
                        coloringView.setPaintColor(selectedColor);
                        updateColorOfColorPickerButton();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {})
                    .build()
                    .show();
            // After the picker opens, the highlight goes back to the active tool. Free drawing
            // stays selected; otherwise canvas drawing is chosen, the eraser included. Zoom is
            // always turned off.
            if(draw_b){
                zoom.setColorFilter(Color.WHITE);
                draw.setColorFilter(Color.BLACK);
                draw_canvas.setColorFilter(Color.WHITE);
                eraser.setColorFilter(Color.WHITE);
            }else{
                zoom.setColorFilter(Color.WHITE);
                draw.setColorFilter(Color.WHITE);
                draw_canvas.setColorFilter(Color.BLACK);
                eraser.setColorFilter(Color.WHITE);
                draw_c=true;
                coloringView.eraserMode=false;
            }
            zoom_b = false;
        });
        // Free drawing shows back only when Library's vector array has entries to restore.
        draw.setOnClickListener(v -> {
            coloringView.eraserMode=false;
            coloringView.setPaintColor(Library.getInstance().getSelectedColor());
            if(Library.getInstance().vectorArray.size()>0){
                back.setVisibility(View.VISIBLE);
            }
            draw_b = true;
            zoom_b = false;
            draw_c = false;
            zoom.setColorFilter(Color.WHITE);
            draw.setColorFilter(Color.BLACK);
            draw_canvas.setColorFilter(Color.WHITE);
            eraser.setColorFilter(Color.WHITE);
        });
        // Canvas drawing shows back only when ColoringView already holds paths.
        draw_canvas.setOnClickListener(v -> {
            coloringView.eraserMode=false;
            coloringView.setPaintColor(Library.getInstance().getSelectedColor());
            if(coloringView.mPaths.size()>0){
                back.setVisibility(View.VISIBLE);
            }
            draw_c = true;
            draw_b = false;
            zoom_b = false;
            zoom.setColorFilter(Color.WHITE);
            draw.setColorFilter(Color.WHITE);
            draw_canvas.setColorFilter(Color.BLACK);
            eraser.setColorFilter(Color.WHITE);
        });
        // Zoom hides back and clears the other flags, so back cannot be used while zooming.
        zoom.setOnClickListener(v -> {
            back.setVisibility(View.GONE);
            draw_b = false;
            zoom_b = true;
            draw_c = false;
            draw.setColorFilter(Color.WHITE);
            zoom.setColorFilter(Color.BLACK);
            draw_canvas.setColorFilter(Color.WHITE);
            eraser.setColorFilter(Color.WHITE);
        });
        // The delete flag is set on the view before undoing; with draw_c, undo removes paths, and
        // otherwise the view is recolored from Library's last vector array.
        back.setOnClickListener(v -> {
            coloringView.delete=true;
            if (draw_c) {
                coloringView.undo();
            } else {
                coloringView.color(Library.getInstance().getLastVectorArray());
            }
            coloringView.invalidate();
        });
        // The eraser counts as canvas drawing through draw_c, so back then undoes paths.
        eraser.setOnClickListener(v -> {
            draw_c = true;
            draw_b = false;
            zoom_b = false;
            zoom.setColorFilter(Color.WHITE);
            draw.setColorFilter(Color.WHITE);
            draw_canvas.setColorFilter(Color.WHITE);
            eraser.setColorFilter(Color.BLACK);
            coloringView.eraserMode=true;
        });
        stroke.setOnClickListener(v -> {
            startStrokeSelectorDialog();
        });

        // Gives the button its starting gradient from the color already in Library.
        updateColorOfColorPickerButton();

        SharedPreferences prefs = myContext.getSharedPreferences("YOUR_PREF_NAME", MODE_PRIVATE);
        // An "info" value of 0 means the dialog was never shown; it is then set to 1, so the
        // dialog appears once per preferences file.
        int info = prefs.getInt("info", 0);
        if (info == 0) {
            showInfoDialog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("info", 1);
            editor.commit();
        }

        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Save acts only on a modified drawing; otherwise the item is still consumed and nothing
        // happens.
        if (id == R.id.save) {
            if (ColoringView.modified) {
                // From Android 11 the legacy storage permission does nothing for this app and is
                // never granted; its own folder, where saveimage writes, needs none.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !hasPermissions(myContext, WRITE_EXTERNAL_STORAGE)) {
                    // Request code 111 is matched in onRequestPermissionsResult, which runs the
                    // save once permission is granted.
                    ActivityCompat.requestPermissions(myContext, new String[]{WRITE_EXTERNAL_STORAGE}, 111);

                } else {
                    // The cast requires MainActivity as host.
                    saveimage();
                    ((MainActivity) myContext).showADS();
                }
            }
            return true;
        }
        // Returning false lets other handlers process items that are not Save.
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves only when exactly one result comes back and it is granted; a denial does nothing.
        if (requestCode == 111 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveimage();
            ((MainActivity) myContext).showADS();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView treats any non-null saved bundle as recreation and then takes the bitmap
        // from Library.
        outState.putBoolean(MainActivity.SAVE_ACTIVITY_STATE, true);
    }
    public void saveimage(){
        File file = null;

        String filename = "";

        // The folder is "Coloring Book" under the app's external Pictures directory; mkdirs
        // creates any missing parents.
        File mFolder = new File(myContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        // The name holds the date and the time of day. Only two saves in the same second get the
        // same name, and the older file is deleted below.
        SimpleDateFormat s = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
        String format = s.format(new Date());

        filename = "picture" + format + ".png";
        // When a picture was opened from a file, the save replaces that same file instead of
        // creating a new one.
        if (fileParam ==null) {
            file = new File(mFolder, filename);
        } else {
            file = new File(fileParam);

        }
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            // If the file cannot be opened, the error is rethrown unchecked and the save stops
            // before anything is written.
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        // PNG is lossless, so the quality value of 100 has no effect. On a fully transparent
        // drawing the trim gives a width of 100 - 100 - 100 + 1 = -99 for a 100-pixel-wide bitmap,
        // and createBitmap throws IllegalArgumentException.
        createTrimmedBitmap(coloringView.saveSignature()).compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The media scan makes the file visible to gallery apps.
        MediaScannerConnection.scanFile(myContext, new String[]{file.toString()},
                null, null);
        Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG).show();
        // Clearing modified stops further saves until the drawing changes again; the screen is
        // then left through the back stack.
        ColoringView.modified = false;
        FragmentManager fm = myContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            ft.commit();
        }
    }
}
