/*
 * Start and stop callbacks that a bindable view model must implement.
 */
package app.arch.binding

interface ViewModelLifecycle {

  fun onStart()
  fun onStop()

}
