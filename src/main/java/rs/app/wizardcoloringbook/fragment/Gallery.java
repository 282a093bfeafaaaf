/*
 * Shows the PNG images saved in a "Coloring Book" folder inside the app's external pictures
 * directory, one at a time with the newest first, and lets the user swipe between them, share the
 * current one, open it for coloring, delete it or set it as wallpaper. onCreateView lists and
 * sorts the files, connects a fling detector to an ImageSwitcher and keeps two pieces of state in
 * step: currentPicture, the index into the sorted pictures array, and imageuri, the file URI of
 * the image on screen. The share button, the options menu and setwallpaper all read that state, so
 * each acts on whatever image the last fling left showing. If the folder is missing or holds no
 * PNG files, the fragment shows a toast and pops the back stack.
 */
package rs.app.wizardcoloringbook.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

import rs.app.wizardcoloringbook.MainActivity;
import rs.app.wizardcoloringbook.R;
import rs.app.wizardcoloringbook.util.ColoringView;

public class Gallery extends Fragment {
    private FragmentActivity myContext;
    /**
     * Index into pictures of the image on screen; it starts at 0, the newest file, and each
     * accepted fling moves it by one, never leaving 0..pictures.length-1.
     */
    private int currentPicture = 0;
    /**
     * PNG files from the gallery folder, sorted newest first; it stays null when the folder does
     * not exist.
     */
    private File[] pictures;
    /**
     * File URI of the image on screen, set each time the switcher shows a new image; share and
     * setwallpaper do nothing while it is null.
     */
    private Uri imageuri;

    /**
     * A fling counts only if its horizontal travel is over this many pixels and its horizontal
     * speed is over MIN_VELOCITY_FLING pixels per second.
     */
    private static final int MIN_DISTANCE_FLING = 100;
    private static final int MIN_VELOCITY_FLING = 100;

