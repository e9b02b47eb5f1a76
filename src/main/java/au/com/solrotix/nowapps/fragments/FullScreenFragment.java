/*
 * Shows a titleless dialog whose white content area hosts a child fragment created by reflection
 * from the class given to newInstance, and tells the host activity when it closes. The class
 * travels in the arguments bundle, so instances must come from newInstance; onCreateView reads it
 * back, instantiates it with its no-argument constructor and adds it to an inner frame. Closing
 * through dismiss(boolean) or a cancel reports to the activity only if it implements
 * OnCloseListener.
 */
package au.com.solrotix.nowapps.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import au.com.solrotix.nowapps.App;

public class FullScreenFragment extends DialogFragment {
	
	public interface OnCloseListener {
		public void onClose(boolean cancelled);
	}
    
    public static FullScreenFragment newInstance(Class<?> contentFragmentClass) {
    	FullScreenFragment frg = new FullScreenFragment();
    	
    	
        // Supply contentFragmentClass as an argument.
        Bundle args = new Bundle();
        args.putSerializable("contentFragmentClass", contentFragmentClass);
        frg.setArguments(args);
        
        return frg;
    }

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout=new FrameLayout(getActivity());
		
		layout.setBackgroundColor(Color.WHITE);
		FrameLayout frameLayout=new FrameLayout(getActivity());
		// A fixed ID is required because the child transaction attaches the fragment to the frame
		// by view ID.
		frameLayout.setId(1234234567);
		
		// The frame is 40 dp narrower and 60 dp shorter than the screen.
		layout.addView(frameLayout, new FrameLayout.LayoutParams(App.screenWidth-App.toPixels(40),App.screenHeight-App.toPixels(60)));
		
		Class<?> fragmentClass = (Class<?>) getArguments().getSerializable("contentFragmentClass");
		
		if (fragmentClass != null) {
			
			// Any failure to instantiate or add the fragment is logged and the empty frame is
			// shown.
			try {
				Fragment frg = (Fragment) fragmentClass.newInstance();
				
				getChildFragmentManager().beginTransaction().add(frameLayout.getId(), frg).commit();
				
			}
			catch (Exception ex) {
				App.log(ex);
			}
		}
		
		return layout;
	}
	
	public void dismiss(boolean canceled) {
		dismiss();
		
		// onClose is called after dismissing, with the flag passed in.
		if (OnCloseListener.class.isAssignableFrom(getActivity().getClass())) {
			((OnCloseListener)getActivity()).onClose(canceled);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press or outside touch reports cancelled as true before the default cancel
		// handling.
		if (OnCloseListener.class.isAssignableFrom(getActivity().getClass())) {
			((OnCloseListener)getActivity()).onClose(true);
		}
		super.onCancel(dialog);
	}
}
