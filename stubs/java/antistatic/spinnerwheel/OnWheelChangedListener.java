// Stand-in for android-spinnerwheel's antistatic.spinnerwheel.OnWheelChangedListener (the library is not
// served): told whenever a wheel's current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