    /**
     * Returns false at the first listed permission that is not granted; below API 23, or with a
     * null context or permission array, it returns true without checking anything.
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

    @Override
    public void onAttach(@NonNull Context activity) {
        // The host activity is kept as a Context and for its support fragment manager; the cast
        // throws if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        // Clearing first removes items added by the activity, so only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment, menu);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        Button share = rootView.findViewById(R.id.share);
        ColoringView.modified = false;


        // Locate the image folder in the app's external pictures directory
        File file = myContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final File folder = new File(file, "Coloring Book");
        // Checks whether path exists or not
        if (folder.exists()) {
            // Only PNG files, no directories
            FileFilter filter = file1 -> (!file1.isDirectory() && file1.getName().endsWith(".png"));

            pictures = folder.listFiles(filter);
            if (!(pictures.length == 0)) {
                // Comparing o2 to o1 gives descending lastModified, so index 0 is the most
                // recently saved image; for example, files with times 100 and 200 are ordered 200,
                // then 100.
                Arrays.sort(pictures, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                final TextView imageDescription = rootView.findViewById(R.id.galleryImageDescriptionTextView);
                final Animation slideInLeft = AnimationUtils.loadAnimation(myContext, R.anim.slide_in_from_left);
                final Animation slideOutLeft = AnimationUtils.loadAnimation(myContext, R.anim.slide_out_to_left);
                final Animation slideInRight = AnimationUtils.loadAnimation(myContext, R.anim.slide_in_from_right);
                final Animation slideOutRight = AnimationUtils.loadAnimation(myContext, R.anim.slide_out_to_right);
                final ImageSwitcher picturesImageSwitcher = rootView.findViewById(R.id.galleryImageSwitcher);
                final GestureDetector gestureDetector = new GestureDetector(myContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent arg0) {
                        // Returning true from onDown keeps the detector tracking the gesture;
                        // without it onFling is not reported.
                        return true;
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // dX is the start minus the end, so a swipe to the right gives a negative
                        // dX and a swipe to the left gives a positive one.
                        float dX = e1.getX() - e2.getX();
                        float dY = e1.getY() - e2.getY();
                        // Accepts only mostly horizontal flings; for example, a swipe from x=400
                        // to x=250 with y changing by 30 gives dX=150 > 30 and > 100, so it is
                        // accepted if its speed is over 100.
                        if (Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > MIN_DISTANCE_FLING && Math.abs(velocityX) > MIN_VELOCITY_FLING) {
                            // A swipe to the right goes back to the newer image, with the old one
                            // sliding out to the right; at index 0 nothing changes.
                            if (dX < 0) {
                                if (currentPicture > 0) {
                                    --currentPicture;
                                    picturesImageSwitcher.setOutAnimation(slideOutRight);
                                    picturesImageSwitcher.setInAnimation(slideInLeft);
                                    picturesImageSwitcher.setImageURI(Uri.fromFile(pictures[currentPicture]));
                                    imageuri = Uri.fromFile(pictures[currentPicture]);

                                }
                            } else {
                                // A swipe to the left moves on to the next older image; at the
                                // last index nothing changes.
                                if (currentPicture < pictures.length - 1) {
                                    ++currentPicture;
                                    picturesImageSwitcher.setOutAnimation(slideOutLeft);
                                    picturesImageSwitcher.setInAnimation(slideInRight);
                                    picturesImageSwitcher.setImageURI(Uri.fromFile(pictures[currentPicture]));
                                    imageuri = Uri.fromFile(pictures[currentPicture]);
                                }
                            }
                            // Shows a one-based position, for example index 2 of 5 files reads
                            // 3/5; the label is also rewritten at either end, where the index did
                            // not move.
                            imageDescription.setText(String.format("%d/%d", currentPicture + 1, pictures.length));
                            return true;
                        }

                        return false;
                    }

                });

                // Every touch on the switcher goes to the detector and is reported as consumed.
                picturesImageSwitcher.setOnTouchListener((v, event) -> {
                    gestureDetector.onTouchEvent(event);
                    return true;
                });

                // The factory builds the views the switcher alternates between, and it must be set
                // before the first setImageURI below.
                picturesImageSwitcher.setFactory(() -> {
                    ImageView imageView = new ImageView(myContext);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return imageView;
                });

                // Shows the newest image and sets imageuri to match, so share and wallpaper work
                // before any swipe.
                picturesImageSwitcher.setImageURI(Uri.fromFile(pictures[currentPicture]));
                imageuri = Uri.fromFile(pictures[currentPicture]);
                imageDescription.setText(String.format("%d/%d", currentPicture + 1, pictures.length));

            } else
                no_pictures();
        } else
            no_pictures();

        // The listener is set even when no pictures were found, but it does nothing until imageuri
        // has been set.
        share.setOnClickListener(v -> {

            if (imageuri!= null){
                // The file URI is turned back into a File and then into a content URI through the
                // app's FileProvider authority, so another app can be given access to it.
                Uri data = FileProvider.getUriForFile(myContext, "rs.app.wizardcoloringbook.provider",
                        new File(imageuri.getPath()));

                Intent shareIntent =  new Intent(Intent.ACTION_SEND);
                // Grants the receiving app read access to the content URI placed in EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\n"+"'"+getString(R.string.app_name)+"'" + "\n" +
                        "Android App: https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, data);
                startActivity(Intent.createChooser(shareIntent, "Share.."));

            }

        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens the current image in ColoringMain, passing its path as the "file" argument,
            // and adds the change to the back stack so Back returns to the gallery.
            case R.id.draw:
                File image = pictures[currentPicture];
                if (image.exists()) {

                    FragmentManager fm = myContext.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Bundle arguments = new Bundle();
                    arguments.putString("file", String.valueOf(pictures[currentPicture]));
                    Fragment f = new ColoringMain();
                    f.setArguments(arguments);
                    ft.replace(R.id.content, f).addToBackStack(null).commit();
                }
                break;
            // Asks the user to confirm, then deletes the current file and, only if deletion
            // succeeds, pops the back stack to leave the gallery.
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setTitle(getString(R.string.delete));
                builder.setIcon(R.drawable.ic_error_black_24dp);
                builder.setMessage(getString(R.string.delete_text));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getString(R.string.ok),
                        (dialog, which) -> {
                            dialog.cancel();
                            File image1 = pictures[currentPicture];
                            if (image1.exists()) {
                                if (image1.delete()) {
                                    FragmentManager fm = myContext.getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    fm.popBackStack();
                                    ft.commit();

                                }
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.cancel),
                        (dialog, which) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.show();

                break;
            // Sets the shown image as wallpaper when SET_WALLPAPER is already held, or else
            // requests it with code 222, which onRequestPermissionsResult handles.
            case R.id.wallpapers:
                if (!hasPermissions(myContext, Manifest.permission.SET_WALLPAPER)) {
                    ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.SET_WALLPAPER}, 222);

                } else {
                    setwallpaper();
                    ((MainActivity) myContext).showADS();
                }
                break;
            default:
                // Items this fragment does not handle return false, so other handlers can process
                // them.
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 222: {
                // The wallpaper is set only when the one requested permission comes back granted.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setwallpaper();
                }
            }
            break;

            default:
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title and the Up button on each resume; the host must be an AppCompatActivity
        // with an action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getText(R.string.gallery));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Tells the user there are no saved pictures and pops the back stack to leave the gallery.
     */
    private void no_pictures(){
        Toast.makeText(myContext,
                getString(R.string.toast_gallery_no_pictures),
                Toast.LENGTH_SHORT).show();
        FragmentManager fm = myContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack();
        ft.commit();
    }

    /**
     * Decodes the image at imageuri through the content resolver and sets it as the system
     * wallpaper; with a null imageuri nothing happens, and an IOException from reading or setting
     * shows a failure toast.
     */
    public void setwallpaper (){

        WallpaperManager myWallpaperManager
                = WallpaperManager.getInstance(getActivity());
        try {

            if (imageuri!= null){
                myWallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageuri));
                Toast.makeText(getActivity(), getString(R.string.wallpapers_set), Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            // A read or set failure is logged and told to the user.
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.wallpapers_failed), Toast.LENGTH_SHORT).show();
        }
    }




}
