package rs.app.wizardcoloringbook;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

import ads.Interstitial;
import rs.app.wizardcoloringbook.fragment.Gallery;
import rs.app.wizardcoloringbook.fragment.PageFragment;

public class MainActivity extends AppCompatActivity {
    /** The page addresses of the grid; PageFragment falls back to Resource_Utils.links while null. */
    public static List<String> links;
    public static final String SAVE_ACTIVITY_STATE = "save_activity_state";

    private Interstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitial = new Interstitial(this);
        // After a recreation the fragment manager brings back the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new PageFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.gallery) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new Gallery()).addToBackStack(null).commit();
            return true;
        }
        if (id == android.R.id.home) {
            // The up arrow that Gallery and ColoringMain turn on goes back one screen.
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragments ask through ActivityCompat.requestPermissions(activity, ...), so the answer
        // arrives here; each of them checks its own request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showADS() {
        interstitial.show();
    }
}
