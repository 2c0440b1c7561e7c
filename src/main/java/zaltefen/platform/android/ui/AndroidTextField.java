package zaltefen.platform.android.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.ui.iCouldNotifyCallbacksOnProgrammaticSet;

/**
 * A text field for an android phone
 *  - with nice callback support
 */
public class AndroidTextField extends EditText
		implements iAccept<String>, iProvide<String>,
						TextView.OnEditorActionListener, iCouldNotifyCallbacksOnProgrammaticSet, View.OnFocusChangeListener{
	
	/** The text value of the field */
	protected String value;
	
	/** Whether programmatic sets would evoke the set callbacks, false
	 * by default but can be set to true via setNotifyCallbacksOnProgrammaticSet */
	protected boolean notifyOnProgrammaticSet = false;
	
	/** Called whenever the user hits enter in this field */
	protected iAccept<String> callback = null;
	
	/** Creates a new AndroidTextField with the given initial value and no callback */
	public AndroidTextField(String initialValue) { this(initialValue, null, null); }

	/** Creates a new AndroidTextField with the initial text value, and optionally a target Object
	 * to callback with the string representation of the text when the user hits enter */
	public AndroidTextField(String initialValue, Object target, String methodName) {
		super(AndroidLaunchActivity.getActivity());
		
		if(target != null) {
			// try to make a new method caller
			callback = ReflectionHelper.getAcceptor(target, methodName, String.class, false);
			if(callback == null) throw new IllegalArgumentException(
				"Error making callback for target <" + target + "> with method name <" + methodName + ">");
		}
		
		// set some initial text
		setText(initialValue);
		setSingleLine();
		// clicking done/enter on keyboard evokes the checkcallbacks
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(this);
		value = initialValue;
		setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, 40));
		
		setOnFocusChangeListener(this);
		
	}
	
 	@Override
	public boolean willNotifyCallbacksOnProgrammaticSet() { return notifyOnProgrammaticSet ; }
	@Override
	public void setNotifyCallbacksOnProgrammaticSet(final boolean shouldNotify) {
		notifyOnProgrammaticSet = shouldNotify;
	}
	
	/** Returns the current value of the field */
	public String provide() { return value; }
	
  	/** Sets the value of the text field. */
	@Override
	public void accept(final String arg) {
		setText(arg);
		value = arg;
		if(notifyOnProgrammaticSet) if(callback != null) callback.accept(provide());
		selectAll();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		value = getText().toString();
		if(callback != null) callback.accept(provide());
		if(actionId == EditorInfo.IME_ACTION_NEXT) {
			requestFocus();
			return true;
		}
		selectAll();
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			selectAll();
		}
	}
	
}
