package zaltefen.platform.android.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout of horizontal layouts for lots of objects
 *  - e.g. text labels, sliders + labels, buttonrows etc
 */
public class AndroidLayoutView extends LinearLayout {
	
	/** A list of horizontal layouts of the current view, in order, which
	 * constitute the vertical layout */
	protected List<LinearLayout> horizontalLayouts = new ArrayList<LinearLayout>();
	
	public AndroidLayoutView() { 
		super(AndroidLaunchActivity.getActivity());
		this.setOrientation(VERTICAL);
	}
	
	/** Adds a new view to this layout android-side, taking care of going to the next level
	 * with every added object */
	public void add(final View view) {
		internalAdd(view, true);
	}
	
	/** Adds a new view to this layout android-side, taking care of joining with the previous level
	 * with every added object */
	public void addToRight(final View view) {
		internalAdd(view, false);
	}
	
	/** Internally adds a view either on the next row below, or on the same row, Making sure
	 * the book-keeping is ok along the way. */
	protected void internalAdd(final View view, final boolean addBelow) {
		if((addBelow || horizontalLayouts.size() == 0)) {
			// make a new one, book-keep & add it
			LinearLayout horizontalLayout = new LinearLayout(AndroidLaunchActivity.getActivity());
			horizontalLayout.setOrientation(HORIZONTAL);
			horizontalLayouts.add(horizontalLayout);
			this.addView(horizontalLayout);
		}
		
		// add 
		horizontalLayouts.get(horizontalLayouts.size()-1).addView(view);
	}
	
	/** Removes a view that was already added */
	public boolean remove(final View view) {
		LinearLayout parent = null;
		for(LinearLayout horizLayout : horizontalLayouts) {
			for(int i = 0; i < horizLayout.getChildCount(); i++) {
				if(horizLayout.getChildAt(i) == view) {
					parent = horizLayout;
					break;
				}
			}
			if(parent != null) break;
		}
		if(parent != null) {
			parent.removeView(view);
			if(parent.getChildCount() == 0) {
				 // cleanup
				horizontalLayouts.remove(parent);
				this.removeView(parent);
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
		
	}
}
