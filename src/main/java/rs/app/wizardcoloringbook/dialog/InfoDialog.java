/*
 * Builds a plain alert dialog from string resources: a title, the tools' description and an OK
 * button that only closes it.
 */
package rs.app.wizardcoloringbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import rs.app.wizardcoloringbook.R;

/** Says what each tool of the colouring screen does. */
public class InfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.info_title)
                .setMessage(R.string.info_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
