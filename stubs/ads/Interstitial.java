package ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an ad network's interstitial ad. Ads are an outside service that is not rebuilt
 * here: this loads nothing, uses no network and shows nothing; it only logs where an ad would show.
 */
public class Interstitial {

    public Interstitial(Context context) {
    }

    public void show() {
        Log.i("Interstitial", "stand-in: an interstitial ad would show here");
    }
}
