/*
 * Shows a seek bar for choosing a stroke width, set up from the "current" and "max" arguments that
 * newInstance stores, with a label that follows the bar. The bar's progress is always the width
 * minus one, so each write subtracts one and each read adds one back. OK passes the width to the
 * listener and Cancel does nothing. The listener lives only in a field, not in the arguments, so a
 * recreated dialog has none until its owner sets it again.
 */
package rs.app.wizardcoloringbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import rs.app.wizardcoloringbook.R;

/** Lets the user pick a stroke width from 1 to a maximum; OK hands it to the listener. */
public class StrokeSelectorDialog extends DialogFragment {

    public interface OnStrokeSelectedListener {
        void stroke(int newStroke);
    }

    private OnStrokeSelectedListener listener;

    public static StrokeSelectorDialog newInstance(int current, int max) {
        Bundle arguments = new Bundle();
        arguments.putInt("current", current);
        arguments.putInt("max", max);
        StrokeSelectorDialog dialog = new StrokeSelectorDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnStrokeSelectedListener(OnStrokeSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the dialog has no container yet; the layout is
        // placed by the AlertDialog.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_stroke, null);
        TextView value = view.findViewById(R.id.strokeValue);
        SeekBar seekBar = view.findViewById(R.id.strokeSeekBar);
        // The bar runs from 0, the widths from 1.
        seekBar.setMax(requireArguments().getInt("max") - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // For example, current 10 and max 50 give a bar from 0 to 49 that stands at 9, and the
        // label reads 10.
        seekBar.setProgress(requireArguments().getInt("current") - 1);
        // The label is also set by hand, because setProgress reports no change when the value is
        // already there, as at 0 for a current width of 1.
        value.setText(String.valueOf(seekBar.getProgress() + 1));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.stroke)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // With no listener set, OK just closes the dialog and the chosen width goes
                    // nowhere.
                    if (listener != null) {
                        listener.stroke(seekBar.getProgress() + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
