/*
 * Base for settings screens whose host activity must implement OnFragmentRestoredListener.
 * onAttach casts the context to that listener. onCreate then sets the restored flag and notifies
 * the listener whenever a saved state bundle is present. Subclasses read the flag through
 * isRestored.
 */
package app.devicesettings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dordanix.frogcam.base.BaseFragment;

public abstract class BaseSettingsFragment extends BaseFragment {

  public interface OnFragmentRestoredListener {
    void onFragmentRestored(Fragment fragment);
  }

  private boolean restored = false;
  private OnFragmentRestoredListener listener = null;

  protected boolean isRestored() {
    return restored;
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    try {
      listener = (OnFragmentRestoredListener) context;
    } catch (final ClassCastException e) {
      // A host that does not implement the listener fails at attach time, with a message naming
      // the required interface.
      throw new ClassCastException(context.toString() + " must implement " +
        BaseSettingsFragment.OnFragmentRestoredListener.class.getCanonicalName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tell the host activity that this fragment was recreated from saved state.
    if (savedInstanceState != null) {
      restored = true;
      if (listener != null) {
        listener.onFragmentRestored(this);
      }
    }
  }
}
