/*
 * Asks the input method to show the soft keyboard for one text field. It is posted with a delay
 * from the web-link dialog and reaches the activity through the listener chain, so the fragment
 * must still be attached when it runs.
 */
package com.jalrofen.memotion;

import android.app.Service;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable
{
	final EntryMenuClickListener parent;
	private final EditText input;

	ShowKeyboardRunnable(EntryMenuClickListener entryMenuClickListener, EditText text)
	{
		parent = entryMenuClickListener;
		input = text;
	}

	@Override
	public void run()
	{
	    InputMethodManager imm = (InputMethodManager) parent.entryList.fragment.getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
	    // SHOW_IMPLICIT requests the keyboard without forcing it, so the input method may still
	    // decline.
	    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);																				
	}
}
