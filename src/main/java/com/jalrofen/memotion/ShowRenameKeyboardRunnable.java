/*
 * Raises the soft keyboard for the rename text field, taking the input method service from the
 * owning menu listener's fragment activity each time run() is called.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowRenameKeyboardRunnable implements Runnable {
    final EntryMenuClickListener owner;
    private final EditText textField;

    ShowRenameKeyboardRunnable(
            final EntryMenuClickListener entryMenuClickListener,
            final EditText textField) {
        owner = entryMenuClickListener;
        this.textField = textField;
    }

    @Override
    public final void run() {
        // getActivity() must return an attached activity when this runs, because the service is
        // fetched from it at that moment rather than stored.
        final InputMethodManager keyboard = (InputMethodManager) this.owner
                .entryList.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system hide the keyboard again when the user leaves the field.
        keyboard.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
    }
}
